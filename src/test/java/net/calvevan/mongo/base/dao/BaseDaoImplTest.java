/*
 * Runs BaseDaoImpl's queries against a real, in-process Mongo server through the Example Spring
 * configuration. One context, built once in start, is shared by every test through the static DAO
 * fields. Each test begins with an empty example_record collection, saves its own records and
 * asserts on the results. The record fixtures mostly come from saveFour, and their exact users,
 * schools and classes drive every expected list and count. BareRecord, which has no compound index
 * and names no date field, is used only to check the error paths.
 */
package net.calvevan.mongo.base.dao;

import com.we.base.common.dto.GroupCountBaseDto;
import com.we.base.common.enums.date.DateRangeEnum;
import com.we.base.common.param.DateRangeParam;
import com.we.core.db.page.Page;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import net.calvevan.mongo.base.example.Example;
import net.calvevan.mongo.base.example.Example.SchoolCount;
import net.calvevan.mongo.base.example.ExampleRecord;
import net.calvevan.mongo.base.example.ExampleRecordDao;
import net.calvevan.mongo.base.service.IDateFieldService;
import net.calvevan.mongo.base.util.CriteriaUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Field;
import org.springframework.data.mongodb.core.aggregation.Fields;
import org.springframework.data.mongodb.core.query.Query;

import static net.calvevan.mongo.base.example.Example.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/**
 * The DAO jobs through the example's Spring wiring, on mongo-java-server.
 */
public class BaseDaoImplTest {

    /** An entity with no union unique index that names no date field. */
    public static class BareRecord implements IDateFieldService {
        @Id
        public String id;

        /**
         * Names no date field, so queryByExampleAndDateRange expects findList on this entity to
         * fail with an IllegalStateException.
         */
        @Override
        public String returnDateFieldName() {
            return "";
        }
    }

    /**
     * Registered in start as a bean next to Example, so it gets the same MongoTemplate as
     * ExampleRecordDao.
     */
    public static class BareRecordDao extends BaseDaoImpl<BareRecord> {
        @Override
        protected Class<BareRecord> getEntityClass() {
            return BareRecord.class;
        }
    }

    /**
     * Adds classId to the school key, so a two-field grouping maps both keys and the count into
     * one row.
     */
    @Getter
    @Setter
    public static class SchoolClassCount extends SchoolCount {
        private Long classId;
    }

    /** A group count by the stored school key, for grouping by collection name. */
    @Getter
    @Setter
    public static class SchoolKeyCount extends GroupCountBaseDto {
        @org.springframework.data.mongodb.core.mapping.Field(ExampleRecord.FIELD_SCHOOLID)
        private Long schoolId;
    }

    private static AnnotationConfigApplicationContext context;
    private static ExampleRecordDao dao;
    private static BareRecordDao bareDao;

    @BeforeClass
    public static void start() {
        // Passing BareRecordDao as a component class registers it as a bean without any @Bean
        // method for it.
        context = new AnnotationConfigApplicationContext(Example.class, BareRecordDao.class);
        dao = context.getBean(ExampleRecordDao.class);
        bareDao = context.getBean(BareRecordDao.class);
    }

    @AfterClass
    public static void stop() {
        // Closing the context runs the destroy methods declared in Example, closing the client and
        // shutting the server down.
        context.close();
    }

    @Before
    public void clear() {
        // Counts and orders asserted below assume the collection starts empty, so records saved by
        // one test must not reach the next.
        context.getBean(MongoTemplate.class).remove(new Query(), ExampleRecord.class);
    }

    /**
     * A DAY range with forwardMark true asks for today, which holds the todayNoon create time of
     * every record made by Example.record.
     */
    private static DateRangeParam today() {
        DateRangeParam param = new DateRangeParam();
        param.setDateRangeType(DateRangeEnum.DAY.intKey());
        param.setForwardMark(true);
        return param;
    }

    private static ExampleRecord classRecord(long schoolId, long userId, long classId) {
        ExampleRecord record = record(schoolId, userId);
        record.setClassId(classId);
        return record;
    }

