// Stand-in for the EBG host interface kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator (the plug-in registers none).
package kd.ebg.egf.common.framework.bank.api;

public interface IBankBatchSeqIDCreator {
}
