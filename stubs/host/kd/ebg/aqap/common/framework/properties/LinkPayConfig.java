// Stand-in for the EBG host class kd.ebg.aqap.common.framework.properties.LinkPayConfig.
package kd.ebg.aqap.common.framework.properties;

public enum LinkPayConfig {
    ALLOCATION_AND_PAY
}
