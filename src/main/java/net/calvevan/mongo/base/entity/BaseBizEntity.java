package net.calvevan.mongo.base.entity;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.mongodb.core.mapping.Field;

/**
 * A business record: BaseEntity's location and time values, with the class, term and grade that
 * BaseBizEntityUtil fills.
 */
@Setter
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class BaseBizEntity extends BaseEntity {

    public final static String FIELD_CLASSID = "class_id";

    public final static String FIELD_TERMID = "term_id";

    public final static String FIELD_GRADEID = "grade_id";

    public final static String FIELD_CREATETIME = "create_time";

    @Field(FIELD_CLASSID)
    private Long classId;

    @Field(FIELD_TERMID)
    private Long termId;

    /** The grade at createTime, from BaseBizEntityUtil.updateGradeClass **/
    @Field(FIELD_GRADEID)
    private Long gradeId;

    @Field(FIELD_CREATETIME)
    private Date createTime;
}
