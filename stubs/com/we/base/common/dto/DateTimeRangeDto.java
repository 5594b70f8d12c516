// Stand-in for the maker's com.we.base.common.dto.DateTimeRangeDto (not served by any registry).
package com.we.base.common.dto;

import lombok.Getter;
import lombok.Setter;

/** Both bounds as "yyyy-MM-dd HH:mm:ss". */
@Getter
@Setter
public class DateTimeRangeDto {
    private String beginTime;
    private String endTime;
}