    /** Three records of today (school 1: users 10, 11; school 2: user 20) and one of 1970. */
    private static void saveFour() {
        // Users 10 and 11 go to school 1 class 100, and user 20 goes to school 2 class 200.
        dao.batchSave(Arrays.asList(classRecord(1, 10, 100), classRecord(1, 11, 100), classRecord(2, 20, 200)));
        // User 21 is in school 2 class 201, created at epoch time 0, so any range of today or this
        // year leaves it out: date-ranged counts see 3 of the 4 records.
        ExampleRecord old = classRecord(2, 21, 201);
        old.setCreateTime(new Date(0));
        dao.save(old);
    }

    private static List<Long> userIds(List<ExampleRecord> records) {
        return records.stream().map(ExampleRecord::getUserId).collect(Collectors.toList());
    }

    @Test
    public void saveAndFindById() {
        saveFour();
        assertEquals(4, dao.findAll().size());
        // Props are named by the Java property, userId, not by the stored key user_id.
        String id = dao.findByProp("userId", 11L).get(0).getId();
        assertEquals(Long.valueOf(11), dao.find(id).getUserId());
    }

    @Test
    public void updateByIdSetsOnlyNonNullProperties() {
        dao.save(classRecord(1, 10, 100));
        ExampleRecord change = new ExampleRecord();
        change.setId(dao.findAll().get(0).getId());
        change.setClassId(101L);
        // The change carries only id and classId. The asserts that follow show that its null
        // userId, schoolId and createTime do not overwrite the stored values.
        dao.updateById(change);

        ExampleRecord stored = dao.find(change.getId());
        assertEquals(Long.valueOf(101), stored.getClassId());
        assertEquals(Long.valueOf(10), stored.getUserId());
        assertEquals(Long.valueOf(1), stored.getSchoolId());
    }

    @Test
    public void upsertMatchesOnUnionUniqueIndex() {
        dao.save(classRecord(1, 10, 100));
        // The first record matches the stored one on the school_user index keys (1, 10) and only
        // its classId changes to 101. The second record, (2, 20), matches nothing and is inserted,
        // leaving 2 records.
        dao.batchUpset(Arrays.asList(classRecord(1, 10, 101), classRecord(2, 20, 200)));

        assertEquals(2, dao.findAll().size());
        assertEquals(Long.valueOf(101), dao.uniqueByProps(new String[]{"schoolId", "userId"}, new Object[]{1L, 10L}).getClassId());
        assertEquals(Long.valueOf(200), dao.uniqueByProp("userId", 20L).getClassId());
        // BareRecord declares no union unique index, so there are no keys to match on.
        assertThrows(IllegalArgumentException.class, () -> bareDao.upsertByUnionUniqueIdx(new BareRecord()));
    }

    @Test
    public void deleteByIds() {
        saveFour();
        List<ExampleRecord> school1 = dao.findByProp("schoolId", 1L);
        // Both ids of school 1 are passed as varargs, leaving users 20 and 21, which are listed by
        // ascending userId.
        dao.delete(school1.get(0).getId(), school1.get(1).getId());
        assertEquals(Arrays.asList(20L, 21L), userIds(dao.findAll("userId")));
    }

    @Test
    public void findAllAndByPropsInOrder() {
        saveFour();
        // A sort is "property [desc]". Without desc it is ascending.
        assertEquals(Arrays.asList(21L, 20L, 11L, 10L), userIds(dao.findAll("userId desc")));
        assertEquals(Arrays.asList(11L, 10L), userIds(dao.findByProp("schoolId", 1L, "userId desc")));
        // Comma-separated sort keys apply in turn: school 2 has class 201 (user 21) and class 200
        // (user 20), so classId desc gives 21, 20.
        assertEquals(Arrays.asList(21L, 20L), userIds(dao.findByProps(new String[]{"schoolId"}, new Object[]{2L}, "classId desc,userId")));
        assertEquals(1, dao.findByProps(new String[]{"schoolId", "classId"}, new Object[]{2L, 200L}).size());
        // No match gives null rather than an exception.
        assertNull(dao.uniqueByProp("userId", 99L));
        // Three tokens in one sort key cannot be parsed and end in a RuntimeException with the
        // message asserted.
        RuntimeException e = assertThrows(RuntimeException.class, () -> dao.findAll("userId desc now"));
        assertEquals("排序字段参数解析出错", e.getMessage());
    }

