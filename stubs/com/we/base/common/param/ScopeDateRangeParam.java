// Stand-in for the maker's com.we.base.common.param.ScopeDateRangeParam (not served by any registry).
package com.we.base.common.param;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ScopeDateRangeParam extends DateRangeParam {
    /** A ScopeRangeEnum key. */
    private Integer scopeType;
    private String scopeId;
}
