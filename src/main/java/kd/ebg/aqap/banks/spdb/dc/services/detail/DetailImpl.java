/*
 * Fetches an account's transaction details from the bank page by page and turns each returned row
 * into a DetailInfo. commonDetail loops while the inherited last-page flag is false, advancing the
 * inherited current-page cursor by the page size after each doBiz call. pack and parse both read
 * that cursor, and both choose between two request kinds from the account type: FB21 for accounts
 * configured as "notice" and 8924 for all others. pack builds a signed XML body. parse checks the
 * response code, verifies the signature, sets the last-page flag from the reported total, and maps
 * each row. Within a single page, repeated receipt numbers get numbered suffixes.
 */
package kd.ebg.aqap.banks.spdb.dc.services.detail;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.spdb.dc.Constants;
import kd.ebg.aqap.banks.spdb.dc.SpdbDcMetaDataImpl;
import kd.ebg.aqap.banks.spdb.dc.services.Check;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 查询当前帐户明细(8924)，通知存款账户走FB21
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);

    /**
     * The page size is sent as queryNumber in every request and is also the step by which the
     * beginNumber cursor advances, so the cursor runs 1, 21, 41 and so on.
     */
    public static final int queryNumber = 20;// 每页查询笔数

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        return commonDetail(request);
    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        return commonDetail(request);
    }

    /**
     * Both current and historical queries come here. Every page's rows go into one list. The loop
     * ends when parse sets the last-page flag or when a page returns an empty list. A null
     * response or a null detail list does not end the loop, and the cursor still advances.
     */
    public EBBankDetailResponse commonDetail(BankDetailRequest request) {
        List<DetailInfo> result = new ArrayList<DetailInfo>(1);

        // The cursor is a 1-based row number, not a page number. It is sent as beginNumber, and
        // parse compares it against the bank's total.
        setCurrentPage("1");//起始笔数

        setLastPage(false);
        // 如果没有下一页就意味着这一页是lastPage
        while (!isLastPage()) {
            // 获取交易明细
            EBBankDetailResponse detailResponse = doBiz(request);
            if (Objects.nonNull(detailResponse) && Objects.nonNull(detailResponse.getDetails())) {
                if (detailResponse.getDetails().size() == 0) {
                    break;
                }
                result.addAll(detailResponse.getDetails());
            }
            // The next request starts one page further on, for example cursor 1 becomes 21.
            int nextTag = Integer.parseInt(getCurrentPage());
            nextTag = nextTag + queryNumber;
            setCurrentPage(nextTag);
        }
        return new EBBankDetailResponse(result);
    }

    @Override
    public String pack(BankDetailRequest request) {
        // equalsIgnoreCase on the literal treats a null or unknown account type as an ordinary
        // account, which selects the 8924 request.
        if ("notice".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            return packNoticeDepositDetail(request, getCurrentPage());
        } else {
            return packDetail(request, getCurrentPage());
        }

    }

    // 组装8924明细查询报文
    public String packDetail(BankDetailRequest rqst, String pageTag) {
        // Both dates are sent in BASIC_ISO_DATE form (yyyyMMdd). The beginNumber value is the
        // cursor string that commonDetail maintains.
        Element body = new Element("body");
        String acntNum = rqst.getAcnt().getAccNo();// 活期
        String beginDate = rqst.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        String endDate = rqst.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE);

        JDomUtils.addChild(body, "acctNo", acntNum);
        JDomUtils.addChild(body, "beginDate", beginDate);
        JDomUtils.addChild(body, "endDate", endDate);

        // 每页查询20笔
        JDomUtils.addChild(body, "queryNumber", Integer.toString(queryNumber));
        JDomUtils.addChild(body, "beginNumber", pageTag);

        // The signature is computed over this exact serialized body in the request charset, so any
        // change to the children or their order changes the signed text.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        // The signed body is wrapped under the 8924 transaction code. getBizCode reports the same
        // code.
        return Packer.packToReqMsg("8924", signedMsg);
    }

    /**
     * Builds the same fields as packDetail, with beginNumber placed before queryNumber, and wraps
     * the signed body under code FB21.
     */
    public String packNoticeDepositDetail(BankDetailRequest rqst, String pageTag) {
        Element body = new Element("body");
        String accNo = rqst.getAcnt().getAccNo();
        String startDate = rqst.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        String endDate = rqst.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE);

        JDomUtils.addChild(body, "acctNo", accNo);
        JDomUtils.addChild(body, "beginDate", startDate);
        JDomUtils.addChild(body, "endDate", endDate);
        JDomUtils.addChild(body, "beginNumber", pageTag);
        JDomUtils.addChild(body, "queryNumber", Integer.toString(queryNumber));

        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("FB21", signedMsg);

    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        //通知存款账户
        if ("notice".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            return new EBBankDetailResponse(parseNoticeDepositDetail(request, responseStr));
        } else {
            return new EBBankDetailResponse(parseDetail(request, responseStr));
        }
    }

    // FB21：通知存款查询的解析
    public List<DetailInfo> parseNoticeDepositDetail(BankDetailRequest rqst, String rspStr) {
        BankResponse rsp = ParserRsp.parseRsp(rspStr);
        // Any code other than AAAAAAA is a failure. The one exception is EGG0521, which returns an
        // empty list; commonDetail treats an empty page as the end of the query. Every other code
        // throws with the bank's code and message.
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            if ("EGG0521".equalsIgnoreCase(rsp.getResponseCode())) {
                return new ArrayList<>(16);
            }
            String errorMsg = String.format(ResManager.loadKDString("定期存款查询失败 :%s。", "DetailImpl_25", "ebg-aqap-banks-spdb-dc", new Object[0]),
                    StringUtils.catWithSpace(rsp.getResponseCode(), rsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        List<DetailInfo> detailInfos = new ArrayList<>(16);
        // The signed payload is verified, and the text it returns is parsed as the XML body.
        String rspData = Signature.getInstance().validateSignedData(rspStr);
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());

        // The total row count is read from totalNumber first. If that is empty, it falls back to
        // totalCount, read through ParserUtils with a label for error messages.
        String totalCount = JDomUtils.getChildText(body, "totalNumber");
        if (StringUtils.isEmpty(totalCount)) {
            totalCount = ParserUtils.getUnNullElementTextValue(
                    body, "totalCount", ResManager.loadKDString("交易总笔数", "DetailImpl_1", "ebg-aqap-banks-spdb-dc", new Object[0]));
        }
        int total = Integer.parseInt(totalCount);
        int nextPageTag = Integer.parseInt(getCurrentPage());
        // Only the cursor is compared with the total here. With a total of 45, requests start at
        // 1, 21, 41 and 61, and the request at 61 is the one that sets the flag.
        setLastPage(
                nextPageTag >= total);

        Element lists = body.getChild("lists");
        List<Element> list = lists.getChildren("list");
        // The map tracks receipt numbers already issued on this page. It starts fresh on every
        // call, so a repeat on a later page gets no suffix.
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(1);
        for (int i = 0; i < list.size(); i++) {

            DetailInfo detailInfo = new DetailInfo();

            //账号
            String acctNo = body.getChildText("acctNo");
            //币种
            String currency = body.getChildTextTrim("currency");

            Element element = list.get(i);
            //0:借 1:贷
            String crDtFlag = element.getChildText("crDtFlag");
            String amount = element.getChildText("amount");
            String transDate = element.getChildText("transDate");
            String balance = element.getChildText("balance");
            String subSeqNo = element.getChildText("subSeqNo");

            // A flag of 0 makes the row a debit and 1 makes it a credit. Any other value leaves
            // both amounts unset, and the row is still kept.
            if ("0".equalsIgnoreCase(crDtFlag)) {
                detailInfo.setCreditAmount(new BigDecimal("0.00"));
                detailInfo.setDebitAmount(new BigDecimal(amount));
            } else if ("1".equalsIgnoreCase(crDtFlag)) {
                detailInfo.setCreditAmount(new BigDecimal(amount));
                detailInfo.setDebitAmount(new BigDecimal("0.00"));
            }

            detailInfo.setAccNo(acctNo);
            detailInfo.setCurrency(currency);

            try {
                // The date has no time part, so the time is set to midnight by appending 000000.
                // If parsing fails, the error is logged and both date fields stay unset.
                detailInfo.setTransDate(LocalDate.parse(transDate, DateTimeFormatter.BASIC_ISO_DATE));
                detailInfo.setTransTime(LocalDateTime.parse(transDate + "000000",
                        DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            } catch (Exception e) {
                log.error("日期格式化失败", e);
            }

            detailInfo.setBalance(new BigDecimal(balance));
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(element);
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);
            //根据子流水号匹配
            jsonObject.put("seqNum", subSeqNo);
            // This enrichment runs only when the bank parameter is exactly "true". Otherwise
            // jsonStr stays the raw structured JSON, while jsonMap still carries the seqNum
            // override.
            if ("true".equals(RequestContextUtils.getBankParameterValue(SpdbDcMetaDataImpl.receipt_is_api))) {
                jsonObject.put("Amount", amount);
                //疑似资金归集
                String explanation = jsonStr;
                boolean cashSweep = false;
                if (StringUtils.isNotEmpty(explanation)) {
                    cashSweep = isCashSweep(explanation, cashSweep);
                }
                if (cashSweep) {
                    jsonObject.put("cdFlag", "UNKNOW");
                }

                // This put comes after the cash-sweep put, so under the new API it replaces
                // UNKNOW. For example, a credit row gives "1@" followed by its sub-sequence
                // number.
                if (BankBusinessConfig.isUseNewApi(rqst.getAcnt().getBankLoginId(), RequestContext.get().getTenantId())) {
                    jsonObject.put("cdFlag", String.format("%s@%s", crDtFlag, subSeqNo));
                }
                // Reassigning jsonStr means the receipt number below is derived from the enriched
                // JSON.
                jsonStr = jsonObject.toJSONString();
            }
            detailInfo.setJsonMap(jsonObject.toJSONString());
            //内部流水号
            String accNo = rqst.getAcnt().getAccNo();

            String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, transDate, jsonStr);
            // The first occurrence keeps the plain number and is stored as 0. The second becomes
            // number-0001 and the third number-0002, because %04d pads the count to four digits.
            if (countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo) + 1;
                countMap.put(receiptNo, count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }
            detailInfo.setReceiptNo(receiptNo);
            detailInfos.add(detailInfo);
        }


        return detailInfos;
    }

    /**
     * Error handling and the total lookup work as in the FB21 parser. Every child of lists is read
     * whatever its tag name. Rows the single-row parser rejects (null) are skipped.
     */
    private List<DetailInfo> parseDetail(BankDetailRequest rqst, String rspStr) {

        BankResponse rsp = ParserRsp.parseRsp(rspStr);
        BankAcnt reqAcnt = rqst.getAcnt();
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            if ("EGG0521".equalsIgnoreCase(rsp.getResponseCode())) {
                log.info("查询交易明细返回响应码EGG0521, 本次查询结束.");
                return new ArrayList<>(16);
            }
            String errorMsg = String.format(ResManager.loadKDString("明细查询失败 :%s。", "DetailImpl_26", "ebg-aqap-banks-spdb-dc", new Object[0]),
                    StringUtils.catWithSpace(rsp.getResponseCode(), rsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        String rspData = Signature.getInstance().validateSignedData(rspStr);
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());

        String totalCount = JDomUtils.getChildText(body, "totalNumber");
        if (StringUtils.isEmpty(totalCount)) {
            totalCount = ParserUtils.getUnNullElementTextValue(body, "totalCount", ResManager.loadKDString("交易总笔数", "DetailImpl_1", "ebg-aqap-banks-spdb-dc", new Object[0]));
        }
        int total = Integer.parseInt(totalCount);
        int nextPageTag = Integer.parseInt(getCurrentPage());
        // The second condition ends the loop after one page when the total is below the page size.
        // For example, a total of 15 stops at cursor 1, even though 1 is not at least 15.
        setLastPage(nextPageTag >= total || total < queryNumber);
        String acctNo = body.getChildText("acctNo");// 账号
        String currency = body.getChildText("currency");// 币种
        String logMsg = String.format(ResManager.loadKDString("本次请求帐号:%s", "DetailImpl_3", "ebg-aqap-banks-spdb-dc", new Object[0]), reqAcnt.getAccNo())
                + String.format(ResManager.loadKDString("交易总笔数:%s", "DetailImpl_4", "ebg-aqap-banks-spdb-dc", new Object[0]), totalCount)
                + String.format(ResManager.loadKDString("帐号:%s", "DetailImpl_5", "ebg-aqap-banks-spdb-dc", new Object[0]), acctNo)
                + String.format(ResManager.loadKDString("帐户币种:%s", "DetailImpl_6", "ebg-aqap-banks-spdb-dc", new Object[0]), currency);
        log.info(logMsg);
        Element lists = Check.checkNoNullChildElement(body, "lists");
        List<Element> children = lists.getChildren();

        // 实际交易明细节点数
        int count = children.size();
        log.info("lists包含的子节点数:" + count);

        List<DetailInfo> detailInfos = new ArrayList<>(16);
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(1);
        for (int i = 0; i < count; i++) {
            Element element = children.get(i);
            // The same map is passed to every row, so duplicate receipt numbers are suffixed in
            // row order within this page.
            DetailInfo detail = parseDetail(element, reqAcnt, currency, countMap);
            if (null != detail) {
                detailInfos.add(detail);
            }
        }
        return detailInfos;
    }

    /**
     * Amount, debit/credit flag, date and time are read through ParserUtils with labels; every
     * other field may be absent. Account name, number and bank come from the request account, not
     * from the response.
     */
    private DetailInfo parseDetail(Element element, BankAcnt acnt, String currency, Map<String, Integer> countMap) {
        String voucherNo = element.getChildText("voucherNo"); // 凭证号
        String seqNo = element.getChildText("seqNo"); // 交易流水号
        String txAmount = ParserUtils.getUnNullElementTextValue(element, "txAmount", ResManager.loadKDString("交易金额", "DetailImpl_7", "ebg-aqap-banks-spdb-dc", new Object[0])); // 交易金额
        String balance = element.getChildText("balance"); // 帐户余额
        String tranFlag = ParserUtils.getUnNullElementTextValue(element, "tranFlag", ResManager.loadKDString("借贷标志", "DetailImpl_8", "ebg-aqap-banks-spdb-dc", new Object[0])); // 借贷标志
        String transDate = ParserUtils.getUnNullElementTextValue(element, "transDate", ResManager.loadKDString("交易日期", "DetailImpl_9", "ebg-aqap-banks-spdb-dc", new Object[0])); // 交易日期
        String transTime = ParserUtils.getUnNullElementTextValue(element, "transTime", ResManager.loadKDString("交易时间", "DetailImpl_10", "ebg-aqap-banks-spdb-dc", new Object[0])); // 交易时间
        String note = element.getChildText("note"); // 备注
        String remark = element.getChildText("remark"); // 摘要代码
        String payeeBankNo = element.getChildText("payeeBankNo"); // 对方行号
        String payeeBankName = element.getChildText("payeeBankName"); // 对方行名
        String payeeAcctNo = element.getChildText("payeeAcctNo"); // 对方账号
        String payeeName = element.getChildText("payeeName"); // 对方户名

        String logMsg = String.format(ResManager.loadKDString("凭证号：%s", "DetailImpl_11", "ebg-aqap-banks-spdb-dc", new Object[0]), voucherNo)
                + String.format(ResManager.loadKDString("交易流水号：%s", "DetailImpl_12", "ebg-aqap-banks-spdb-dc", new Object[0]), seqNo)
                + String.format(ResManager.loadKDString("交易金额：%s", "DetailImpl_13", "ebg-aqap-banks-spdb-dc", new Object[0]), txAmount)
                + String.format(ResManager.loadKDString("帐户余额：%s", "DetailImpl_14", "ebg-aqap-banks-spdb-dc", new Object[0]), balance)
                + String.format(ResManager.loadKDString("借贷标志：%s", "DetailImpl_15", "ebg-aqap-banks-spdb-dc", new Object[0]), tranFlag)
                + String.format(ResManager.loadKDString("交易日期：%s", "DetailImpl_16", "ebg-aqap-banks-spdb-dc", new Object[0]), transDate)
                + String.format(ResManager.loadKDString("交易时间：%s", "DetailImpl_17", "ebg-aqap-banks-spdb-dc", new Object[0]), transTime)
                + String.format(ResManager.loadKDString("备注：%s", "DetailImpl_18", "ebg-aqap-banks-spdb-dc", new Object[0]), note)
                + String.format(ResManager.loadKDString("摘要代码：%s", "DetailImpl_19", "ebg-aqap-banks-spdb-dc", new Object[0]), remark)
                + String.format(ResManager.loadKDString("对方行号：%s", "DetailImpl_20", "ebg-aqap-banks-spdb-dc", new Object[0]), payeeBankNo)
                + String.format(ResManager.loadKDString("对方行名：%s", "DetailImpl_21", "ebg-aqap-banks-spdb-dc", new Object[0]), payeeBankName)
                + String.format(ResManager.loadKDString("对方账号：%s", "DetailImpl_22", "ebg-aqap-banks-spdb-dc", new Object[0]), payeeAcctNo)
                + String.format(ResManager.loadKDString("对方户名：%s", "DetailImpl_23", "ebg-aqap-banks-spdb-dc", new Object[0]), payeeName)
                + "******\r\n";
        log.info(logMsg);

        DetailInfo detail = new DetailInfo();
        detail.setAccName(acnt.getAccName());
        detail.setAccNo(acnt.getAccNo());
        detail.setBankName(acnt.getBankName());
        // A bank sequence id is taken from the note only when the note contains the explanation
        // prefix and the row is a debit. The id keeps at most its last 13 characters, so a
        // 16-character id loses its first 3. The note is then replaced by its message part.
        int index = note == null ? -1 : note.indexOf(Constants.EXPLANATION_PREFIX);
        if (!StringUtils.isEmpty(note) && index != -1 && "0".equalsIgnoreCase(tranFlag)) {
            String bankDetailSeqId = BizNoUtil.getId(note);
            if (bankDetailSeqId.length() > 13) {
                //截取后13位
                bankDetailSeqId = bankDetailSeqId.substring(bankDetailSeqId.length() - 13);
            }
            note = BizNoUtil.getMsg(note);
            detail.setKdFlag(bankDetailSeqId);
            detail.setPayBankDetailSeqID(bankDetailSeqId);
        }
        // useCn keeps the note (possibly stripped of the id). The explanation set here is
        // overwritten below.
        detail.setUseCn(note);// 用途
        detail.setExplanation(note);// 备注
        detail.setCurrency(currency);

        //重新定义摘要、客户摘要
        StringBuilder buffer = new StringBuilder();
        // The explanation becomes note and remark joined by ";". For example, "A" and "B" give
        // "A;B"; an empty note with "B" gives just "B".
        add2Msg(buffer, note);
        add2Msg(buffer, remark);
        detail.setExplanation(buffer.toString());

        // An empty balance leaves the balance unset instead of failing the row.
        BigDecimal currBal = convert(balance);
        if (null != currBal) {
            detail.setBalance(currBal);
        }

        BigDecimal amount = convert(txAmount);
        if ("0".equalsIgnoreCase(tranFlag)) // 借
        {
            detail.setCreditAmount(new BigDecimal("0.00")); // 贷方金额
            detail.setDebitAmount(amount); // 借方
        } else if ("1".equalsIgnoreCase(tranFlag)) // 贷
        {
            detail.setCreditAmount(amount); // 贷方金额
            detail.setDebitAmount(new BigDecimal("0.00")); // 借方
        } else {
            log.info("返回未知的'借贷标志':" + tranFlag + ", 本条校验明细不处理, 请人工核实.");
            return null;
        }
        // 不能直接组合，格式化后才能组合
        transTime = StringLength.fixed(transTime, "0", 6, false);// 交易时间不满6位以“0“补位
        // There is no try here, so a malformed date or time throws and fails the whole page,
        // unlike the FB21 parser, which logs the error and keeps the row.
        detail.setTransTime(LocalDateTime.parse(transDate + transTime, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        detail.setTransDate(LocalDate.parse(transDate, DateTimeFormatter.BASIC_ISO_DATE));
        detail.setOppAccName(payeeName);
        detail.setOppAccNo(payeeAcctNo);
        detail.setOppBankName(payeeBankName);

        String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(element);
        // Unlike the FB21 path, the cash-sweep test here reads the note;remark explanation, and
        // Amount is stored as the parsed BigDecimal rather than the raw text.
        if ("true".equals(RequestContextUtils.getBankParameterValue(SpdbDcMetaDataImpl.receipt_is_api))) {
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);
            //疑似资金归集
            String explanation = detail.getExplanation();
            boolean cashSweep = false;
            if (StringUtils.isNotEmpty(explanation)) {
                cashSweep = isCashSweep(explanation, cashSweep);
            }
            if (cashSweep) {
                jsonObject.put("cdFlag", "UNKNOW");
            }
            if (BankBusinessConfig.isUseNewApi(acnt.getBankLoginId(), RequestContext.get().getTenantId())) {
                // This put comes after the cash-sweep put, so under the new API the flag@seqNo
                // value replaces UNKNOW.
                jsonObject.put("cdFlag", String.format("%s@%s", tranFlag, seqNo));
            }

            jsonObject.put("Amount", amount);
            detail.setJsonMap(jsonObject.toJSONString());
            jsonStr = jsonObject.toJSONString();
        } else {
            detail.setJsonMap(jsonStr);
        }
        String accNo = acnt.getAccNo();

        // The receipt number is derived from the enriched JSON when the parameter is on and from
        // the raw JSON otherwise. Repeats are suffixed the same way as in the FB21 parser.
        String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, transDate, jsonStr);
        if (countMap.containsKey(receiptNo)) {
            int count = countMap.get(receiptNo) + 1;
            countMap.put(receiptNo, count);
            receiptNo = receiptNo + "-" + String.format("%04d", count);
        } else {
            countMap.put(receiptNo, 0);
        }
        detail.setReceiptNo(receiptNo);

        detail.setBankDetailNo(seqNo); // 银行交易流水号

        return detail;
    }

    /**
     * Returns true when the text contains either configured property value. The non-empty checks
     * matter because contains("") is always true; without them, every row would be flagged.
     * Otherwise the incoming flag is returned unchanged.
     */
    private boolean isCashSweep(String explanation, boolean cashSweep) {
        if (explanation.contains(PropertiesConstants.getValue("P00302")) && StringUtils.isNotEmpty(PropertiesConstants.getValue("P00302"))) {
            cashSweep = true;
        }
        if (explanation.contains(PropertiesConstants.getValue("P00301")) && StringUtils.isNotEmpty(PropertiesConstants.getValue("P00301"))) {
            cashSweep = true;
        }
        return cashSweep;
    }

    /**
     * Appends a ";" separator only when the buffer already holds text. Null or empty values are
     * skipped.
     */
    private void add2Msg(StringBuilder buffer, String data) {
        if (!StringUtils.isEmpty(data)) {
            if (!StringUtils.isEmpty(buffer.toString())) {
                buffer.append(";");
            }
            buffer.append(data);
        }
    }

    /**
     * Null or empty input gives null. Any other non-numeric text makes the BigDecimal constructor
     * throw.
     */
    private BigDecimal convert(String str) {
        if (!StringUtils.isEmpty(str))
            return new BigDecimal(str);
        return null;
    }

    @Override
    public String getDeveloper() {
        return "dev team";
    }

    @Override
    public String getBizCode() {
        // The code is 8924 even when the account type makes pack send FB21.
        return "8924";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询当前帐户明细(8924)", "DetailImpl_24", "ebg-aqap-banks-spdb-dc", new Object[0]);
    }
}
