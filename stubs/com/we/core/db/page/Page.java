// Stand-in for the maker's com.we.core.db.page.Page (not served by any registry).
package com.we.core.db.page;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class Page<T> {
    private int currentPage;
    private int pageSize;
    private long totalCount;
    private int pageCount;
    private List<T> list;
}
