// Stand-in for the maker's com.we.base.common.param.DateRangeParam (not served by any registry).
package com.we.base.common.param;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DateRangeParam {
    /** The DateRangeEnum key of the range asked for. */
    private int dateRangeType;
    /** True for the period that holds today, false for the one before it. */
    private boolean forwardMark;
}
