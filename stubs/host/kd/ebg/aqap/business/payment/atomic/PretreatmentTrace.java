// Stand-in for the EBG host class kd.ebg.aqap.business.payment.atomic.PretreatmentTrace: the routing rules a payment pretreatment uses, and the route it records.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public abstract class PretreatmentTrace implements IBankService {

    public static final String PACKAGE_KEY = "packageKey";
    public static final String ROUTE = "route";

    private final StringBuilder route = new StringBuilder();

    public abstract EBBankPayResponse doBiz(BankPayRequest request);

    public abstract boolean match(PaymentInfo paymentInfo);

    /**
     * Keeps the package key and the route taken on the payment, and starts a new route.
     */
    protected void setPayRouteTrace(PaymentInfo paymentInfo, BusiImplInfo busiImplInfo) {
        PaymentInfoSysFiled.set(paymentInfo, PACKAGE_KEY, busiImplInfo.getPackageKey());
        PaymentInfoSysFiled.set(paymentInfo, ROUTE, route.toString());
        route.setLength(0);
    }

    /**
     * Notes one step of the route; a decisive step names the service chosen.
     */
    protected void addRoute(boolean decisive, String name, String value) {
        route.append(name).append('=').append(value).append(decisive ? "!" : "").append(';');
    }

    protected void setImplClassName(PaymentInfo paymentInfo, String implClassName) {
        paymentInfo.setImplClassName(implClassName);
        addRoute(true, "ImplClass", implClassName);
    }

    protected boolean assertBusinessConfig(String key, String value) {
        PropertyConfigItem item = PropertyConfigItem.getItem(key);
        return item != null && value.equalsIgnoreCase(item.getCurrentValue());
    }

    protected boolean isPay(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isPay_for_salary(PaymentInfo paymentInfo) {
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isPay_for_capital_allocation(PaymentInfo paymentInfo) {
        return "pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isPay_for_linkPay(PaymentInfo paymentInfo) {
        return "pay_for_linkPay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    /**
     * A transfer between the company's own accounts, told by the payment's use.
     */
    protected boolean isTransferUseCN(PaymentInfo paymentInfo) {
        return UseConvertor.isTransfer(paymentInfo);
    }

    /**
     * A payment to a person, as the payment says.
     */
    protected boolean isIndividual(PaymentInfo paymentInfo) {
        return paymentInfo.is2Individual();
    }
}
