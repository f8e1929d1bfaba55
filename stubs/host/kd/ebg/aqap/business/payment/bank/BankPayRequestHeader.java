// Stand-in for the EBG host class that BankPayRequest.getHeader() returns (its real name does not appear in the plug-in).
package kd.ebg.aqap.business.payment.bank;

public class BankPayRequestHeader {
    private final String bizSeqID;

    public BankPayRequestHeader(String bizSeqID) {
        this.bizSeqID = bizSeqID;
    }

    public String getBizSeqID() {
        return bizSeqID;
    }
}
