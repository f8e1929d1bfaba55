/*
 * Queries the bank for the status of a salary or other batch payout and maps the reply onto each
 * payment record. When the batch has no stored entrust number, queryPay first pages through
 * transaction 5626 with the batch's payer account, submit date, count and rounded total to find a
 * matching entrust number. It stores that number on the payments and then runs the inherited
 * query, whose pack and parse overrides build the 5630 request and read its reply. Status 5 is
 * settled row by row, and rows whose keys repeat are collected into a map held in the shared
 * EBContext result.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.salary;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.spdb.dc.services.CommonUtils;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.util.PayStatusMatchUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 浦发 代发状态查询
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(QueryPayImpl.class);

    /**
     * Fixed reply that replaces the real 5626 response when the context is a unit test; it carries
     * a head only, so parse5626 records no page rows and the paging loop stops after one pass.
     */
    private String testResponse = "<?xml version='1.0' encoding='GB2312'?>\n" +
            "<packet>\n" +
            "    <head>\n" +
            "        <transCode>5630</transCode>\n" +
            "        <signFlag>0</signFlag>\n" +
            "        <packetID>1234567890</packetID>\n" +
            "        <timeStamp>2020-07-28 16:14:29</timeStamp>\n" +
            "        <returnCode>AAAAAAA</returnCode>\n" +
            "        <returnMsg>test</returnMsg>\n" +
            "    </head>\n" +
            "</packet>\n";

    /**
     * Used both as the 5626 page length sent in queryNumber and as the batch size reported to the
     * framework, so changing it changes both.
     */
    private static final int pageSize = 200; //每页大小200
    /**
     * These four keys name the match conditions built in queryPay and compared field by field in
     * parse5626.
     */
    private static final String PAYERACCNO = "payerAccNo";
    private static final String SUBMITTEDDATE = "submittedDate";
    private static final String TOTALNUMBER = "totalNumber";
    private static final String TOTALAMOUNTSTR = "totalAmountStr";

    @Override
    public int getBatchSize() {
        return pageSize;
    }

    @Override
    public String getDeveloper() {
        return "Alex Morgan";
    }

    @Override
    public String getBizCode() {
        return "5630";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("10.1 5652代发工资文件提交/预校验;10.2 5626 代发工资信息查询;10.3 5630代发工资文件提交/预校验结果信息查询",
                "QueryPayImpl_16",
                "ebg-aqap-banks-spdb-dc");
    }

    /**
     * Without an entrust number the 5630 query cannot be packed, so the method first tries to
     * recover one through 5626. When that fails, every payment is set to UNKNOWN and returned
     * unchanged.
     */
    @Override
    public EBBankPayResponse queryPay(BankPayRequest request) {
        PaymentInfo payInfos[] = request.getPaymentInfoAsArray();
        // Only the first payment is read, so the entrust number is assumed to be shared by the
        // whole request.
        String entrustSeqNo = Packer.getEntrustSeqNo(payInfos[0]);

        String bizSeqId = request.getHeader().getBizSeqID();
        if (StringUtils.isEmpty(entrustSeqNo)) {
            //没有业务委托编号时，先通过5626查询
            PaymentInfo tempPays[] = PaymentInfoService.getInstance().selectByBatchSeqID(payInfos[0].getBatchSeqID()).toArray(new PaymentInfo[0]);
            if (null == tempPays || 0 == tempPays.length) {
                //没有要查询支付单的记录
                String errorMsg = String.format(ResManager.loadKDString("无法同步状态，银企云数据库中未找到批次流水为%s的支付单。",
                        "QueryPayImpl_29",
                        "ebg-aqap-banks-spdb-dc"), payInfos[0].getBatchSeqID());
                log.info(errorMsg);
                EBGBusinessUtils.setPaymentState(payInfos, PaymentState.UNKNOWN, errorMsg, "", "");
                return new EBBankPayResponse(request.getPaymentInfos());
            }
            int len = tempPays.length;

            //准备数据，计算字符串
            String payerAccNo = tempPays[0].getAccNo();
            // BASIC_ISO_DATE yields yyyyMMdd, the form compared against the transDate of each 5626
            // row.
            String submittedDate = tempPays[0].getSubmitSuccessTime().format(DateTimeFormatter.BASIC_ISO_DATE);
            String totalNumber = String.valueOf(len);

            BigDecimal totalAmt = new BigDecimal("0.00");
            for (int i = 0; i < len; i++) {
                // The sum starts at scale 2 and is rounded HALF_UP to 2 places, e.g. amounts 100.5
                // and 20.255 give 120.755, sent as the string 120.76.
                totalAmt = totalAmt.add(tempPays[i].getAmount());
            }
            // Drops the reference so the loaded array can be reclaimed before the network calls
            // below.
            tempPays = null; //垃圾回收
            String totalAmountStr = totalAmt.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            Map<String, String> conditionMap = new HashMap<>(16);
            conditionMap.put(PAYERACCNO, payerAccNo);
            conditionMap.put(SUBMITTEDDATE, submittedDate);
            conditionMap.put(TOTALNUMBER, totalNumber);
            conditionMap.put(TOTALAMOUNTSTR, totalAmountStr);
            //查询5626接口
            entrustSeqNo = getPayStateFrom5626(bizSeqId, payInfos, conditionMap);

            if (!StringUtils.isEmpty(entrustSeqNo)) {
                // Writes the recovered number onto every payment before delegating, so pack can
                // read it from the first payment.
                Packer.setEntrustSeqNo(payInfos, entrustSeqNo);
                log.info("代发工资信息查询(5626),查询到批次流水=" + payInfos[0].getPackageId() + "对应的'业务委托编号'=" + entrustSeqNo);
                return super.queryPay(request);
            }
            String msg = String.format(ResManager.loadKDString("代发工资信息查询(5626),无法查询到批次流水=%s对应的'业务委托编号',所以无法确定交易状态。",
                    "QueryPayImpl_30",
                    "ebg-aqap-banks-spdb-dc"), payInfos[0].getPackageId());
            log.info(msg);
            EBGBusinessUtils.setPaymentState(payInfos, PaymentState.UNKNOWN, msg, "", "");
            return new EBBankPayResponse(request.getPaymentInfos());

        } else {
            return super.queryPay(request);
        }

    }

    /**
     * Page state is an int pair passed by reference: index 0 is the 1-based start row sent to the
     * bank and index 1 is the row count parse5626 found on the current page. Returns the first
     * matching entrust number, or the empty or null result if none matched.
     */
    public String getPayStateFrom5626(String bizSeqId, PaymentInfo payInfos[], Map<String, String> conditionMap) {
        int[] page = {1, 0};
        String entrustSeqNo = "";
        while (true) {
            String reqMsg = pack5626(payInfos, conditionMap.get(SUBMITTEDDATE), page);
            String rspMsg = sendAndRcv4Query(reqMsg, bizSeqId);

            EBContext context = EBContext.getContext();
            boolean unitTest = context.isUnitTest();
            if (unitTest) {
                rspMsg = testResponse;
            }

            // Reset before each parse so that an error reply, or a reply lacking lists or list
            // nodes, leaves 0 here and ends the loop instead of repeating the same page.
            page[1] = 0;
            entrustSeqNo = parse5626(payInfos, rspMsg, conditionMap, page);
            // Example: a full page of 200 rows with no match moves the start row from 1 to 201; a
            // page of 150 rows ends the search even without a match.
            if (!StringUtils.isEmpty(entrustSeqNo) || page[1] < pageSize) {// 查询到结果，或本页不足200条，退出while
                break;
            } else {
                page[0] = page[0] + pageSize;//开始查询下一页
            }
        }
        return entrustSeqNo;
    }

    /**
     * 5626接口请求
     *
     * @param page 计算查询的页数
     */
    public String pack5626(PaymentInfo payInfos[], String transDate, int[] page) {

        PaymentInfo paymentInfo = payInfos[0];
        Element body = new Element("body");
        String unitNo = "";
        if (UseConvertor.isSalary(paymentInfo)) {//工资类型业务从银企云的base data中获取单位编号
            unitNo = BankBusinessConfig.getUnitNo(paymentInfo.getAccNo());
            if (StringUtils.isEmpty(unitNo)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代发工资业务的‘单位编号’不能为空.请咨询银行获取并在银企云的'银企账户'的附加属性中进行维护。",
                        "QueryPayImpl_21",
                        "ebg-aqap-banks-spdb-dc"));
            }
        } else {
            unitNo = BankBusinessConfig.getUnitNoOther(paymentInfo.getAccNo());//其它业务从银企云的base data中获取单位编号
            if (StringUtils.isEmpty(unitNo)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代发其他业务的‘单位编号’不能为空.请咨询银行获取并在银企云的'银企账户'的附加属性中进行维护。",
                        "QueryPayImpl_22",
                        "ebg-aqap-banks-spdb-dc"));
            }
        }

        // The unit number is trimmed because it comes from configured data; the start row comes
        // from page[0] while queryNumber is always pageSize.
        JDomUtils.addChild(body, "unitNo", unitNo.trim());                //单位编号
        JDomUtils.addChild(body, "transDate", transDate);        //交易日期
        JDomUtils.addChild(body, "beginNumber", String.valueOf(page[0]));//起始笔数
        JDomUtils.addChild(body, "queryNumber", String.valueOf(pageSize));  //查询笔数

        // The body is serialized without an XML declaration in the context charset, signed, and
        // only then wrapped with the 5626 transaction code.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());

        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);

        return Packer.packToReqMsg("5626", signedMsg);
    }

    /**
     * Parses one 5626 page and returns the entrust number of the first row whose account,
     * transaction date, total count and total amount equal the conditions case-insensitively and
     * whose entrust number is not empty. Any return code other than AAAAAAA marks all payments
     * UNKNOWN and returns null with page[1] left at 0.
     */
    public String parse5626(PaymentInfo[] payInfos, String rspMsg, Map<String, String> conditionMap, int[] page) {
        //解析返回报文头
        BankResponse rsp = ParserRsp.parseRsp(rspMsg);
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(payInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            //签名验证
            String rspData = Signature.getInstance().validateSignedData(rspMsg);

            // 数字签名验证，提出body
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());

            Element listsElement = body.getChild("lists");
            if (null == listsElement) {
                EBGBusinessUtils.setPaymentState(payInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回报文中未包含lists节点，无法获得付款状态。",
                        "QueryPayImpl_10",
                        "ebg-aqap-banks-spdb-dc"), "", "");
                return null;
            }

            List<Element> rdList = listsElement.getChildren("list");
            if (null == rdList || 0 == rdList.size()) {
                EBGBusinessUtils.setPaymentState(payInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回报文中未包含list节点，无法获得付款状态。",
                        "QueryPayImpl_11",
                        "ebg-aqap-banks-spdb-dc"), "", "");
                return null;
            }
            int length = rdList.size();
            //记录本页数量
            page[1] = length;

            Element rd;
            for (int i = 0; i < length; i++) {
                rd = rdList.get(i);

                String entrustSeqNo = rd.getChildTextTrim("entrustSeqNo");//业务委托编号
                String acctNo = rd.getChildTextTrim("acctNo");//账号
                String totalNumber = rd.getChildTextTrim("totalNumber");//总笔数
                String totalAmount = rd.getChildTextTrim("totalAmount");//总额
                String transDate = rd.getChildTextTrim("transDate");//交易日期
                BigDecimal formattedAmount = BigDecimalHelper.str2BigDecimal(totalAmount);
                // The bank amount is reformatted with the same helper used elsewhere before string
                // comparison, so differing decimal forms of one value can still match the
                // totalAmountStr built in queryPay.
                String amountStr = BigDecimalHelper.plain2(formattedAmount);

                if (conditionMap.get(PAYERACCNO).equalsIgnoreCase(acctNo) &&
                        conditionMap.get(SUBMITTEDDATE).equalsIgnoreCase(transDate) &&
                        conditionMap.get(TOTALNUMBER).equalsIgnoreCase(totalNumber) &&
                        conditionMap.get(TOTALAMOUNTSTR).equalsIgnoreCase(amountStr) &&
                        !StringUtils.isEmpty(entrustSeqNo)) {
                    return entrustSeqNo;
                }
            }
        }
        return null;
    }

    /**
     * Uses the inherited connection helpers for a single request and reply outside the parent
     * query flow. Both streams are closed by try-with-resources, and any failure, including I/O,
     * is rethrown as a service exception.
     */
    private String sendAndRcv4Query(String sendMsg, String bizSeqId) {

        try {
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn = getConnection(factory);
            openConnection(conn);

            try (OutputStream os = getOutputStream(conn)) {
                send(os, sendMsg); // to bank
                try (InputStream is = getInputStream(conn)) {
                    return recv(is);
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();

        Element body = new Element("body");
        JDomUtils.addChild(body, "entrustSeqNo", Packer.getEntrustSeqNo(paymentInfos[0]));//委托号

        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());

        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);

        return Packer.packToReqMsg("5630", signedMsg);
    }


    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // 解析返回报文头
        BankResponse rsp = ParserRsp.parseRsp(responseStr);
        if (!"AAAAAAA".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {

            //签名验证
            String rspData = Signature.getInstance().validateSignedData(responseStr);

            // 数字签名验证，提出body
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());

            //账号
            String acctNo = body.getChildTextTrim("acctNo");
            //状态
            String transStatus = body.getChildTextTrim("transStatus");//交易状态
            // The bank's description of the status is looked up once and passed as the bank
            // message in each non-5 branch.
            String msg = ParserRsp.getStatusMsg(transStatus);

            if ("5".equalsIgnoreCase(transStatus)) {
                log.info("准备开始解析付款明细");
                Element listsElement = body.getChild("lists");
                if (null == listsElement) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回报文中未包含lists节点，无法获得付款状态。",
                            "QueryPayImpl_10",
                            "ebg-aqap-banks-spdb-dc"), "", "");
                    return new EBBankPayResponse(request.getPaymentInfos());
                }

                List<Element> rdList = listsElement.getChildren("list");
                if (null == rdList || 0 == rdList.size()) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回报文中未包含list节点，无法获得付款状态。",
                            "QueryPayImpl_11",
                            "ebg-aqap-banks-spdb-dc"), "", "");
                    return new EBBankPayResponse(request.getPaymentInfos());
                }

                //按银行批次号取出全部支付单，重新赋值到request中
                List<PaymentInfo> paymentInfoAll = PaymentInfoService.getInstance().selectByBankBatchSeqID(
                        request.getPaymentInfos().get(0).getBankBatchSeqID());
                // Replaces the request's payments with every payment sharing the first payment's
                // bank batch id, so detail rows can match payments not in this request and the
                // returned response covers the whole batch.
                request.setPaymentInfos(paymentInfoAll);

                List<PaymentInfo> handPaymentInfos = request.getPaymentInfos();

                int length = rdList.size();
                for (int i = 0; i < length; i++) {
                    Element rd = rdList.get(i);
                    String payeeAcctNo = rd.getChildTextTrim("payeeAcctNo");//收款账号
                    String payeeName = rd.getChildTextTrim("payeeName");//收款户名

                    String amount = rd.getChildTextTrim("amount");//金额
                    String note = rd.getChildTextTrim("note");//企业附言
                    String message = rd.getChildTextTrim("message");//状态描述
                    // Matching uses payee account, amount and note; payeeName is passed in but not
                    // compared by findPaymentInfo. Rows with no matching payment are skipped and
                    // leave that payment unchanged.
                    PaymentInfo info = findPaymentInfo(handPaymentInfos.toArray(new PaymentInfo[handPaymentInfos.size()]), payeeAcctNo, payeeName, amount, note);
                    if (null != info) {
                        handlePayStatus(info, message);
                    }
                }

                //进行map重置；
                PayStatusMatchUtil.preBatchSameItemCheck(handPaymentInfos, false, true);
                //判断是不是同时具有收款账号和收款人名称相同的情况;
                processingBankItemDataHandler(rdList, handPaymentInfos);
                //进行报文元素回填；
                PayStatusMatchUtil.backBatchSameItemHandler(handPaymentInfos, false, true);
            } else if ("0".equalsIgnoreCase(transStatus) || "1".equalsIgnoreCase(transStatus)
                    || "2".equalsIgnoreCase(transStatus) || "4".equalsIgnoreCase(transStatus)
                    || "J".equalsIgnoreCase(transStatus) || "K".equalsIgnoreCase(transStatus)
                    || "A".equalsIgnoreCase(transStatus)) {
                /**
                 *  转账处理中
                 *  0	表示处理中
                 *  1	表示恢复交易前处理中
                 *  2	表示人工处理中
                 *  4	表示授权中
                 */
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中",
                        "QueryPayImpl_23",
                        "ebg-aqap-banks-spdb-dc"), transStatus, msg);
            } else if ("3".equalsIgnoreCase(transStatus) || "6".equalsIgnoreCase(transStatus) || "7".equalsIgnoreCase(transStatus)
                    || "G".equalsIgnoreCase(transStatus) || "H".equalsIgnoreCase(transStatus) || "I".equalsIgnoreCase(transStatus) || "Y".equalsIgnoreCase(transStatus)) {
                /**
                 * 3	表示交易失败
                 * 6	表示恢复交易已失败
                 * 7	磁盘满，可清理后尝试。
                 */
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", transStatus, msg);
            } else if ("E".equalsIgnoreCase(transStatus)) {//表示未确认，请查询交易明细
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认，请向银行核对该状态。",
                        "QueryPayImpl_24",
                        "ebg-aqap-banks-spdb-dc"), transStatus, msg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("返回未知状态transStatus=%s。",
                        "QueryPayImpl_31",
                        "ebg-aqap-banks-spdb-dc"), transStatus), transStatus, msg);
            }
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    /**
     * 银行数据项处理进行判断，是不是重复项组合数据
     */
    private void processingBankItemDataHandler(List<Element> rdList, List<PaymentInfo> paymentInfos) {
        EBContext context = EBContext.getContext();
        Map batchQueryPayTempData = (Map) context.getResult();

        if (batchQueryPayTempData != null) {
            Set<String> hashSetKeys = (Set<String>) batchQueryPayTempData.get("HashSetKeys");

            // A present map is assumed to hold a HashSetKeys entry; with an empty set no rows are
            // gathered, but the map is still written back.
            if (hashSetKeys.size() > 0) {
                Map<String, List<PaymentInfo>> bankDataMap = (Map<String, List<PaymentInfo>>) batchQueryPayTempData.get("bankDateMap");
                if (bankDataMap == null) {
                    bankDataMap = new HashMap<>(16);
                }
                for (Element rd : rdList) {
                    String payeeAcctNo = rd.getChildTextTrim("payeeAcctNo");//收款账号
                    String payeeName = rd.getChildTextTrim("payeeName");//收款户名
                    String amount = rd.getChildTextTrim("amount");//金额
                    String note = rd.getChildTextTrim("note");//企业附言

                    String message = rd.getChildTextTrim("message");//状态描述

                    // 1、先查询在银行返回里匹配，看是不是在银行返回里面收款人和收款账号都相同；
                    PaymentInfo paymentInfo = findPaymentInfo(paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]), payeeAcctNo, payeeName, amount, note);
                    if (paymentInfo == null) {
                        continue;
                    }
                    // The key is built from the matched payment, with the same two flags as the
                    // PayStatusMatchUtil calls in parse, so it can be compared to the keys
                    // collected there.
                    String bankDataKey = PayStatusMatchUtil.getKeyByPaymentInfo(paymentInfo, false, true);

                    if (hashSetKeys.contains(bankDataKey)) {
                        // A new PaymentInfo holds the row's status so that rows sharing one key
                        // each keep their own result instead of overwriting one payment.
                        PaymentInfo tempInfo = new PaymentInfo();
                        tempInfo.setToGiveUp(false);
                        handlePayStatus(tempInfo, message);

                        List<PaymentInfo> tempList = bankDataMap.get(bankDataKey);
                        if (tempList == null) {
                            tempList = new ArrayList<>(16);
                        }
                        tempList.add(tempInfo);
                        bankDataMap.put(bankDataKey, tempList);

                        batchQueryPayTempData.put("bankDateMap", bankDataMap);
                    }
                }
            }

            context.setResult(batchQueryPayTempData);
        }
    }


    /**
     * 设置交易状态
     */
    private void handlePayStatus(PaymentInfo tempInfo, String message) {
        // A missing message node gives UNKNOWN, a blank message gives SUCCESS, and any non-blank
        // message gives UNKNOWN with the bank's text, so no failure state is set from a detail
        // row.
        if (message == null) {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.UNKNOWN, ResManager.loadKDString("报文未返回<message>节点。",
                    "QueryPayImpl_26",
                    "ebg-aqap-banks-spdb-dc"), "", ResManager.loadKDString("报文未返回<message>节点。",
                    "QueryPayImpl_26",
                    "ebg-aqap-banks-spdb-dc"));
        } else {
            if (message.trim().length() == 0) {
                EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功",
                        "QueryPayImpl_6",
                        "ebg-aqap-banks-spdb-dc"), "", message);
            } else {
                EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.UNKNOWN, "", "", message);
            }
        }
    }

    /**
     * 在PaymentInfo列表中查询对应的PaymentInfo
     *
     * @param payInfos   PaymentInfo数组
     * @param incomeAccNo  账号
     * @param incomeName  户名
     * @param amount     金额，从xml中来的，如果处理为0，则与payinfo.amount.equals()就判断不相等。必须处理格式一致
     * @param explanation 附言
     * @return 返回查询结果，没有就是NULL
     */
    public static PaymentInfo findPaymentInfo(PaymentInfo payInfos[], String incomeAccNo, String incomeName, String amount, String explanation) {
        if (null == payInfos || payInfos.length < 1)
            return null;

        BigDecimal formattedAmount = BigDecimalHelper.str2BigDecimal(amount);
        String amountStr = BigDecimalHelper.plain2(formattedAmount);
        //统一金额格式，保证与支付单金额可比较
        formattedAmount = BigDecimalHelper.str2BigDecimal(amountStr);
        int len = payInfos.length;
        for (int i = 0; i < len; i++) {
            // The explanation compared is the value CommonUtils derives for salary queries, not
            // the raw field, and the payee name plays no part in the match.
            if (payInfos[i].getIncomeAccNo().equalsIgnoreCase(incomeAccNo) &&
                    payInfos[i].getAmount().equals(formattedAmount) &&
                    CommonUtils.getExplanationForSalaryQuery(payInfos[i]).equalsIgnoreCase(explanation)) {
                return payInfos[i];
            }
        }
        return null;
    }

}
