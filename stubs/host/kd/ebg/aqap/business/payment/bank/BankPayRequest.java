// Stand-in for the EBG host class kd.ebg.aqap.business.payment.bank.BankPayRequest.
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;

public class BankPayRequest {
    private final BankPayRequestHeader header;
    private List<PaymentInfo> paymentInfos;

    public BankPayRequest(String bizSeqID, List<PaymentInfo> paymentInfos) {
        this.header = new BankPayRequestHeader(bizSeqID);
        this.paymentInfos = paymentInfos;
    }

    public BankPayRequestHeader getHeader() {
        return header;
    }

    public List<PaymentInfo> getPaymentInfos() {
        return paymentInfos;
    }

    public void setPaymentInfos(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }

    public PaymentInfo[] getPaymentInfoAsArray() {
        return paymentInfos.toArray(new PaymentInfo[0]);
    }
}
