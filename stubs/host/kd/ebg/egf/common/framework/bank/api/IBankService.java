// Stand-in for the EBG host interface kd.ebg.egf.common.framework.bank.api.IBankService: what every bank service tells about itself.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankService {

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}
