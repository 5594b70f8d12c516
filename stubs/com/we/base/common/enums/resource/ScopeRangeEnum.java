// Stand-in for the maker's com.we.base.common.enums.resource.ScopeRangeEnum (not served by any registry).
package com.we.base.common.enums.resource;

public enum ScopeRangeEnum {
    PROVINCE(1), CITY(2), AREA(3), SCHOOL(4);

    private final int key;

    ScopeRangeEnum(int key) {
        this.key = key;
    }

    public int intKey() {
        return key;
    }
}
