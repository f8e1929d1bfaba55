// Stand-in for the EBG host class kd.ebg.aqap.common.framework.properties.PropertyConfigItem.
package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class PropertyConfigItem {
    private static final Map<String, PropertyConfigItem> REGISTRY = new ConcurrentHashMap<>();

    private String key;
    private MultiLangEnumBridge mlName;
    private List<MultiLangEnumBridge> mlDesc = new ArrayList<>();
    private List<MultiLangEnumBridge> mlSourceNames = new ArrayList<>();
    private List<String> sourceNames = new ArrayList<>();
    private List<String> sourceValues = new ArrayList<>();
    private List<String> defaultValues = new ArrayList<>();
    private boolean accNo;
    private boolean hide;
    private boolean mustInput;
    private boolean readonly;
    private String type;
    private String inputType;

    public static Builder builder() {
        return new Builder();
    }

    public static PropertyConfigItem getItem(String key) {
        return REGISTRY.get(key);
    }

    public String getKey() {
        return key;
    }

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public String getCurrentValue() {
        return valueOf(key, null, defaultValues);
    }

    public String getCurrentValueWithObjectID(String objectID) {
        return valueOf(key, objectID, defaultValues);
    }

    public boolean getCurrentValueAsBoolean() {
        return Boolean.parseBoolean(getCurrentValue());
    }

    // setting "key@objectID", else setting "key", else the first default value
    static String valueOf(String key, String objectID, List<String> defaults) {
        String value = objectID == null ? null : RequestContextUtils.getSetting(key + "@" + objectID);
        if (value == null || value.isEmpty()) {
            value = RequestContextUtils.getSetting(key);
        }
        if (value == null || value.isEmpty()) {
            value = defaults == null || defaults.isEmpty() ? null : defaults.get(0);
        }
        return value;
    }

    public static class Builder {
        private final PropertyConfigItem item = new PropertyConfigItem();

        public Builder key(String key) {
            item.key = key;
            return this;
        }

        public Builder mlName(MultiLangEnumBridge mlName) {
            item.mlName = mlName;
            return this;
        }

        public Builder mlDesc(List<MultiLangEnumBridge> mlDesc) {
            item.mlDesc = mlDesc;
            return this;
        }

        public Builder mlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
            item.mlSourceNames = mlSourceNames;
            return this;
        }

        public Builder sourceNames(List<String> sourceNames) {
            item.sourceNames = sourceNames;
            return this;
        }

        public Builder sourceValues(List<String> sourceValues) {
            item.sourceValues = sourceValues;
            return this;
        }

        public Builder defaultValues(List<String> defaultValues) {
            item.defaultValues = defaultValues;
            return this;
        }

        public Builder isAccNo(boolean accNo) {
            item.accNo = accNo;
            return this;
        }

        public Builder isHide(boolean hide) {
            item.hide = hide;
            return this;
        }

        public Builder mustInput(boolean mustInput) {
            item.mustInput = mustInput;
            return this;
        }

        public Builder readonly(boolean readonly) {
            item.readonly = readonly;
            return this;
        }

        public Builder type(String type) {
            item.type = type;
            return this;
        }

        public Builder inputType(String inputType) {
            item.inputType = inputType;
            return this;
        }

        public PropertyConfigItem build() {
            REGISTRY.put(item.key, item);
            return item;
        }
    }
}
