/*
 * Converts between PaymentInfo objects and the pipe-separated detail lines used in the bank's
 * LoopResult lists. packPayContent writes one line per payment with a fixed field order, ending in
 * a trailing separator. parseResult reads such lines back from the list elements and maps each
 * sequence field to a BankResponseResult, where status "0" means success and "1" means failure.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.another;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BankResponseResult;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayContentUtils {

    private static final String SPLITSTR = "|";
    private static final String[] FAILEDCODES = {"1"};
    private static final String[] SUCCESSCODES = {"0"};

    public static final String ENTRUSTSEQNO = "entrustSeqNo";

    /**
     * 解析
     * <lists name="LoopResult">
     * <list>
     * <detailedContent>entrustSeqNo|</detailedContent>
     * </list>
     * <list>
     * <detailedContent>entrustSeqNo|</detailedContent>
     * </list>
     * </lists>
     */
    public static Map<String, BankResponseResult> parseResult(List<Element> list) {
        // The capacity is sized so the default 0.75 load factor avoids rehashing; for example, 3
        // elements give (int)(3/0.75+1) = 5.
        int capacity = (int) (list.size() / 0.75 + 1.0);
        Map<String, BankResponseResult> resultMap = new HashMap<>(capacity);
        for (Element node : list) {
            String detailedContent = JDomUtils.getChildText(node, "detailedContent");
            if (StringUtils.isEmpty(detailedContent)) {
                continue;
            }
            // Fields 14, 22 and 23 are read as the sequence, status and message. A line with fewer
            // than 24 fields after splitting throws ArrayIndexOutOfBoundsException. Elements with
            // empty content are skipped before this point.
            String[] contents = StringUtils.split(detailedContent, SPLITSTR);
            String sequence = contents[14];
            String status = contents[22];
            String msg = contents[23];
            BankResponseResult result = new BankResponseResult(status, SUCCESSCODES, FAILEDCODES);
            result.setBankMessage(msg);
            // Two lines with the same sequence leave only the later result in the map.
            resultMap.put(sequence, result);
        }
        return resultMap;
    }

    public static String packPayContent(PaymentInfo info) {
        StringBuilder sb = new StringBuilder();
        // The serial number is left-padded with zeros to 8 characters; for example, "12" becomes
        // "00000012". A longer value is kept unchanged.
        sb.append(Strings.padStart(info.getBankSerialNo(), 8, '0')).append(SPLITSTR);//序号
        //strm=对公同行|0  对公跨行|1  个人||2
        sb.append(info.is2SameBank() ? "0" : "1").append(SPLITSTR);//是否同行
        sb.append(info.is2Individual() ? "1" : "0").append(SPLITSTR);//是否个人外围
        //		业务性质：DA 代发工资 OT 支付其他供应商货款 如果你是个人外围 填写oe 其他
        sb.append("1").append(SPLITSTR);//业务性质
        sb.append(info.getIncomeAccNo()).append(SPLITSTR);//账号
        sb.append(info.getIncomeAccName()).append(SPLITSTR);//户名
        sb.append("").append(SPLITSTR);//持卡人
        sb.append("").append(SPLITSTR);//开户行全称
        sb.append("").append(SPLITSTR);//开户行履行分类别码
        sb.append("").append(SPLITSTR);//开户行履行类别码对应的号码
        sb.append("").append(SPLITSTR);//开户地编号
        sb.append("").append(SPLITSTR);//证件类型
        // The amount uses BigDecimal.toString, so it keeps whatever scale the PaymentInfo carries,
        // unlike the allocation PayImpl, which rounds to two decimals.
        sb.append(info.getAmount().toString()).append(SPLITSTR);//发放金额
        sb.append("").append(SPLITSTR);//货币代号
        sb.append(info.getBankDetailSeqId()).append(SPLITSTR);//员工号
        sb.append("").append(SPLITSTR);//证件编号
        sb.append("").append(SPLITSTR);//对公代发付工标
        sb.append(info.getExplanation()).append(SPLITSTR);//备注
        // Explanation fills both the remark and the source field, and blank fields still emit
        // their separator, so the line always has the full fixed field count.
        sb.append(info.getExplanation()).append(SPLITSTR);//信息来源
        sb.append("").append(SPLITSTR);//代理行行号
        sb.append("").append(SPLITSTR);//代理行名称
        sb.append("").append(SPLITSTR);//成品油发票张数
        return sb.toString();
    }

}
