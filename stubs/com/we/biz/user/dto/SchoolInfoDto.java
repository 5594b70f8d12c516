// Stand-in for the maker's com.we.biz.user.dto.SchoolInfoDto (not served by any registry).
package com.we.biz.user.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SchoolInfoDto {
    private Long id;
    private String areaCode;
    private String provinceCode;
    private String cityCode;
}
