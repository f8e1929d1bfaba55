/*
 * Chooses which payment implementation handles a PaymentInfo and builds the grouping key recorded
 * for it. appendData calls getBusiImplInfo and records the result with setPayRouteTrace.
 * getBusiImplInfo checks the business type in a fixed order: salary first, then capital allocation
 * or transfer-style payment, then ordinary payment split by currency and payer type, then linked
 * payment. It writes the chosen class name onto the PaymentInfo through setImplClassName. The
 * IPretreat members doBiz, match and the descriptive getters return null or false, so this class
 * only does routing.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.spdb.dc.services.payment.batch.BatchPayImpl;
import kd.ebg.aqap.banks.spdb.dc.services.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.spdb.dc.services.payment.foreign.PayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    /**
     * Routing runs inside getBusiImplInfo, so anything it throws reaches the caller of appendData
     * before any trace is recorded.
     */
    public void appendData(PaymentInfo paymentInfo) {
        setPayRouteTrace(paymentInfo, this.getBusiImplInfo(paymentInfo));
    }

    /**
     * Throws EBServiceException for "income" and for any type no branch handles. Every accepted
     * case returns only the package key; the chosen class travels on the PaymentInfo itself.
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {

        BusiImplInfo busiImplInfo = new BusiImplInfo();
        // Key example: account 123, same bank, not urgent gives
        // "accNo=123;sameBank=true;urgent=false;". Payments that agree on all three values produce
        // the same string.
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("accNo=").append(paymentInfo.getAccNo());// 相同的 账号
        packageKey.append(';');
        packageKey.append("sameBank=").append(paymentInfo.is2SameBank());
        packageKey.append(';');
        packageKey.append("urgent=").append(paymentInfo.is2Urgent());
        packageKey.append(';');

        String subBizType = paymentInfo.getSubBizType();
        // Collection ("income") is rejected before any routing so it never reaches a payment
        // implementation.
        if("income".equals(subBizType)){
            throw new EBServiceException(ResManager.loadKDString("上海浦东发展银行暂不支持批扣业务。", "PretreatmentImpl_0", "ebg-aqap-banks-spdb-dc", new Object[0]));
        }
        //代发工资
        if (isPay_for_salary(paymentInfo)) {
            setSubBizType4Salary(paymentInfo, busiImplInfo);
        }
        //封装业务类型，资金归集，资金下拨
        else if (isPay_for_capital_allocation(paymentInfo) || (isTransferUseCN(paymentInfo) && isPay(paymentInfo))) {
            setSubBizType4CapitalAllocation(paymentInfo, busiImplInfo);
        }
        //支付
        else if (isPay(paymentInfo)) {
            //不是人民币币种
            if (!determineCurrency(paymentInfo.getCurrency())) {
                paymentInfo.setIndividual(false);
                setImplClassName(paymentInfo, PayImpl.class.getName());
            } else {
                if (isTransferUseCN(paymentInfo)) {
                    setSubBizType4CapitalAllocation(paymentInfo, busiImplInfo);
                } else {
                    //      个人结算业务子类
                    //      isIndividual --> is_small_amount（是否小额支付（个人））
                    //      是否小额支付对个人结算单也生效
                    if (isIndividual(paymentInfo) && determineCurrency(paymentInfo.getCurrency())) {
                        paymentInfo.setIndividual(true);
                        setImplClassName(paymentInfo,
                                kd.ebg.aqap.banks.spdb.dc.services.payment.individual.PayImpl.class.getName());
                    } else {
                        //ToCompany 个人还是对公 的业务类型
                        paymentInfo.setIndividual(false);
                        setImplClassName(paymentInfo, CompanyPaymentImpl.class.getName());
                    }
                }
            }
        }else if(isPay_for_linkPay(paymentInfo)){
            // Linked payments get a null implementation class, so no class from this package is
            // assigned to them.
            paymentInfo.setImplClassName(null);
        }else{
            // The unsupported subBizType is formatted into the message, so the error names the
            // offending type.
            throw new EBServiceException(String.format(ResManager.loadKDString("该业务类型%s未实现，请检查是否正确。", "PretreatmentImpl_4", "ebg-aqap-banks-spdb-dc", new Object[0]),subBizType));
        }

        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        // Stub: this class does not talk to the bank.
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    /**
     * 一个函数 返回是否是人民币业务
     */
    public boolean determineCurrency(String currency) {
        // The comparison ignores case, and a null currency gives false without an exception. A
        // route entry is added only on a match.
        boolean result = "01".equalsIgnoreCase(currency);
        if (result) {
            addRoute(false, "Currency", currency);
        }
        return result;
    }

    /**
     * The second check repeats the first, so exactly one of the two classes is set: the salary
     * PayImpl unless the config selects "8802", in which case BatchPayImpl is used.
     */
    private void setSubBizType4Salary(PaymentInfo paymentInfo, BusiImplInfo busiInfo) throws EBServiceException {
        if (!isUse8802ForSalary()) {
            setImplClassName(paymentInfo, kd.ebg.aqap.banks.spdb.dc.services.payment.salary.PayImpl.class.getName());
            return;
        }
        if (isUse8802ForSalary()) {
            setImplClassName(paymentInfo, BatchPayImpl.class.getName());
            return;
        }
    }

    public boolean isUse8802ForSalary() {
        // True only when the business config key spdb_dc_salary_select has the value "8802".
        return assertBusinessConfig("spdb_dc_salary_select", "8802");
    }

    private void setSubBizType4CapitalAllocation(PaymentInfo paymentInfo, BusiImplInfo busiInfo)
            throws EBServiceException {
        paymentInfo.setIndividual(false);
        // The class name is written twice, directly and through the trace helper, so both the
        // PaymentInfo and the route record name the same class. The config flag picks
        // CompanyPaymentImpl over the allocation PayImpl.
        if (BankBusinessConfig.isTransferToCompany()) {
            paymentInfo.setImplClassName(CompanyPaymentImpl.class.getName());
            setImplClassName(paymentInfo, CompanyPaymentImpl.class.getName());
        } else {
            paymentInfo.setImplClassName(kd.ebg.aqap.banks.spdb.dc.services.payment.allocation.PayImpl.class.getName());
            setImplClassName(paymentInfo,
                    kd.ebg.aqap.banks.spdb.dc.services.payment.allocation.PayImpl.class.getName());
        }
    }
}
