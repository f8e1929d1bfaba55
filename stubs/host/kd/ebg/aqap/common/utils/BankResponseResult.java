// Stand-in for the EBG host class kd.ebg.aqap.common.utils.BankResponseResult.
package kd.ebg.aqap.common.utils;

import java.util.Arrays;

public class BankResponseResult {
    private final String responseCode;
    private final String[] successCodes;
    private final String[] failedCodes;
    private String bankMessage;

    public BankResponseResult(String responseCode, String[] successCodes, String[] failedCodes) {
        this.responseCode = responseCode;
        this.successCodes = successCodes == null ? new String[0] : successCodes;
        this.failedCodes = failedCodes == null ? new String[0] : failedCodes;
    }

    public boolean isSuccess() {
        return Arrays.asList(successCodes).contains(responseCode);
    }

    public boolean isFailed() {
        return Arrays.asList(failedCodes).contains(responseCode);
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getBankMessage() {
        return bankMessage;
    }

    public void setBankMessage(String bankMessage) {
        this.bankMessage = bankMessage;
    }
}
