/*
 * Declares this bank version's configurable settings and reads their current values back at run
 * time. Each setting is a static PropertyConfigItem built once with a key, multilingual name and
 * description, and optional allowed values, defaults and flags. getAllPropertyConfigItems gives
 * the framework one list: inherited shared items first, then this class's own items, with
 * account-type labels applied last. Static getters read values either globally through
 * getCurrentValue or per account through getCurrentValueWithObjectID. isUseNewApi takes a separate
 * path: it queries the bank login configuration repository instead of a property item.
 */
package kd.ebg.aqap.banks.spdb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.repository.bank.login.BankLoginConfigRepository;

public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * The constant returned here ties every item below to this one bank version, so the same keys
     * used by other bank versions stay separate.
     */
    @Override
    public String getBankVersionID() {
        return "SPDB_DC";
    }

    /**
     * Per-account unit number used for salary payouts. Its description says it fills the unitNo
     * field of the 5652 interface. Because isAccNo(true) is set, it is read with an account number
     * through getUnitNo.
     */
    private final static PropertyConfigItem spdb_dc_unitNo = PropertyConfigItem.builder()
            .key("spdb_dc_unitNo")
            .mlName( new MultiLangEnumBridge("代发工资单位编号","BankBusinessConfig_0","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发工资单位编号，代发工资业务时使用。此配置使用接口及字段有：5652代发（代发工资时）（unitNo  单位编号）备注：在柜面完成代发签约时，银行提供的代发工资的单位编号。","BankBusinessConfig_1","ebg-aqap-banks-spdb-dc")))
            .isAccNo(true)
            .build();
    /**
     * Like spdb_dc_unitNo but used for reimbursement and other payouts on the same 5652 unitNo
     * field. Keeping two items lets one account carry a different unit number for each payout
     * kind.
     */
    private final static PropertyConfigItem spdb_dc_unitNo_other = PropertyConfigItem.builder()
            .key("spdb_dc_unitNo_other")
            .mlName( new MultiLangEnumBridge("代发其他单位编号","BankBusinessConfig_2","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发其他单位编号，代发报销/其他业务时使用。此配置使用接口及字段有：5652代发（代发报销/其他时）（unitNo  单位编号）备注：在柜面完成代发签约时，银行提供的代发工资的单位编号。","BankBusinessConfig_3","ebg-aqap-banks-spdb-dc")))
            .isAccNo(true)
            .build();
    /**
     * Per-account international balance-of-payments code, read through getInterBanPayCode01. No
     * value list is set, so the framework gets free text.
     */
    private final static PropertyConfigItem INTER_BANPAYCODE01 = PropertyConfigItem.builder()
            .key("INTER_BANPAYCODE01")
            .mlName( new MultiLangEnumBridge("国际收支编号1","BankBusinessConfig_4","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("国际收支编号1配置","BankBusinessConfig_5","ebg-aqap-banks-spdb-dc")))
            .isAccNo(true)
            .build();
    /**
     * Per-account contact detail for domestic foreign-currency remittances, read through
     * getContactNo.
     */
    private final static PropertyConfigItem SPDB_DC_CONTACTNO = PropertyConfigItem.builder()
            .key("SPDB_DC_CONTACTNO")
            .mlName( new MultiLangEnumBridge("浦发境内外币汇款联系方式","BankBusinessConfig_6","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("浦发境内外币汇款联系方式配置","BankBusinessConfig_7","ebg-aqap-banks-spdb-dc")))
            .isAccNo(true)
            .build();
    /**
     * Per-account foreign-exchange approval or filing number, read through getRegistrationnNo.
     */
    private final static PropertyConfigItem SPDB_DC_REGISTRATIONNNO = PropertyConfigItem.builder()
            .key("SPDB_DC_REGISTRATIONNNO")
            .mlName( new MultiLangEnumBridge("外管局批件/备案表号","BankBusinessConfig_8","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("外管局批件/备案表号配置","BankBusinessConfig_9","ebg-aqap-banks-spdb-dc")))
            .isAccNo(true)
            .build();

    /**
     * Hidden per-account switch with the values "0" and "1", defaulting to the inherited
     * defaultFalse. isUniqueChannelno accepts "1" as well as a textual boolean, so it holds up
     * whichever form the stored value takes.
     */
    private final static PropertyConfigItem SPDB_DC_UNIQUE_CHANNELNO = PropertyConfigItem.builder()
            .key("SPDB_DC_UNIQUE_CHANNELNO")
            .mlName( new MultiLangEnumBridge("是否指定唯一渠道","BankBusinessConfig_10","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否指定唯一渠道(代发使用)","BankBusinessConfig_11","ebg-aqap-banks-spdb-dc")))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(Lists.newArrayList("0", "1"))
            .defaultValues(defaultFalse)
            .isAccNo(true)
            .isHide(true)
            .build();


    /**
     * Hidden per-account payment channel number for payouts, read through getPayChannelNo.
     */
    private final static PropertyConfigItem SPDB_DC_PAYCHANNELNO = PropertyConfigItem.builder()
            .key("SPDB_DC_PAYCHANNELNO")
            .mlName( new MultiLangEnumBridge("支付渠道编号","BankBusinessConfig_12","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付渠道编号(代发使用)","BankBusinessConfig_13","ebg-aqap-banks-spdb-dc")))
            .isAccNo(true)
            .isHide(true)
            .build();

    /**
     * Per-account enterprise customer number. Its description says this value takes precedence
     * over the one configured on the bank connection channel. It is read through getPayMasterID,
     * whose name differs from the key.
     */
    private final static PropertyConfigItem SPDB_DC_TRANSMASTERID = PropertyConfigItem.builder()
            .key("SPDB_DC_TRANSMASTERID")
            .mlName( new MultiLangEnumBridge("企业客户号","BankBusinessConfig_14","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银行提供，取值优先级高于银企连接通道配置","BankBusinessConfig_15","ebg-aqap-banks-spdb-dc")))
            .isAccNo(true)
            .build();

    /**
     * Hidden per-account project number fixed when the payout agreement is signed, read through
     * getProjectNumber.
     */
    private final static PropertyConfigItem SPDB_DC_PROJECTNUMBER = PropertyConfigItem.builder()
            .key("SPDB_DC_PROJECTNUMBER")
            .mlName( new MultiLangEnumBridge("项目编号","BankBusinessConfig_16","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("项目编号(代发使用,签约时确定)","BankBusinessConfig_17","ebg-aqap-banks-spdb-dc")))
            .isAccNo(true)
            .isHide(true)
            .build();

    /**
     * Hidden per-account fee code fixed at signing, read through getFeeNo.
     */
    private final static PropertyConfigItem SPDB_DC_FEENO = PropertyConfigItem.builder()
            .key("SPDB_DC_FEENO")
            .mlName( new MultiLangEnumBridge("费项代码","BankBusinessConfig_18","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("费项代码(代发使用,签约时确定)","BankBusinessConfig_19","ebg-aqap-banks-spdb-dc")))
            .isAccNo(true)
            .isHide(true)
            .build();

    /**
     * Hidden per-account project name fixed at signing, read through getProjectName.
     */
    private final static PropertyConfigItem SPDB_DC_PROJECTNAME = PropertyConfigItem.builder()
            .key("SPDB_DC_PROJECTNAME")
            .mlName( new MultiLangEnumBridge("项目名称","BankBusinessConfig_20","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("项目名称(代发使用,签约时确定)","BankBusinessConfig_21","ebg-aqap-banks-spdb-dc")))
            .isAccNo(true)
            .isHide(true)
            .build();

    /**
     * Global required setting for who bears foreign remittance charges, typed as a payment
     * business parameter. sourceValues and mlSourceNames pair by position: "1" means the payee
     * pays (BEN), "2" the sending bank (OUR), "3" both sides share (SHA). The default is "2", and
     * getCostBurden returns the raw code.
     */
    private static final PropertyConfigItem ForeignCurrencyPaymentCostBurden = PropertyConfigItem.builder()
            .key("ForeignCurrencyPaymentCostBurden")
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mlName( new MultiLangEnumBridge("外币汇款费用承担者","BankBusinessConfig_28","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("外币汇款费用承担者:","BankBusinessConfig_86","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("1)收款人承担：costBurden字段为1-BEN费用，由收款人承担","BankBusinessConfig_87","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("2)发报行承担：costBurden字段为2-OUR费用，由发报行承担，默认方式","BankBusinessConfig_88","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("3)双方各自承担：costBurden字段为3-SHA费用，由双方各自承担","BankBusinessConfig_32","ebg-aqap-banks-spdb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("收款人承担","BankBusinessConfig_33","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("发报行承担","BankBusinessConfig_34","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("双方各自承担","BankBusinessConfig_35","ebg-aqap-banks-spdb-dc")))
            .sourceValues(Lists.newArrayList("1", "2", "3"))
            .defaultValues(Lists.newArrayList("2"))
            .mustInput(true)
            .build();

    /**
     * Global required setting for the cross-bank route of ordinary (8801) and batch (8802)
     * payments. "1" sends same-city payments locally before 14:00 and as remote after, and is the
     * default. "2" follows location regardless of time. "3" always uses the remote route.
     * getSameCityTimeLimit returns one of these codes.
     */
    private final static PropertyConfigItem SPDB_DC_TIMES_LIMITED = PropertyConfigItem.builder()
            .key("SPDB_DC_TIMES_LIMITED")
            .mlName( new MultiLangEnumBridge("对公对私付款同城异地汇路配置","BankBusinessConfig_36","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("普通付款（8801）、批量付款（8802） 当跨行付款时，汇路选择方式（remitLocation字段）:","BankBusinessConfig_89","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("1)14点后走异地：付款14点前走同城，14点后走异地(部分浦发银行14点后不受理同城交易)，默认方式","BankBusinessConfig_90","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("2)14点后走同城：同城就走同城，异地就走异地，和时间点无关","BankBusinessConfig_91","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("3)人行现代支付汇路：现代支付汇路选项，无论同城异地都固定走异地","BankBusinessConfig_92","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("(配置值：1 个)","BankBusinessConfig_41","ebg-aqap-banks-spdb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("14点后走异地","BankBusinessConfig_42","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("14点后走同城","BankBusinessConfig_43","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("人行现代支付汇路","BankBusinessConfig_44","ebg-aqap-banks-spdb-dc")
            ))
            .sourceValues(Lists.newArrayList("1", "2", "3"))
            .defaultValues(Lists.newArrayList(("1")))
            .mustInput(true)
            .build();

    /**
     * Global required switch for adding the KD marker to the payment summary. Its values come from
     * the inherited falseTrueEN list, and isAddKDFlagToPay reads it as a boolean.
     */
    private final static PropertyConfigItem SPDB_DC_IS_ADDKDFLAG = PropertyConfigItem.builder()
            .key("SPDB_DC_IS_ADDKDFLAG")
            .mlName( new MultiLangEnumBridge("支付是否需要KD标记","BankBusinessConfig_45","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款):","BankBusinessConfig_93","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("1)否 ：摘要不加入KD标记.默认方式;","BankBusinessConfig_94","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("2)是 ：摘要加入KD标记.","BankBusinessConfig_95","ebg-aqap-banks-spdb-dc")
            ))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultTrue)
            .mustInput(true)
            .build();

    /**
     * Global required choice of the query used for fixed-term deposit details. "FB21" selects the
     * notice-deposit query and "FT20" the ordinary fixed-term query, which is the default.
     * getFixDetailModel returns the code itself, not a label.
     */
    private static final PropertyConfigItem SPDB_DC_FIX_DETAIL = PropertyConfigItem.builder()
            .key("SPDB_DC_FIX_DETAIL")
            .mlName( new MultiLangEnumBridge("定期明细查询方式","BankBusinessConfig_49","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("查询定期明细方式","BankBusinessConfig_96","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("1)FB21利多多通知存款查询","BankBusinessConfig_97","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("2)FT20普通定期存款查询;默认方式","BankBusinessConfig_52","ebg-aqap-banks-spdb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("FB21利多多通知存款查询","BankBusinessConfig_53","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("FT20普通定期存款查询","BankBusinessConfig_54","ebg-aqap-banks-spdb-dc")
            ))
            .sourceValues(Lists.newArrayList(
                    "FB21",
                    "FT20"
            ))
            .defaultValues(Lists.newArrayList(
                    "FT20"
            ))
            .mustInput(true)
            .build();
    /**
     * Hidden salary-payout parameter under the key "SALARY_SELECT", offering 5652 and 8802 with
     * 5652 as default. It is a different item from spdb_dc_salary_select, and isUse8802ForSalary
     * reads that other item, not this one.
     */
    private final static PropertyConfigItem spdb_dc_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName( new MultiLangEnumBridge("关联接口","BankBusinessConfig_55","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("已对接的代发业务接口:","BankBusinessConfig_56","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("1)5652代发工资文件提交/预校验;","BankBusinessConfig_98","ebg-aqap-banks-spdb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("5652代发工资文件提交/预校验","BankBusinessConfig_58","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("8802大批量支付","BankBusinessConfig_59","ebg-aqap-banks-spdb-dc")
            ))
            .sourceValues(Lists.newArrayList(
                    "5652",
                    "8802"
            ))
            .defaultValues(Lists.newArrayList("5652"))
            .mustInput(true)
            .isHide(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Hidden read-only flag for same-bank salary payouts. It defaults to the inherited
     * defaultTrue, so users cannot change what the framework sees.
     */
    private final static PropertyConfigItem spdb_dc_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName( new MultiLangEnumBridge("是否支持同行代发工资","BankBusinessConfig_60","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持同行代发工资:","BankBusinessConfig_61","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("1)是;","BankBusinessConfig_99","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("2)否;","BankBusinessConfig_100","ebg-aqap-banks-spdb-dc")
            ))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .isHide(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Read-only hidden counterpart of spdb_dc_SALARY_SAME_BANK for cross-bank salary payouts, also
     * defaulting to true.
     */
    private final static PropertyConfigItem spdb_dc_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName( new MultiLangEnumBridge("是否支持跨行代发工资","BankBusinessConfig_64","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持跨行代发工资:","BankBusinessConfig_65","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("1)是;","BankBusinessConfig_99","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("2)否;","BankBusinessConfig_100","ebg-aqap-banks-spdb-dc")
            ))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .isHide(true)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * Read-only hidden batch size for salary payouts. Names, values and default all hold the
     * single entry "20", so "20" is the only value it can take.
     */
    private final static PropertyConfigItem spdb_dc_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName( new MultiLangEnumBridge("每批笔数","BankBusinessConfig_66","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("代发接口每个批次支持的笔数。","BankBusinessConfig_67","ebg-aqap-banks-spdb-dc")
            ))
            .sourceNames(Lists.newArrayList("20"))
            .sourceValues(Lists.newArrayList("20"))
            .defaultValues(Lists.newArrayList("20"))
            .readonly(true)
            .isHide(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Read-only salary parameter whose only option and default is the placeholder value "tobeAdd".
     */
    private final static PropertyConfigItem spdb_dc_SALARY_DETAIL = PropertyConfigItem.builder()
            .key("SALARY_DETAIL")
            .mlName( new MultiLangEnumBridge("银企交易明细是否汇总一条明细","BankBusinessConfig_68","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("银企交易明细是否汇总一条明细:","BankBusinessConfig_69","ebg-aqap-banks-spdb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("待补充","BankBusinessConfig_70","ebg-aqap-banks-spdb-dc")
            ))
            .sourceValues(Lists.newArrayList(
                    "tobeAdd"
            ))
            .defaultValues(Lists.newArrayList(
                    "tobeAdd"
            ))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * Same shape as spdb_dc_SALARY_DETAIL, but for online-banking details instead of
     * bank-enterprise transaction details.
     */
    private final static PropertyConfigItem spdb_dc_SALARY_DETAIL_BANK = PropertyConfigItem.builder()
            .key("SALARY_DETAIL_BANK")
            .mlName( new MultiLangEnumBridge("网银交易明细是否汇总一条明细","BankBusinessConfig_71","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("网银交易明细是否汇总一条明细:","BankBusinessConfig_72","ebg-aqap-banks-spdb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("待补充","BankBusinessConfig_70","ebg-aqap-banks-spdb-dc")
            ))
            .sourceValues(Lists.newArrayList(
                    "tobeAdd"
            ))
            .defaultValues(Lists.newArrayList(
                    "tobeAdd"
            ))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Global required switch, default false. Its description says it applies only to the
     * single-payment interface. When on, repeated submissions of the same payment order, such as a
     * retry after failure, reuse one bank serial number so the bank can reject duplicates.
     */
    private final static PropertyConfigItem PAYMENT_FIX_SERIAL_NUM = PropertyConfigItem.builder()
            .key("payment_fix_serial_num")
            .mlName( new MultiLangEnumBridge("同笔付款单是否使用相同银行流水号","BankBusinessConfig_73","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("仅支持单笔接口，同一笔付款单提交给银行的多次付款指令（例如失败重付）可以使用银行流水号加强重复付款检验，即使用相同流水号.提交给银行，由银行端进行重复付款校验。","BankBusinessConfig_74","ebg-aqap-banks-spdb-dc")
            ))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .build();

    /**
     * Hidden item using the click-text input type. It has no value list or default, so its content
     * comes entirely from that input.
     */
    private final static PropertyConfigItem spdb_dc_DetailDesc =PropertyConfigItem.builder()
            .key("detail_note_select")
            .mlName( new MultiLangEnumBridge("交易明细摘要取值","BankBusinessConfig_75","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("交易明细摘要取值","BankBusinessConfig_75","ebg-aqap-banks-spdb-dc")
            ))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .isHide(true)
            .build();

    /**
     * Visible required payment business parameter choosing the salary interface. "8802" means bulk
     * payment and "5652" means salary payout, which is the default. isUse8802ForSalary reads this
     * item.
     */
    private final static PropertyConfigItem spdb_dc_salary_select =PropertyConfigItem.builder()
            .key("spdb_dc_salary_select")
            .mlName( new MultiLangEnumBridge("代发接口选择","BankBusinessConfig_76","ebg-aqap-banks-spdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("代发接口选择：","BankBusinessConfig_101","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("1)8802：大批量支付","BankBusinessConfig_102","ebg-aqap-banks-spdb-dc"),
                    new MultiLangEnumBridge("2)5652：代发工资，默认方式","BankBusinessConfig_79","ebg-aqap-banks-spdb-dc")
            ))
            .sourceNames(Lists.newArrayList("8802","5652"))
            .sourceValues(Lists.newArrayList("8802","5652"))
            .defaultValues(Lists.newArrayList(
                    "5652"
            ))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Builds a fresh list on each call, so callers may modify the result without touching the
     * static items.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Only items placed in this list are returned to the framework. A new static item that is
        // not added here is never handed out by this method.
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(
                PAYMENT_FIX_SERIAL_NUM,
                spdb_dc_unitNo,
                spdb_dc_unitNo_other,
                INTER_BANPAYCODE01,
                SPDB_DC_CONTACTNO,
                SPDB_DC_REGISTRATIONNNO,
                SPDB_DC_PAYCHANNELNO,
                SPDB_DC_TRANSMASTERID,
                SPDB_DC_FEENO,
                SPDB_DC_PROJECTNAME,
                ForeignCurrencyPaymentCostBurden,
                SPDB_DC_TIMES_LIMITED,
                SPDB_DC_IS_ADDKDFLAG,
                SPDB_DC_FIX_DETAIL,
                SPDB_DC_UNIQUE_CHANNELNO,
                SPDB_DC_PROJECTNUMBER,
                spdb_dc_SALARY_SELECT,
                spdb_dc_SALARY_SAME_BANK,
                spdb_dc_SALARY_OTHER_BANK,
                spdb_dc_SALARY_BATCH_SIZE,
                spdb_dc_DetailDesc,spdb_dc_salary_select);
        // The five flags choose which inherited shared items are included. The returned list is
        // then extended, and the own items follow the inherited ones.
        List<PropertyConfigItem> bankProp = getBankAddtionalPropertyConfigItems(true, false, false, true, true);
        bankProp.addAll(propertyConfigItems);
        // The four labels and the four codes "normal", "vcp", "notice" and "fixed" pair by
        // position. Reordering one list without the other would attach the wrong label to a code.
        specialAccNoTypeMl(bankProp, Lists.newArrayList(new MultiLangEnumBridge("普通类","BankBusinessConfig_80","ebg-aqap-banks-spdb-dc"),
                new MultiLangEnumBridge("虚拟现金池","BankBusinessConfig_81","ebg-aqap-banks-spdb-dc"),
                new MultiLangEnumBridge("通知存款户","BankBusinessConfig_82","ebg-aqap-banks-spdb-dc"),
                new MultiLangEnumBridge("定期户","BankBusinessConfig_83","ebg-aqap-banks-spdb-dc")
        ),Lists.newArrayList("normal","vcp","notice","fixed"));
        return bankProp;
    }

    /**
     * Global, not per account: it reads the single current value of SPDB_DC_IS_ADDKDFLAG as a
     * boolean.
     */
    public static boolean isAddKDFlagToPay(){
        return  SPDB_DC_IS_ADDKDFLAG.getCurrentValueAsBoolean();
    }
    /**
     * Passes accNo as the object ID, matching the item's isAccNo(true) flag, so each account can
     * hold its own unit number.
     */
    public static String getUnitNo(String accNo) {
        return spdb_dc_unitNo.getCurrentValueWithObjectID(accNo);
    }
    public static String getUnitNoOther(String accNo) {
        return spdb_dc_unitNo_other.getCurrentValueWithObjectID(accNo);
    }
    /**
     * Returns the raw route code "1", "2" or "3" from SPDB_DC_TIMES_LIMITED, not a boolean or a
     * time, so callers must compare against those codes.
     */
    public static String getSameCityTimeLimit() {
        return  SPDB_DC_TIMES_LIMITED.getCurrentValue();
    }

    public static String getContactNo(String accNo){
        return SPDB_DC_CONTACTNO.getCurrentValueWithObjectID(accNo);
    }
    /**
     * Reads the global value, so every account shares one charge-bearer code.
     */
    public static String getCostBurden(){
        return ForeignCurrencyPaymentCostBurden.getCurrentValue();
    }
    public static String getInterBanPayCode01(String accNo){
        return INTER_BANPAYCODE01.getCurrentValueWithObjectID(accNo);
    }
    public static String getRegistrationnNo(String accNo){
        return SPDB_DC_REGISTRATIONNNO.getCurrentValueWithObjectID(accNo);
    }
    public static String getPayChannelNo(String accNo){
        return SPDB_DC_PAYCHANNELNO.getCurrentValueWithObjectID(accNo);
    }
    /**
     * Reads the SPDB_DC_TRANSMASTERID item, the enterprise customer number, despite the method
     * name.
     */
    public static String getPayMasterID(String accNo){
        return SPDB_DC_TRANSMASTERID.getCurrentValueWithObjectID(accNo);
    }
    public static String getProjectNumber(String accNo){
        return SPDB_DC_PROJECTNUMBER.getCurrentValueWithObjectID(accNo);
    }
    public static String getProjectName(String accNo){
        return SPDB_DC_PROJECTNAME.getCurrentValueWithObjectID(accNo);
    }
    public static String getFeeNo(String accNo){
        return SPDB_DC_FEENO.getCurrentValueWithObjectID(accNo);
    }
    /**
     * Returns "FB21" or "FT20", or whatever is stored, and callers branch on these exact codes.
     */
    public static String getFixDetailModel() {
        return SPDB_DC_FIX_DETAIL.getCurrentValue();
    }
    /**
     * Returns true without reading any configuration item.
     */
    public static Boolean isTransferToCompany() {
        return true;
    }
    /**
     * Worked cases: "1" returns true through the first test. "true" or "TRUE" returns true through
     * Boolean.parseBoolean, which ignores case. "0", "false" and null all return false, because
     * neither test matches null.
     */
    public static boolean isUniqueChannelno(String accNo) {
        // the option offers "0"/"1" as values, so "1" counts as true as well
        String value = SPDB_DC_UNIQUE_CHANNELNO.getCurrentValueWithObjectID(accNo);
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    /**
     * The comparison ignores case. With the default "5652" it returns false; only the stored value
     * "8802" switches salary payouts to the bulk-payment interface.
     */
    public static boolean isUse8802ForSalary() {
        return "8802".equalsIgnoreCase(spdb_dc_salary_select.getCurrentValue());
    }
    
    /**
     * Declares ALLOCATION_AND_PAY as the only linked-payment mode for this bank version.
     */
    @Override
    public List<LinkPayConfig> getLinkPayConfigs() {
        return Lists.newArrayList(LinkPayConfig.ALLOCATION_AND_PAY);

    }

    /**
     * Does not use the property items above. It fetches the repository from the Spring context on
     * every call, then looks up the "is_use_new_api" entry for this login ID and customer ID.
     */
    public static boolean isUseNewApi(String bankLoginID,String customId) {
        BankLoginConfigRepository configRepository = SpringContextUtil.getBean(BankLoginConfigRepository.class);
        DynamicObject result = configRepository.findByBankLoginIDAndCustomIDAndBankConfigID(bankLoginID,customId,"is_use_new_api");
        // A missing entry counts as "old API", so logins without the setting keep the default
        // behaviour.
        if (result == null) {
            return false;
        }
        // Only the exact lowercase string "true" enables the new API. For example "TRUE", "1" or
        // null in bank_config_value all fall through to false.
        if ("true".equals(result.getString("bank_config_value"))){
            return true;
        }
        return false;
    }
}
