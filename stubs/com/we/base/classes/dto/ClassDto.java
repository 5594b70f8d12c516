// Stand-in for the maker's com.we.base.classes.dto.ClassDto (not served by any registry).
package com.we.base.classes.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ClassDto {
    private Long id;
    /** The school year the class was in grades, named by the year it starts. */
    private Long termId;
    private Integer grades;
}
