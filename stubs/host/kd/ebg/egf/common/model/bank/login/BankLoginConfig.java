// Stand-in for the EBG host class kd.ebg.egf.common.model.bank.login.BankLoginConfig.
package kd.ebg.egf.common.model.bank.login;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankLoginConfig {

    private final String key;
    private final MultiLangEnumBridge name;
    private final MultiLangEnumBridge description;
    private final String defaultValue;
    private final List<MultiLangEnumBridge> sourceNames;
    private final List<String> sourceValues;
    private final boolean required;
    private final boolean multiSelect;
    private final boolean hidden;
    private boolean integerPort;
    private boolean readOnly;
    private String inputType;

    public BankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge description, String defaultValue,
            List<MultiLangEnumBridge> sourceNames, List<String> sourceValues, boolean required, boolean multiSelect, boolean hidden) {
        this.key = key;
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
        this.sourceNames = sourceNames == null ? new ArrayList<MultiLangEnumBridge>() : new ArrayList<>(sourceNames);
        this.sourceValues = sourceValues == null ? new ArrayList<String>() : new ArrayList<>(sourceValues);
        this.required = required;
        this.multiSelect = multiSelect;
        this.hidden = hidden;
    }

    public BankLoginConfig set2IntegerPort() {
        this.integerPort = true;
        return this;
    }

    public BankLoginConfig set2ReadOnly() {
        this.readOnly = true;
        return this;
    }

    public BankLoginConfig set2InputType(String inputType) {
        this.inputType = inputType;
        return this;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name == null ? null : name.getDescription();
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
