// Stand-in for the maker's com.we.core.common.util.DateUtil (not served by any registry).
package com.we.core.common.util;

import java.util.Date;

public class DateUtil {

    public static Date addMinute(Date date, int minutes) {
        return new Date(date.getTime() + minutes * 60000L);
    }
}
