// Stand-in for the maker's com.we.base.common.util.DateRangeUtil (not served by any registry).
package com.we.base.common.util;

import com.we.base.common.dto.DateTimeRangeDto;
import com.we.base.common.enums.date.DateRangeEnum;
import com.we.base.common.param.DateRangeParam;
import com.we.core.common.util.EnumUtil;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class DateRangeUtil {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The day, week (from Monday), month or year that holds today when forward, the one before it
     * when not; null for an unknown key.
     */
    public static DateTimeRangeDto getDateRange(int key, boolean forward) {
        DateRangeEnum range = EnumUtil.get(DateRangeEnum.class, key);
        if (range == null) {
            return null;
        }
        LocalDate begin = LocalDate.now();
        ChronoUnit unit;
        switch (range) {
            case DAY:
                unit = ChronoUnit.DAYS;
                break;
            case WEEK:
                begin = begin.with(DayOfWeek.MONDAY);
                unit = ChronoUnit.WEEKS;
                break;
            case MONTH:
                begin = begin.withDayOfMonth(1);
                unit = ChronoUnit.MONTHS;
                break;
            default:
                begin = begin.withDayOfYear(1);
                unit = ChronoUnit.YEARS;
        }
        if (!forward) {
            begin = begin.minus(1, unit);
        }
        DateTimeRangeDto dto = new DateTimeRangeDto();
        dto.setBeginTime(FORMAT.format(begin.atStartOfDay()));
        dto.setEndTime(FORMAT.format(begin.plus(1, unit).atStartOfDay().minusSeconds(1)));
        return dto;
    }

    public static DateTimeRangeDto getDateRange(DateRangeParam param, boolean forward) {
        return getDateRange(param.getDateRangeType(), forward);
    }
}
