// Stand-in for the maker's com.we.base.common.dto.GroupCountBaseDto (not served by any registry).
package com.we.base.common.dto;

import lombok.Getter;
import lombok.Setter;

/** A grouping writes its count here; a caller's result class adds its group-key fields. */
@Getter
@Setter
public class GroupCountBaseDto {
    private long countNumber;
}
