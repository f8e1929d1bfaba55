// Stand-in for the EBG host class kd.ebg.aqap.common.entity.biz.status.PaymentState.
package kd.ebg.aqap.common.entity.biz.status;

public enum PaymentState {
    SUCCESS, FAIL, UNKNOWN, SUBMITED
}