    @Test
    public void pageAndCountByProps() {
        saveFour();
        // The ascending order is 10, 11, 20, 21. With pages of 3, page 2 holds only user 21, while
        // totalCount still counts all 4.
        Page<ExampleRecord> all = dao.pageAll(2, 3, "userId");
        assertEquals(4, all.getTotalCount());
        assertEquals(Arrays.asList(21L), userIds(all.getList()));
        assertEquals(4, dao.pageAll(1, 10).getList().size());

        // School 1 sorted desc is 11, 10, so page 1 of size 1 is [11], and the total is 2.
        Page<ExampleRecord> school1 = dao.pageByProp(1, 1, "schoolId", 1L, "userId desc");
        assertEquals(2, school1.getTotalCount());
        assertEquals(Arrays.asList(11L), userIds(school1.getList()));
        assertEquals(2, dao.pageByProp(1, 5, "schoolId", 2L).getList().size());
        assertEquals(1, dao.pageByProps(1, 5, new String[]{"schoolId", "userId"}, new Object[]{2L, 21L}).getTotalCount());
        // School 2 sorted desc is 21, 20, so page 2 of size 1 is [20].
        assertEquals(Arrays.asList(20L), userIds(dao.pageByProps(2, 1, new String[]{"schoolId"}, new Object[]{2L}, "userId desc").getList()));
        // Class 100 holds users 10 and 11.
        assertEquals(2, dao.countByCondition(new String[]{"classId"}, new Object[]{100L}));
    }

    @Test
    public void queryByExample() {
        saveFour();
        // Only schoolId is set, so the null properties add no condition and no date range applies:
        // the 1970 record counts.
        ExampleRecord school2 = new ExampleRecord();
        school2.setSchoolId(2L);
        assertEquals(2, dao.countByCondition(school2));
        // createQuery(bean) sorts by _id first: the last saved comes first
        assertEquals(Arrays.asList(21L, 20L), userIds(dao.findList(school2)));
        // In the order 21, 20, page 2 of size 1 is [20], and pageCount is 2 / 1 = 2.
        Page<ExampleRecord> page = dao.pageList(2, 1, school2);
        assertEquals(2, page.getTotalCount());
        assertEquals(2, page.getPageCount());
        assertEquals(Arrays.asList(20L), userIds(page.getList()));
    }

    @Test
    public void queryByExampleAndDateRange() {
        saveFour();
        ExampleRecord school2 = new ExampleRecord();
        school2.setSchoolId(2L);
        // The date field comes from returnDateFieldName (create_time), so user 21 from 1970 drops
        // out.
        assertEquals(Arrays.asList(20L), userIds(dao.findList(school2, today())));
        assertEquals(3, dao.countByConditionParam(today()));
        // There are 3 records of today. With pages of 2, pageCount is 2 (3 / 2 rounded up) and
        // page 1 is full.
        Page<ExampleRecord> page = dao.pageList(1, 2, today());
        assertEquals(3, page.getTotalCount());
        assertEquals(2, page.getPageCount());
        assertEquals(2, page.getList().size());
        // This overload names the date field itself instead of asking the entity for it.
        assertEquals(1, dao.countByCondition(school2, ExampleRecord.FIELD_CREATETIME, today()));
        assertEquals(Arrays.asList(20L), userIds(dao.pageList(1, 5, school2, ExampleRecord.FIELD_CREATETIME, today()).getList()));

        IllegalStateException e = assertThrows(IllegalStateException.class, () -> bareDao.findList(new BareRecord()));
        assertEquals("请指定日期查询字段", e.getMessage());
    }

