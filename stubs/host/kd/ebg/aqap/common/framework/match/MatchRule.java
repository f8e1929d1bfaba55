// Stand-in for the EBG host class kd.ebg.aqap.common.framework.match.MatchRule.
package kd.ebg.aqap.common.framework.match;

import com.alibaba.fastjson.JSONObject;

import org.jdom2.Element;

public class MatchRule {
    private static final MatchRule INSTANCE = new MatchRule();

    public static MatchRule getInstance() {
        return INSTANCE;
    }

    public String getDetailJsonWithStructuredData(Element element) {
        JSONObject json = new JSONObject(true);
        for (Element child : element.getChildren()) {
            json.put(child.getName(), child.getText());
        }
        return json.toJSONString();
    }

    public String getReceiptNo(String accNo, String transDate, String json) {
        JSONObject obj = json == null ? new JSONObject() : JSONObject.parseObject(json);
        String serialNo = obj.getString("seqNo");
        if (serialNo == null || serialNo.isEmpty()) {
            serialNo = obj.getString("subSeqNo");
        }
        return accNo + "_" + transDate + "_" + (serialNo == null ? "" : serialNo);
    }
}
