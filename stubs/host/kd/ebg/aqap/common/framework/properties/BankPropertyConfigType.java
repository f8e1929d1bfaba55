// Stand-in for the EBG host class kd.ebg.aqap.common.framework.properties.BankPropertyConfigType.
package kd.ebg.aqap.common.framework.properties;

public enum BankPropertyConfigType {
    PAY_FOR_SALARY_PARAM, PAY_BIZ_PARAM;

    public String getName() {
        return name();
    }
}