    @Test
    public void groupByEntityFields() {
        saveFour();
        // Of today's records, school 1 has users 10 and 11 and school 2 has only user 20, giving
        // counts 2 and 1 in the order asserted.
        List<SchoolCount> bySchool = dao.groupQueryByEntityFields(today(), new Field[]{Fields.field("schoolId")}, SchoolCount.class);
        assertEquals(Arrays.asList("2:1", "1:2"), bySchool.stream().map(c -> c.getSchoolId() + ":" + c.getCountNumber()).collect(Collectors.toList()));

        Field[] schoolClass = {Fields.field("schoolId"), Fields.field("classId")};
        List<SchoolClassCount> bySchoolClass = dao.groupQueryByEntityFields(today(), schoolClass, SchoolClassCount.class);
        assertEquals(Arrays.asList("2/200:1", "1/100:2"), bySchoolClass.stream()
                .map(c -> c.getSchoolId() + "/" + c.getClassId() + ":" + c.getCountNumber()).collect(Collectors.toList()));

        // The Page is passed in with currentPage and pageSize set. The call fills its totals and
        // list in place.
        Page<SchoolClassCount> page = new Page<>();
        page.setCurrentPage(1);
        page.setPageSize(1);
        dao.groupPageQueryByEntityFields(page, today(), schoolClass, SchoolClassCount.class);
        // The two groups of today are 1/100 and 2/200. With a page size of 1 that makes 2 pages,
        // and page 1 holds group 1/100 with its 2 records.
        assertEquals(2, page.getTotalCount());
        assertEquals(2, page.getPageCount());
        assertEquals(Long.valueOf(100), page.getList().get(0).getClassId());
        assertEquals(2, page.getList().get(0).getCountNumber());

        // An empty field array has nothing to group by and is rejected by both the plain and the
        // paged grouping.
        assertThrows(IllegalArgumentException.class, () -> dao.groupQueryByEntityFields(today(), new Field[0], SchoolCount.class));
        assertThrows(IllegalArgumentException.class, () -> dao.groupPageQueryByEntityFields(page, today(), new Field[0], SchoolClassCount.class));
    }

    @Test
    public void groupByCollectionNameAndCriteria() {
        saveFour();
        // This grouping names the collection and stored keys directly, so the key is school_id,
        // which SchoolKeyCount maps back through its @Field.
        Field[] school = {Fields.field(ExampleRecord.FIELD_SCHOOLID)};
        List<SchoolKeyCount> bySchool = dao.groupQueryByFields("example_record",
                CriteriaUtil.getCriteriaByEnum(ExampleRecord.FIELD_CREATETIME, DateRangeEnum.DAY), school, SchoolKeyCount.class);
        assertEquals(Arrays.asList("2:1", "1:2"), bySchool.stream().map(c -> c.getSchoolId() + ":" + c.getCountNumber()).collect(Collectors.toList()));

        Page<SchoolClassCount> page = new Page<>();
        page.setCurrentPage(2);
        page.setPageSize(1);
        // Each field aliases a stored key to the result property name, so rows land in
        // SchoolClassCount's schoolId and classId.
        Field[] schoolClass = {Fields.field("schoolId", ExampleRecord.FIELD_SCHOOLID), Fields.field("classId", ExampleRecord.FIELD_CLASSID)};
        // The YEAR range keeps this year's 3 records, which form groups 1/100 and 2/200. Page 2 of
        // size 1 is the second group, whose count is 1.
        dao.groupPageQueryByFields(page, "example_record",
                CriteriaUtil.getCriteriaByEnum(ExampleRecord.FIELD_CREATETIME, DateRangeEnum.YEAR), schoolClass, SchoolClassCount.class);
        assertEquals(2, page.getTotalCount());
        assertEquals("2/200:1", page.getList().get(0).getSchoolId() + "/" + page.getList().get(0).getClassId() + ":" + page.getList().get(0).getCountNumber());
    }
}
