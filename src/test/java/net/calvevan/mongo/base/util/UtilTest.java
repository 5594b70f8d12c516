/*
 * Calls the query, criteria, entity-building, entity-class and business-entity utilities directly,
 * with no server. The tests inspect the DBObjects behind the built Query and Criteria objects and
 * the fields that get filled. Records and the noon time come from Example, so ranges of today are
 * checked against the date those records carry.
 */
package net.calvevan.mongo.base.util;

import com.mongodb.DBObject;
import com.we.base.classes.dto.ClassDto;
import com.we.base.common.enums.date.DateRangeEnum;
import com.we.base.common.enums.resource.ScopeRangeEnum;
import com.we.base.common.param.DateRangeParam;
import com.we.base.common.param.ScopeDateRangeParam;
import com.we.biz.user.dto.SchoolInfoDto;

import java.lang.reflect.Member;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import net.calvevan.mongo.base.entity.BaseBizEntity;
import net.calvevan.mongo.base.example.Example;
import net.calvevan.mongo.base.example.ExampleRecord;

import org.junit.Test;
import org.springframework.data.mongodb.core.mapping.Field;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class UtilTest {

    /**
     * Both fields are non-null, so createQuery turns each into a condition. Only deleteMark has a
     * stored name different from its property.
     */
    static class Marked {
        @Field("delete_mark")
        private Boolean deleteMark = true;
        private String name = "a";
    }

    private static DateRangeParam day(boolean forward) {
        DateRangeParam param = new DateRangeParam();
        param.setDateRangeType(DateRangeEnum.DAY.intKey());
        param.setForwardMark(forward);
        return param;
    }

    /** Whether the criteria's range on create_time holds today at noon. */
    private static boolean holdsTodayNoon(Criteria criteria) {
        // The range sits under the create_time key as a DBObject with $gte and $lte bounds.
        DBObject range = (DBObject) criteria.getCriteriaObject().get(BaseBizEntity.FIELD_CREATETIME);
        Date noon = Example.todayNoon();
        // Both bounds are inclusive: noon counts if it is not before the start and not after the
        // end.
        return !noon.before((Date) range.get("$gte")) && !noon.after((Date) range.get("$lte"));
    }

    private static List<String> names(List<? extends Member> members) {
        return members.stream().map(Member::getName).collect(Collectors.toList());
    }

    @Test
    public void queryUtilCreatesQueries() {
        Query query = QueryUtil.createQuery(new Marked());
        // The query on delete_mark is the $in of the three values asserted, not the true the field
        // holds.
        assertEquals(Arrays.asList("0", 0, false), ((DBObject) query.getQueryObject().get("delete_mark")).get("$in"));
        assertEquals("a", query.getQueryObject().get("name"));
        // With no date field, the sort falls back to _id descending.
        assertEquals(-1, query.getSortObject().get("_id"));

        // Given a date field, the query sorts on that field descending and puts a range on it.
        Query dated = QueryUtil.createQuery(new ExampleRecord(), BaseBizEntity.FIELD_CREATETIME, day(true));
        assertEquals(-1, dated.getSortObject().get(BaseBizEntity.FIELD_CREATETIME));
        assertTrue(dated.getQueryObject().containsField(BaseBizEntity.FIELD_CREATETIME));

        // Fields are listed from the subclass up: userId from ExampleRecord comes before
        // createTime from BaseBizEntity, which comes before schoolId from further up.
        List<String> fields = names(QueryUtil.getAllFields(ExampleRecord.class));
        assertTrue(fields.indexOf("userId") < fields.indexOf("createTime"));
        assertTrue(fields.indexOf("createTime") < fields.indexOf("schoolId"));
        assertTrue(names(QueryUtil.getAllMethods(ExampleRecord.class)).containsAll(Arrays.asList("getUserId", "getSchoolId")));
    }

    @Test
    public void criteriaUtilBuildsConditions() {
        ExampleRecord record = Example.record(1, 10);
        DBObject conditions = CriteriaUtil.buildCriteria(record).getCriteriaObject();
        // Only the non-null properties become conditions, keyed by their stored names.
        // Example.record sets schoolId, userId and createTime.
        assertEquals(new HashSet<>(Arrays.asList("user_id", "create_time", "school_id")), conditions.keySet());
        assertEquals(10L, conditions.get("user_id"));
        // With every property null the result is null, not an empty criteria.
        assertNull(CriteriaUtil.buildCriteria(new ExampleRecord()));

        // Any key can carry the range. The entity's own properties are still matched, as school_id
        // shows.
        DBObject dated = CriteriaUtil.buildCriteriaByDateRangeParam(Example.record(1, 10), "day_start", day(true)).getCriteriaObject();
        assertEquals(1L, dated.get("school_id"));
        assertTrue(dated.containsField("day_start"));
        assertTrue(holdsTodayNoon(CriteriaUtil.buildCriteriaByDateRangeParam(new ExampleRecord(), BaseBizEntity.FIELD_CREATETIME, day(true))));
        assertTrue(holdsTodayNoon(CriteriaUtil.getCriteriaByEnum(BaseBizEntity.FIELD_CREATETIME, DateRangeEnum.WEEK)));
        assertTrue(holdsTodayNoon(CriteriaUtil.getCriteria(BaseBizEntity.FIELD_CREATETIME, day(true))));
        // not forward: the day before
        assertFalse(holdsTodayNoon(CriteriaUtil.getCriteria(BaseBizEntity.FIELD_CREATETIME, day(false))));
    }

    @Test
    public void entityBuildUtilFillsTheScope() {
        ScopeDateRangeParam param = new ScopeDateRangeParam();
        // SCHOOL puts the scope id into schoolId, parsed from "7" to the Long 7.
        param.setScopeType(ScopeRangeEnum.SCHOOL.intKey());
        param.setScopeId("7");
        assertEquals(Long.valueOf(7), EntityBuildUtil.buildEntityWithScope(param, ExampleRecord.class).getSchoolId());

        // CITY keeps the id as the string cityCode and leaves schoolId null.
        param.setScopeType(ScopeRangeEnum.CITY.intKey());
        ExampleRecord city = EntityBuildUtil.buildEntityWithScope(param, ExampleRecord.class);
        assertEquals("7", city.getCityCode());
        assertNull(city.getSchoolId());

        // With no scope type nothing is filled, so the entity equals a fresh one under Lombok's
        // equals.
        param.setScopeType(null);
        assertEquals(new ExampleRecord(), EntityBuildUtil.buildEntityWithScope(param, ExampleRecord.class));
    }

    @Test
    public void entityClassUtilReadsTheUnionUniqueIndex() {
        // The index def's keys school_id and user_id come back as camel-case property names.
        assertEquals(new HashSet<>(Arrays.asList("schoolId", "userId")), new HashSet<>(EntityClassUtil.getUnionUniqueIdxKeys(ExampleRecord.class)));
        // A class without a compound index gives an empty list, not null.
        assertTrue(EntityClassUtil.getUnionUniqueIdxKeys(BaseBizEntity.class).isEmpty());
        assertEquals("userId", EntityClassUtil.underlineToCamel("USER_ID"));
    }

    @Test
    public void baseBizEntityUtilUpdatesTheRecord() {
        ClassDto classDto = new ClassDto();
        classDto.setId(3L);
        classDto.setTermId(2024L);
        classDto.setGrades(1);
        BaseBizEntity entity = new BaseBizEntity();
        // The grade is computed from the record's create time, so a null createTime is refused
        // before any field is set.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> BaseBizEntityUtil.updateGradeClass(entity, classDto));
        assertEquals("找不到记录的创建时间", e.getMessage());

        // school year 2025: one year after the class was in grade 1
        entity.setCreateTime(new GregorianCalendar(2026, Calendar.MARCH, 5, 14, 30).getTime());
        // id 3 and termId 2024 are copied as classId and termId. The grade is 1 + 2025 − 2024 = 2,
        // because March falls before the 1 September start of school year 2026.
        BaseBizEntityUtil.updateGradeClass(entity, classDto);
        assertEquals(Arrays.asList(3L, 2024L, 2L), Arrays.asList(entity.getClassId(), entity.getTermId(), entity.getGradeId()));
        // With no ClassDto the grade is left at 2, even though a new date is given.
        BaseBizEntityUtil.updateGradeClass(entity, null, new Date());
        assertEquals(Long.valueOf(2), entity.getGradeId());

        SchoolInfoDto school = new SchoolInfoDto();
        school.setId(9L);
        school.setProvinceCode("p");
        school.setCityCode("c");
        school.setAreaCode("a");
        // The school's id goes to schoolId and the three region codes are copied unchanged.
        BaseBizEntityUtil.updateSchoolInfo(entity, school);
        assertEquals(Arrays.asList(9L, "p", "c", "a"), Arrays.asList(entity.getSchoolId(), entity.getProvinceCode(), entity.getCityCode(), entity.getAreaCode()));

        BaseBizEntityUtil.updateDateValues(entity.getCreateTime(), entity);
        // The month is 3 for March, one more than Calendar.MARCH, and the hour is on the 24-hour
        // clock.
        assertEquals(Arrays.asList(2026, 3, 5, 14), Arrays.asList(entity.getYearValue(), entity.getMonthValue(), entity.getDayValue(), entity.getHourValue()));
    }
}
