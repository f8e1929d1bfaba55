/*
 * Decides whether the current moment is earlier than 14:00 today, the cut-off the Javadoc gives
 * for same-city payments. It appends "1400" to today's formatted date, parses the result, and
 * compares it with the current time.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.ebg.egf.common.utils.datetime.DateUtil;

public class PayTimeUtils {
    /**
     * 判断当前时间是否能进行同城时间
     * 如果时间小于当前日期的14:00，即可进行同城的支付
     */
    public static boolean isSameCityPayTime() {
        boolean flag = false;
        Date now = new Date();
        String dateString = DateUtil.formatDate(now);
        String dateFormat = "yyyyMMddhhmm";
        String dateString14H = dateString + "1400";
        Date date14H = null;
        try {
            date14H = new SimpleDateFormat(dateFormat).parse(dateString14H);
        } catch (ParseException e) {
            // ignore
        }
        // If parsing fails, date14H stays null and the method returns false, so a parse error
        // counts as past the cut-off.
        if (null != date14H && now.before(date14H)) {
            flag = true;
        }
        return flag;

    }
}
