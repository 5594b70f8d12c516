// Stand-in for the maker's com.we.base.common.enums.date.DateRangeEnum (not served by any registry).
package com.we.base.common.enums.date;

public enum DateRangeEnum {
    DAY(1), WEEK(2), MONTH(3), YEAR(4);

    private final int key;

    DateRangeEnum(int key) {
        this.key = key;
    }

    public int intKey() {
        return key;
    }
}
