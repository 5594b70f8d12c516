/*
 * Entity stored in example_record, whose unique compound index on school_id and user_id gives the
 * keys that union-unique upserts match on (read back as schoolId and userId). returnDateFieldName
 * points date-ranged queries at the inherited create_time field. Records are identified by a
 * String _id.
 */
package net.calvevan.mongo.base.example;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.calvevan.mongo.base.entity.BaseBizEntity;
import net.calvevan.mongo.base.service.IDateFieldService;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * A caller's entity: one record per school and user, dated by its create time.
 */
@Setter
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Document(collection = "example_record")
@CompoundIndexes({@CompoundIndex(name = "school_user", def = "{'school_id': 1, 'user_id': 1}", unique = true)})
public class ExampleRecord extends BaseBizEntity implements IDateFieldService {

    public final static String FIELD_USERID = "user_id";

    @Id
    private String id;

    @Field(FIELD_USERID)
    private Long userId;

    // Date-ranged queries that take no field name filter and sort on the key returned here.
    @Override
    public String returnDateFieldName() {
        return FIELD_CREATETIME;
    }
}
