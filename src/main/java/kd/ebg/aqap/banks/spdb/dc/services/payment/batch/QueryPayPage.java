/*
 * Tracks paging for the 8805 status query as record offsets held in strings. Paging starts at "1",
 * steps by the configured page count, and stops once the offset just queried reaches the
 * response's totalCount.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.batch;

import kd.ebg.aqap.banks.spdb.dc.Constants;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 查询请求，需要指定从第几笔开始、每次查询多少笔，因此需要额外的分页逻辑。
 */
public class QueryPayPage {
    /**
     * 返回第一页的标签
     */
    public static String getFirstPageTag() {
        return "1";
    }

    /**
     * 根据当前页的标签，返回下一页的标签
     */
    public static String getNextPageTag(String pageTag) {
        // With a page count of 50, tag "1" becomes "51"; a non-numeric tag throws
        // NumberFormatException.
        return String.valueOf(Integer.parseInt(pageTag) + Constants.QUERY_8805_PAGE_COUNT);
    }

    /**
     * 根据响应判断是否是最后一页。
     */
    public static boolean isLastPage(String rspStr, String pageTag) {
        // 验签
        String rspData = Signature.getInstance().validateSignedData(rspStr); // 验签后得到的正文
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());

        String totalCount = body.getChildText("totalCount");

        Integer page = Integer.parseInt(pageTag);

        //如果没有totalCount，认为是最后一页。
        if (StringUtils.isEmpty(totalCount)) {
            // A response without totalCount ends paging.
            return true;
        }
        Integer sumCount = Integer.parseInt(totalCount);

        // With total 1 and tag "1" paging ends at once; with total 40 and tag "1" it goes on to
        // the next offset, whose response then ends it.
        if (page >= sumCount) {
            return true;
        }
        return false;
    }


}
