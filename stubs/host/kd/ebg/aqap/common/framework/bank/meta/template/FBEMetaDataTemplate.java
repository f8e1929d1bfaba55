// Stand-in for the EBG host class kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate.
package kd.ebg.aqap.common.framework.bank.meta.template;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public abstract class FBEMetaDataTemplate implements BankMetaDataCollector {
    private String exchangeProtocol;
    private int timeOut;
    private String charSet;
    private String bankName;
    private String bankVersionID;
    private String bankShortName;
    private String bankVersionName;
    private String description;
    private List<?> keyNames = new ArrayList<>();
    private MultiLangEnumBridge mlIpDesc;
    private Builder frontConfig;

    public List<BankLoginConfig> getBankFrontConfig() {
        Builder front = frontConfig == null ? new Builder() : frontConfig;
        MultiLangEnumBridge ipDesc = mlIpDesc != null ? mlIpDesc : front.ipDesc;
        List<BankLoginConfig> configs = new ArrayList<>();
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("ip", front.ipName, ipDesc, "", true, false));
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("port", front.portName, front.portDesc, "", true, false)
                .set2IntegerPort());
        return configs;
    }

    public Builder builder() {
        return new Builder();
    }

    public class Builder {
        private MultiLangEnumBridge ipName;
        private MultiLangEnumBridge ipDesc;
        private MultiLangEnumBridge portName;
        private MultiLangEnumBridge portDesc;

        public Builder ipName(MultiLangEnumBridge ipName) {
            this.ipName = ipName;
            return this;
        }

        public Builder ipDesc(MultiLangEnumBridge ipDesc) {
            this.ipDesc = ipDesc;
            return this;
        }

        public Builder portName(MultiLangEnumBridge portName) {
            this.portName = portName;
            return this;
        }

        public Builder portDesc(MultiLangEnumBridge portDesc) {
            this.portDesc = portDesc;
            return this;
        }

        public void build() {
            frontConfig = this;
        }
    }

    public String getExchangeProtocol() {
        return exchangeProtocol;
    }

    public void setExchangeProtocol(String exchangeProtocol) {
        this.exchangeProtocol = exchangeProtocol;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getCharSet() {
        return charSet;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKeyNames(List<?> keyNames) {
        this.keyNames = keyNames;
    }

    public void setMlIpDesc(MultiLangEnumBridge mlIpDesc) {
        this.mlIpDesc = mlIpDesc;
    }
}
