/*
 * Holds one grouped count result: the group key in _id and its count in totalCount, the name that
 * COUNT_NUMBER repeats for aggregation output.
 */
package net.calvevan.mongo.base.dto;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class CountDto implements Serializable {

    /** 待统计的字段 **/
    public final static String COUNT_NUMBER = "totalCount";

    /**
     * _id分组默认都用_id 不能乱取名字
     */
    public String _id;

    public long totalCount;
}
