/*
 * Base for stored documents that carry a school, district, city and province code, plus the year,
 * month, day and hour of a time. Each field is mapped to an underscored document key through its
 * FIELD_ constant, so query code can use the same keys that @Field maps.
 */
package net.calvevan.mongo.base.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.mongodb.core.mapping.Field;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class BaseEntity {
    /**
     * Document key of the MongoDB primary key; no field of this class is mapped to it.
     */
    public final static String FIELD_ID = "_id";

    /** 所在省Code 若null代表所有省 **/
    public final static String FIELD_PROVINCECODE = "province_code";

    /** 所在地市Code 若null 代表所有 **/
    public final static String FIELD_CITYCODE = "city_code";

    /** 所在区县Code 若null 代表所有 **/
    public final static String FIELD_AREACODE = "district_code";

    /** 所在学校Code 若null 代表所有 **/
    public final static String FIELD_SCHOOLID = "school_id";

    public final static String FIELD_HOURVALUE = "hour_value";

    public final static String FIELD_YEARVALUE = "year_value";

    public final static String FIELD_MONTHVALUE = "month_value";

    public final static String FIELD_DAYVALUE = "day_value";

    /** 用来表示 当前时间的小时 便于根据小时 天 月 年 等各个维度做统计分析 **/
    @Field(FIELD_HOURVALUE)
    private Integer hourValue;

    /**
     * Year, month, day and hour are stored as separate integers, so queries and groups can match
     * on any one of them.
     */
    @Field(FIELD_YEARVALUE)
    private Integer yearValue;

    @Field(FIELD_MONTHVALUE)
    private Integer monthValue;

    @Field(FIELD_DAYVALUE)
    private Integer dayValue;

    /** 所在学校Code 若null 代表所有 **/
    @Field(FIELD_SCHOOLID)
    private Long schoolId;

    /** 所在区县Code 若null 代表所有 **/
    @Field(FIELD_AREACODE)
    private String areaCode;

    /** 所在地市Code 若null 代表所有 **/
    @Field(FIELD_CITYCODE)
    private String cityCode;

    /** 所在省Code 若null代表所有省 **/
    @Field(FIELD_PROVINCECODE)
    private String provinceCode;
}
