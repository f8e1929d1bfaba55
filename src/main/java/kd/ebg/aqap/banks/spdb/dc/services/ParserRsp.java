/*
 * Extracts the return code and message from a raw bank response by plain string search rather than
 * XML parsing, and maps processing state codes to readable reasons. The response must contain
 * </packet>, and a missing tag raises a service exception through Check.
 */
package kd.ebg.aqap.banks.spdb.dc.services;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class ParserRsp {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(ParserRsp.class);

    /**
     * 解析银行响应报文：读取returnCode，非成功码时再读取returnMsg
     */
    public static BankResponse parseRsp(String rspStr) {

        //不包含</packet>时抛出异常
        if (null == rspStr || rspStr.indexOf("</packet>") == -1) {
            // A null response, or one without the closing packet tag, is logged and rejected
            // before any search.
            String err = ResManager.loadKDString("银行发回的响应报文（签名）格式错误，没有以'</packet>'结尾。","ParserRsp_0","ebg-aqap-banks-spdb-dc");
            log.error(err);
            throw EBExceiptionUtil.serviceException(err);
        }
        BankResponse rsp = new BankResponse();

        // Check.getSignIndex locates the tags, so a missing tag's error is labelled as the signing
        // step; only the first occurrence of each tag is used.
        int retcodeS = Check.getSignIndex(rspStr, "<returnCode>");
        int retcodeE = Check.getSignIndex(rspStr, "</returnCode>");
        // The code is the text between the tags: in <returnCode>AAAAAAA</returnCode> it starts
        // after the 12-character open tag, giving AAAAAAA.
        String responseCode = rspStr.substring(retcodeS + "<returnCode>".length(), retcodeE);
        rsp.setResponseCode(responseCode);

        // AAAAAAA, in any letter case, is treated as success; any other code requires a returnMsg
        // tag, and its absence throws.
        if(!"AAAAAAA".equalsIgnoreCase(responseCode)) {
            int retMsgS = Check.getSignIndex(rspStr, "<returnMsg>");
            int retMsgE = Check.getSignIndex(rspStr, "</returnMsg>");
            String responseMessage = rspStr.substring(retMsgS + "<returnMsg>".length(), retMsgE);
            rsp.setResponseMessage(responseMessage);
        }else{
            // On success the message is set to an empty string rather than left unset.
            rsp.setResponseMessage("");
        }

        return rsp;
    }

    /*
     * 用于根据stateCode给出状态原因
     * */
    private static Map<String, String> statusCodesMap = new HashMap<>(16);

    static {
        // Digits 0 to 7 describe stages of file and business processing; letters describe
        // failures, rejections, and pending or authorization states.
        statusCodesMap.put("0",ResManager.loadKDString("未处理数据文件。","ParserRsp_1","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("1",ResManager.loadKDString("正在处理数据文件","ParserRsp_2","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("2",ResManager.loadKDString("数据文件处理成功。","ParserRsp_3","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("3",ResManager.loadKDString("数据文件有误，不能进行。","ParserRsp_4","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("4",ResManager.loadKDString("正在处理业务数据。","ParserRsp_5","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("5",ResManager.loadKDString("业务数据处理成功。","ParserRsp_6","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("6",ResManager.loadKDString("业务数据处理失败。","ParserRsp_7","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("7",ResManager.loadKDString("撤销","ParserRsp_8","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("E",ResManager.loadKDString("通讯失败","ParserRsp_9","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("G",ResManager.loadKDString("主机拒绝","ParserRsp_10","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("H",ResManager.loadKDString("网银拒绝","ParserRsp_11","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("I",ResManager.loadKDString("授权拒绝","ParserRsp_12","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("J",ResManager.loadKDString("交易录入，待授权。","ParserRsp_13","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("K",ResManager.loadKDString("待处理","ParserRsp_14","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("Y",ResManager.loadKDString("交易提交不成功。","ParserRsp_15","ebg-aqap-banks-spdb-dc"));
        statusCodesMap.put("A",ResManager.loadKDString("等待进一步授权。","ParserRsp_16","ebg-aqap-banks-spdb-dc"));
    }

    /**
     * Returns null for a code not in the map, including a null code.
     */
    public static String getStatusMsg(String code) {
        return statusCodesMap.get(code);
    }

}
