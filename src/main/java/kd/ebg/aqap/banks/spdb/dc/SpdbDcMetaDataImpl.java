/*
 * Describes the bank connector to the framework: connection settings, display names, the login
 * parameters users fill in, the service classes it provides, and the rules for numbering and
 * deduplicating transaction details. The framework calls these overrides on the template. The
 * parameter names held in the static fields are the keys under which entered values are stored,
 * and Packer reads the client number back through the masterIds key when it builds every request
 * header. No bank-specific batch or detail sequence ID creators are registered.
 */
package kd.ebg.aqap.banks.spdb.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.services.balance.balanceCheck.BalanceReconciliationImpl;
import kd.ebg.aqap.banks.spdb.dc.services.balance.balanceCheck.QueryBalanceBillImpl;
import kd.ebg.aqap.banks.spdb.dc.services.balance.balanceCheck.QueryBalanceCheckDateImpl;
import kd.ebg.aqap.banks.spdb.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class SpdbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    // 企业客户号的参数名
    public static final String masterId = "masterIds";
    public static final String L1ACNTS = "L1ACNTS";
    // 回单获取方式是否为API方式的参数名
    public static final String receipt_is_api = "api";

    /**
     * Sets transport details: HTTP exchange, a timeout value of 3, GBK-encoded messages, and the
     * labels shown for the host and port of the machine that runs the signing client.
     */
    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("HTTP");   //数据交换协议
        this.setTimeOut(3);
        this.setCharSet("GBK");   //直联报文的编码
        //受理客户端的 ip 和 port
        this.builder().ipName(new MultiLangEnumBridge("部署NCSafeClient的服务器的IP地址",
                "SpdbDcMetaDataImpl_0", "ebg-aqap-banks-spdb-dc"))
                .ipDesc(new MultiLangEnumBridge("部署NCSafeClient的服务器的IP地址", "SpdbDcMetaDataImpl_0", "ebg-aqap-banks-spdb-dc"))
                .portName(new MultiLangEnumBridge("HTTP服务端口号", "SpdbDcMetaDataImpl_1", "ebg-aqap-banks-spdb-dc"))
                .portDesc(new MultiLangEnumBridge("安全HTTP服务端口号,通常是5775", "SpdbDcMetaDataImpl_2", "ebg-aqap-banks-spdb-dc"))
                .build();
    }

    /**
     * Display names are loaded through ResManager by resource key, so the key SpdbDcMetaDataImpl_3
     * serves both the bank name and the description.
     */
    @Override
    public void metaDataInit() {
        this.setBankName(ResManager.loadKDString("浦发银行", "SpdbDcMetaDataImpl_3", "ebg-aqap-banks-spdb-dc"));    //银行名称
        this.setBankVersionID(Constants.bankVersionId);    //银行标识
        this.setBankShortName(Constants.bankShortName);   //银行缩写
        this.setBankVersionName(ResManager.loadKDString("浦发银行直联版", "SpdbDcMetaDataImpl_4", "ebg-aqap-banks-spdb-dc"));    //银行标识名称
        this.setDescription(ResManager.loadKDString("浦发银行", "SpdbDcMetaDataImpl_3", "ebg-aqap-banks-spdb-dc"));    //银行描述
        // An empty list means no fields are stripped from the identity key.
        this.setKeyNames(Lists.newArrayList());    //身份标识中需要去除的字段
    }

    /**
     * The IP description is set before delegating, so the inherited implementation already has it
     * when it builds the front-end config list.
     */
    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        this.setMlIpDesc(new MultiLangEnumBridge("BiSafe启动的NC安全HTTP服务的监听端口",
                "SpdbDcMetaDataImpl_5", "ebg-aqap-banks-spdb-dc"));
        return super.getBankFrontConfig();
    }

    /**
     * Adds two signing-service settings to the basic config: a port that defaults to 4437 and is
     * converted to an integer port, and a protocol fixed at HTTP and marked read-only so users
     * cannot edit it.
     */
    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        return Lists.newArrayList(
                //签名服务端口号
                BankLoginConfigUtil.getMlBankLoginConfig("signPort",
                        new MultiLangEnumBridge("签名服务端口号", "SpdbDcMetaDataImpl_6", "ebg-aqap-banks-spdb-dc"),
                        new MultiLangEnumBridge("BiSafe启动的NC签名服务的监听端口，通常是4437。", "SpdbDcMetaDataImpl_7", "ebg-aqap-banks-spdb-dc"),
                        "4437", false, false).set2IntegerPort(),
                //签名协议
                BankLoginConfigUtil.getMlBankLoginConfig("signProtocol",
                        new MultiLangEnumBridge("签名协议", "SpdbDcMetaDataImpl_8", "ebg-aqap-banks-spdb-dc"),
                        "HTTP").set2ReadOnly()
        );
    }

    /**
     * Per-bank login parameters: the enterprise client number (masterIds) as free text with an
     * empty default, which Packer writes into each request's masterID header, and a yes/no choice
     * for fetching receipts by API whose labels map to the stored strings true and false,
     * defaulting to true.
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(masterId,
                        new MultiLangEnumBridge("企业客户号", "SpdbDcMetaDataImpl_9", "ebg-aqap-banks-spdb-dc"),
                        new MultiLangEnumBridge("银行提供", "SpdbDcMetaDataImpl_10", "ebg-aqap-banks-spdb-dc"),
                        "", false, false).set2InputType("text"),
                BankLoginConfigUtil.getMlBankLoginConfig(receipt_is_api,
                        new MultiLangEnumBridge("回单获取方式是否是API方式", "SpdbDcMetaDataImpl_11", "ebg-aqap-banks-spdb-dc"),
                        new MultiLangEnumBridge("回单获取方式是否是API方式，如果是则通过WJO1接口下载历史回单。", "SpdbDcMetaDataImpl_12", "ebg-aqap-banks-spdb-dc"),
                        Lists.newArrayList(new MultiLangEnumBridge("是", "SpdbDcMetaDataImpl_13", "ebg-aqap-banks-spdb-dc"),
                                new MultiLangEnumBridge("否", "SpdbDcMetaDataImpl_14", "ebg-aqap-banks-spdb-dc")),
                        Lists.newArrayList("true", "false"), "true", false, false, false)

        );
    }

    /**
     * Registers the service implementations: today's and historical balance, transaction details,
     * and several payment kinds that each have a pay class and, except allocation, a matching
     * query class, plus payment pretreatment and balance reconciliation services.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                kd.ebg.aqap.banks.spdb.dc.services.balance.TodayBalanceImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.balance.HisBalanceImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.detail.DetailImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.payment.allocation.PayImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.payment.company.CompanyPaymentImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.payment.company.CompanyQueryPayImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.payment.foreign.PayImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.payment.foreign.QueryPayImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.payment.individual.PayImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.payment.individual.QueryPayImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.payment.salary.PayImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.payment.salary.QueryPayImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.payment.batch.BatchPayImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.payment.batch.QueryBatchPayImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.payment.another.PayImpl.class,
                kd.ebg.aqap.banks.spdb.dc.services.payment.another.QueryPayImpl.class,

                PretreatmentImpl.class,
                BalanceReconciliationImpl.class,
                QueryBalanceBillImpl.class,
                QueryBalanceCheckDateImpl.class
        );
    }

    /**
     * Both sequence ID creator lists are empty.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is returned on each call.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Maps detail fields to the keys used under the single rule named default; serialNo is the
        // only entry whose target differs, pointing at seqNo.
        Map<String, Map<String, String>> result = new HashMap<>(16);
        Map<String, String> ruleMap = new HashMap<>(16);
        ruleMap.put("accNo", "accNo");  //银行账号
        ruleMap.put("oppAccNo", "oppAccNo");  //对方账号
        ruleMap.put("transDate", "transDate");  //交易日期
        ruleMap.put("Amount", "Amount");  //交易金额
        ruleMap.put("cdFlag", "cdFlag"); //收付标志
        ruleMap.put("serialNo", "seqNo"); //流水域拼凑的流水号
        result.put("default", ruleMap);
        return result;
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        //账号+交易日期+交易时间+流水号组成明细唯一标识
        Map<String, String> result = new LinkedHashMap<>(16);
        // The LinkedHashMap keeps insertion order, so the fields appear as accNo, transDate,
        // transTime, seqNo, then seqNum, each typed as a string; seqNum is included alongside
        // seqNo.
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("transTime", DetailUniqueTypeEnum.STRING.getType());
        result.put("seqNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("seqNum", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

}
