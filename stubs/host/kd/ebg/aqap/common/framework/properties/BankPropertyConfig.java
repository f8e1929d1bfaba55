// Stand-in for the EBG host class kd.ebg.aqap.common.framework.properties.BankPropertyConfig.
package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public abstract class BankPropertyConfig {
    private static final String PROJECT = "ebg-aqap-common";
    private static final MultiLangEnumBridge ML_FALSE = new MultiLangEnumBridge("否", "BankPropertyConfig_0", PROJECT);
    private static final MultiLangEnumBridge ML_TRUE = new MultiLangEnumBridge("是", "BankPropertyConfig_1", PROJECT);

    public static final List<MultiLangEnumBridge> mlFalseTrueCN = Collections.unmodifiableList(Arrays.asList(ML_FALSE, ML_TRUE));
    public static final List<MultiLangEnumBridge> mlTrueFalseCN = Collections.unmodifiableList(Arrays.asList(ML_TRUE, ML_FALSE));
    public static final List<String> falseTrueEN = Collections.unmodifiableList(Arrays.asList("false", "true"));
    public static final List<String> trueFalseEN = Collections.unmodifiableList(Arrays.asList("true", "false"));
    public static final List<String> defaultTrue = Collections.singletonList("true");
    public static final List<String> defaultFalse = Collections.singletonList("false");

    public abstract String getBankVersionID();

    public abstract List<PropertyConfigItem> getAllPropertyConfigItems();

    public abstract List<LinkPayConfig> getLinkPayConfigs();

    // the host's additional items are not known here: the caller gets a new, mutable, empty list
    protected List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean b1, boolean b2, boolean b3,
            boolean b4, boolean b5) {
        return new ArrayList<>();
    }

    protected void specialAccNoTypeMl(List<PropertyConfigItem> items, List<MultiLangEnumBridge> names, List<String> values) {
        items.add(PropertyConfigItem.builder()
                .key(BankAcntPropertyConfig.ACC_TYPE)
                .mlName(new MultiLangEnumBridge("账户类型", "BankPropertyConfig_2", PROJECT))
                .mlDesc(Collections.singletonList(new MultiLangEnumBridge("账户类型", "BankPropertyConfig_2", PROJECT)))
                .mlSourceNames(names)
                .sourceValues(values)
                .defaultValues(Collections.singletonList(BankAcntPropertyConfig.DEFAULT_ACC_TYPE))
                .isAccNo(true)
                .build());
    }
}
