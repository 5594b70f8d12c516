/*
 * Provides a generic MongoDB data-access base for one entity type, which a subclass fixes by
 * returning it from getEntityClass; every read, write, count and aggregation goes through the
 * injected MongoTemplate with that class. Property name and value arrays plus a comma-separated
 * order string become a Query through createQuery and parseOrder, which the find, count and page
 * methods share. Entity-driven lookups instead build filters through QueryUtil or CriteriaUtil and
 * sort newest first on the date field the entity names via returnDateFieldName. Paged methods
 * count matches first, then rerun the same filter with skip and limit; grouped methods run a
 * match-group-sort pipeline, with a separate counting pipeline for paging.
 */
package net.calvevan.mongo.base.dao;

import com.mongodb.WriteResult;
import com.we.base.common.dto.GroupCountBaseDto;
import com.we.base.common.param.DateRangeParam;
import com.we.base.utils.bean.BeanTransferUtil;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.Util;
import com.we.core.db.page.Page;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.calvevan.mongo.base.dto.CountDto;
import net.calvevan.mongo.base.service.IDateFieldService;
import net.calvevan.mongo.base.util.CriteriaUtil;
import net.calvevan.mongo.base.util.EntityClassUtil;
import net.calvevan.mongo.base.util.QueryUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.data.annotation.Id;
import org.springframework.data.domain.Sort;
import org.springframework.data.domain.Sort.Direction;
import org.springframework.data.domain.Sort.Order;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationOperation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.aggregation.Fields;
import org.springframework.data.mongodb.core.aggregation.GroupOperation;
import org.springframework.data.mongodb.core.aggregation.LimitOperation;
import org.springframework.data.mongodb.core.aggregation.MatchOperation;
import org.springframework.data.mongodb.core.aggregation.SkipOperation;
import org.springframework.data.mongodb.core.aggregation.SortOperation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

import static org.springframework.data.domain.Sort.Direction.DESC;

/**
 * dao层基类，实现增删改查的通用实现
 */
public abstract class BaseDaoImpl<T extends IDateFieldService> implements IBaseDao<T> {

    /**
     * Logs under BaseDaoImpl's name rather than the subclass's, so output from every subclass
     * shares one logger category.
     */
    private Logger logger = LoggerFactory.getLogger(BaseDaoImpl.class);

    /**
     * Injected by Spring and used by every data method here; it is protected so subclasses can
     * issue their own queries against the same template.
     */
    @Autowired
    protected MongoTemplate mgt;

    /**
     * Supplies the class that picks the collection and the mapping target for queries, updates and
     * typed aggregations; it is called anew on each operation rather than cached.
     */
    protected abstract Class<T> getEntityClass();

    @Override
    public void save(T entity) {
        // save replaces the stored document with the same id as a whole, or inserts when none
        // exists, so null properties overwrite stored values, unlike updateById.
        mgt.save(entity);
    }

    @Override
    public void batchSave(List<T> list) {
        // Entities are saved one at a time, so a failure part way leaves those before it saved; a
        // null or empty list does nothing.
        if (!Util.isEmpty(list)) {
            for (T entity : list) {
                mgt.save(entity);
            }
        }
    }

    @Override
    public void updateById(Object entity) {
        Map<String, Object> map = null;
        // A parse failure is printed and ends in a business exception, so nothing is updated.
        try {
            map = parseEntity(entity, getEntityClass());
        } catch (Exception e) {
            e.printStackTrace();
            throw ExceptionUtil.bEx("解析实体失败");
        }

        // Only non-null properties go into the $set, so a field cannot be cleared to null here;
        // the "_id" entry from parseEntity becomes the filter instead of being set. If the class
        // has no @Id field, idValue stays null and the filter matches documents whose _id is null.
        String idName = "_id";
        Object idValue = null;

        Update update = new Update();
        if (!Util.isEmpty(map)) {
            for (String key : map.keySet()) {
                if (idName.equals(key)) {
                    idValue = map.get(key);
                } else {
                    if (null != map.get(key)) {
                        update.set(key, map.get(key));
                    }
                }
            }
        }
        // updateFirst changes at most one document; the logged write count n of 0 shows that no
        // document had that id.
        WriteResult writeResult = mgt.updateFirst(
                new Query().addCriteria(Criteria.where(idName).is(idValue)),
                update,
                getEntityClass()
        );

        logger.info(" when {} = {} ,updateRows = {},{} ", idName, idValue, writeResult.getN(), update.toString());
    }

    @Override
    public void upsertByUnionUniqueIdx(T entity) {
        Query query = new Query();
        Update update = new Update();

        List<String> uniqueKeys = EntityClassUtil.getUnionUniqueIdxKeys(getEntityClass());
        // Without a union unique index there is no filter to upsert on, so the entity is rejected
        // with a parameter exception before anything is written.
        if (Util.isEmpty(uniqueKeys)) {
            throw ExceptionUtil.pEx("当前实体没有联合唯一索引");
        } else {
            // Each property in the unique index becomes an equality condition, null values
            // included, and every other non-null property is set. Example: keys [userId, day] with
            // userId=5, day=d, total=3, note=null give filter userId=5 and day=d and set only
            // total. When nothing matches, MongoDB inserts a document built from the filter fields
            // plus the set fields.
            Map<String, Object> map = BeanMap.create(entity);
            Set<String> keySet = map.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (uniqueKeys.contains(key)) {
                    //如果是唯一索引的key,设置查询条件
                    query.addCriteria(Criteria.where(key).is(map.get(key)));
                } else {
                    if (null != map.get(key)) {
                        //其他非空key,设置upsert文档
                        update.set(key, map.get(key));
                    }
                }
            }
        }
        mgt.upsert(query, update, getEntityClass());
    }

    @Override
    public void batchUpset(List<T> list) {
        // Upserts run one per entity, each with its own query; a null or empty list does nothing.
        if (!Util.isEmpty(list)) {
            for (T entity : list) {
                upsertByUnionUniqueIdx(entity);
            }
        }
    }

    @Override
    public void delete(Serializable... ids) {
        // Each id is loaded first and the loaded document then removed, so every id costs two
        // round trips.
        if (!Util.isEmpty(ids)) {
            for (Serializable id : ids) {
                mgt.remove(mgt.findById(id, getEntityClass()));
            }
        }
    }

    @Override
    public T find(Serializable id) {
        return mgt.findById(id, getEntityClass());
    }

    @Override
    public List<T> findAll() {
        return mgt.findAll(getEntityClass());
    }

    @Override
    public List<T> findAll(String order) {
        // A null or empty order string yields no orders, and the unsorted findAll is used instead.
        List<Order> orderList = parseOrder(order);
        if (Util.isEmpty(orderList)) {
            return findAll();
        } else {
            return mgt.find(new Query().with(new Sort(orderList)), getEntityClass());
        }
    }

    @Override
    public List<T> findByProp(String propName, Object propValue) {
        // A null order makes parseOrder return null, so no sort is applied.
        return findByProp(propName, propValue, null);
    }

    @Override
    public List<T> findByProp(String propName, Object propValue, String order) {
        Query query = new Query();
        query.addCriteria(Criteria.where(propName).is(propValue));
        List<Order> orderList = parseOrder(order);
        if (!Util.isEmpty(orderList)) {
            query.with(new Sort(orderList));
        }
        return mgt.find(query, getEntityClass());
    }

    @Override
    public List<T> findByProps(String[] propName, Object[] propValue) {
        return findByProps(propName, propValue, null);
    }

    @Override
    public List<T> findByProps(String[] propName, Object[] propValue, String order) {
        Query query = createQuery(propName, propValue, order);
        return mgt.find(query, getEntityClass());
    }

    @Override
    public T uniqueByProp(String propName, Object propValue) {
        // findOne returns the first matching document, or null when none matches; further matches
        // are not reported.
        return mgt.findOne(new Query(Criteria.where(propName).is(propValue)), getEntityClass());
    }

    @Override
    public T uniqueByProps(String[] propName, Object[] propValue) {
        // All name and value pairs are combined as equality conditions, so every one must match.
        Query query = createQuery(propName, propValue, null);
        return mgt.findOne(query, getEntityClass());
    }

    @Override
    public Page<T> pageAll(int currentPage, int pageSize) {
        return pageAll(currentPage, pageSize, null);
    }

    @Override
    public Page<T> pageAll(int currentPage, int pageSize, String order) {
        return pageByProp(currentPage, pageSize, null, null, order);
    }

    @Override
    public Page<T> pageByProp(int currentPage, int pageSize, String param, Object value) {
        return pageByProp(currentPage, pageSize, param, value, null);
    }

    @Override
    public Page<T> pageByProp(int currentPage, int pageSize, String param, Object value, String order) {
        String params[] = null;
        Object values[] = null;
        // An empty property name leaves both arrays null, so createQuery adds no criteria and
        // every document is paged; pageAll relies on this.
        if (!Util.isEmpty(param)) {
            params = new String[]{param};
            values = new Object[]{value};
        }
        return pageByProps(currentPage, pageSize, params, values, order);
    }

    @Override
    public Page<T> pageByProps(int currentPage, int pageSize, String[] params, Object[] values) {
        return pageByProps(currentPage, pageSize, params, values, null);
    }

    @Override
    public Page<T> pageByProps(int currentPage, int pageSize, String[] params, Object[] values, String order) {
        Page<T> page = new Page<T>();
        page.setCurrentPage(currentPage);
        page.setPageSize(pageSize);
        // The total uses the same filter without skip and limit, so it covers every match, not
        // just this page; no page count is set here, unlike pageList.
        int count = countByCondition(params, values);
        page.setTotalCount(count);
        Query query = createQuery(params, values, order);
        // Pages are 1-based: page 3 of size 10 skips 20 documents and returns up to the next 10.
        query.skip((currentPage - 1) * pageSize);
        query.limit(page.getPageSize());
        page.setList(mgt.find(query, getEntityClass()));
        return page;
    }

    @Override
    public int countByCondition(String[] params, Object[] values) {
        Query query = createQuery(params, values, null);
        Long count = mgt.count(query, getEntityClass());
        // intValue keeps only the low 32 bits, so counts above Integer.MAX_VALUE do not fit the
        // int result.
        return count.intValue();
    }

    protected Query createQuery(String[] params, Object[] values, String order) {
        Query query = new Query();
        // Criteria are added only when both arrays are non-empty; they are paired by index over
        // the length of params, each an equality test joined to the others by and.
        if (!Util.isEmpty(params)) {
            if (!Util.isEmpty(values)) {
                for (int i = 0; i < params.length; i++) {
                    query.addCriteria(Criteria.where(params[i]).is(values[i]));
                }
            }
        }
        List<Order> orderList = parseOrder(order);
        if (!Util.isEmpty(orderList)) {
            query.with(new Sort(orderList));
        }
        return query;
    }

    /**
     * Parses a comma-separated list of "field" or "field direction" items: "name desc,age" gives
     * name descending then age ascending, and any direction other than desc, ignoring case, is
     * ascending. An item with more than two space-separated parts, such as "a b c", throws. A null
     * or empty string returns null rather than an empty list, which callers test with
     * Util.isEmpty.
     */
    protected List<Order> parseOrder(String order) {
        List<Order> list = null;
        if (!Util.isEmpty(order)) {
            list = new ArrayList<>();
            String fields[] = order.split(",");
            Order o = null;
            String[] item = null;
            for (int i = 0; i < fields.length; i++) {
                // Empty items, as in "name,,age", are skipped.
                if (!Util.isEmpty(fields[i])) {
                    item = fields[i].split(" ");
                    if (item.length == 1) {
                        o = new Order(Direction.ASC, item[0]);
                    } else if (item.length == 2) {
                        o = new Order("desc".equalsIgnoreCase(item[1]) ? Direction.DESC : Direction.ASC, item[0]);
                    } else {
                        throw new RuntimeException("排序字段参数解析出错");
                    }
                    list.add(o);
                }
            }
        }
        return list;
    }

    /**
     * 解析实体类
     */
    @SuppressWarnings("rawtypes")
    protected Map<String, Object> parseEntity(Object t, Class classz) throws Exception {

        // Builds a map keyed by property name from the public getters of the class, with the @Id
        // field's value under "_id"; fields and methods come from QueryUtil and values are read
        // from t.
        Map<String, Object> map = new HashMap<String, Object>();
        String idName = "";
        //获得Class定义中声明的所有字段
        List<Field> declaredFields = QueryUtil.getAllFields(classz);
        for (Field field : declaredFields) {
            if (field.isAnnotationPresent(Id.class)) {
                //字段上带有@Id注解
                field.setAccessible(true);//打开私有访问
                // The id goes in under "_id", the key updateById reads, so it cannot collide with a
                // getter-derived key. Only the first @Id field found is used.
                map.put("_id", field.get(t));
                idName = field.getName();
                break;
            }
        }

        List<Method> methods = QueryUtil.getAllMethods(classz);
        if (!Util.isEmpty(methods)) {
            for (Method method : methods) {
                // Modifiers must equal PUBLIC exactly, so public final or public static getters
                // such as getClass are not read; the get prefix also leaves is-style boolean
                // getters out.
                if (method.getName().startsWith("get") && method.getModifiers() == Modifier.PUBLIC) {
                    String fieldName = parse2FieldName(method.getName());
                    // The id property's getter is skipped so the id appears only once, under
                    // "_id".
                    if (!fieldName.equals(idName)) {
                        map.put(fieldName, method.invoke(t));
                    }
                }
            }
        }
        return map;
    }
    /**
     * Turns a getter name into its property name by dropping get and lowering the first letter:
     * getUserName gives userName, and getURL gives uRL.
     */
    private String parse2FieldName(String methodName) {
        // 只去掉开头的"get"前缀
        String name = methodName.substring(3);
        name = name.substring(0, 1).toLowerCase() + name.substring(1);
        return name;
    }

    @Override
    public long countByCondition(T t) {
        // QueryUtil builds the filter from the probe entity; the count runs against t's runtime
        // class.
        Query query = QueryUtil.createQuery(t);
        return mgt.count(query, t.getClass());
    }

    @Override
    public <P extends DateRangeParam> List<T> findList(T t, P p) {
        // The date range from p filters on the date field the entity names, and results are sorted
        // on that same field, newest first.
        Query query = QueryUtil.createQuery(t, t.returnDateFieldName(), p);
        query.with(new Sort(DESC, getEntityDateField(t)));
        return mgt.find(query, getEntityClass());
    }

    @Override
    public List<T> findList(T t) {
        // Like the ranged findList without a range; the entity must still name a date field for
        // the sort, or a business exception is thrown.
        Query query = QueryUtil.createQuery(t);
        query.with(new Sort(DESC, getEntityDateField(t)));
        return mgt.find(query, getEntityClass());
    }

    @Override
    public Page<T> pageList(int currentPage, int pageSize, T t) {
        Page page = new Page();
        page.setCurrentPage(currentPage);
        page.setPageSize(pageSize);
        Query query = QueryUtil.createQuery(t);
        // The count is taken before sort, skip and limit are attached, so it covers all matches.
        long count = mgt.count(query, t.getClass());
        page.setTotalCount(count);
        // Page count rounds up: 25 matches at 10 per page gives 25 % 10 = 5, so 2 + 1 = 3 pages,
        // while 20 matches gives exactly 2. A page size of 0 makes the remainder throw
        // ArithmeticException.
        page.setPageCount((int) (count % pageSize == 0 ? count / pageSize : (count / pageSize) + 1));//自定义实现
        query.with(new Sort(DESC, getEntityDateField(t)));
        query.skip((currentPage - 1) * pageSize);
        query.limit(page.getPageSize());
        page.setList(mgt.find(query, getEntityClass()));
        return page;
    }

    @Override
    public long countByCondition(T t, String dateField, DateRangeParam dateRangeParam) {
        // The date range filters on the given dateField rather than on the one the entity names.
        Query query = QueryUtil.createQuery(t, dateField, dateRangeParam);
        return mgt.count(query, t.getClass());
    }

    @Override
    public Page<T> pageList(int currentPage, int pageSize, T t, String dateField, DateRangeParam dateRangeParam) {
        Page page = new Page();
        page.setCurrentPage(currentPage);
        page.setPageSize(pageSize);
        Query query = QueryUtil.createQuery(t, dateField, dateRangeParam);
        // Filtering uses the dateField argument while sorting still uses the entity's own date
        // field, which must be set even when the two differ.
        query.with(new Sort(DESC, getEntityDateField(t)));
        long count = mgt.count(query, t.getClass());
        page.setTotalCount(count);
        page.setPageCount((int) (count % pageSize == 0 ? count / pageSize : (count / pageSize) + 1));//自定义实现
        query.skip((currentPage - 1) * pageSize);
        query.limit(page.getPageSize());
        page.setList(mgt.find(query, getEntityClass()));
        return page;
    }

    @Override
    public <K extends GroupCountBaseDto> List<K> groupQueryByFields(String collectName, Criteria criteria, org.springframework.data.mongodb.core.aggregation.Field[] groupFields, Class<K> resultClass) {
        // An empty field array leaves nothing to group on and is rejected.
        if (groupFields.length == 0) {
            throw ExceptionUtil.pEx("分组查询条件不足");
        }

        Fields fieldList = Fields.from(groupFields);
        // A single group field is joined by a second field named "1", so the group key always has
        // at least two entries.
        if (groupFields.length == 1) {
            fieldList = fieldList.and("1");
        }

        MatchOperation match = Aggregation.match(criteria);
        // Filters with criteria, groups by the fields with each group's document count in
        // countNumber, then sorts descending on every key's target, not on the count.
        GroupOperation mainGroup = Aggregation.group(fieldList).count().as("countNumber");

        SortOperation sortOperation = Aggregation.sort(
                DESC,
                fieldList.asList().stream().map(p -> p.getTarget()).toArray(String[]::new)
        );

        Aggregation aggregation = Aggregation.newAggregation(match, mainGroup, sortOperation);

        logger.debug("mongodb aggregation:" + aggregation);

        // The collection is named explicitly, so field names are used as written rather than
        // mapped through an entity class.
        AggregationResults<K> result = mgt.aggregate(aggregation, collectName, resultClass);
        if(!Util.isEmpty(result) && !Util.isEmpty(result.getMappedResults())){
            return result.getMappedResults();
        }
        // No results give the shared immutable empty list, so callers cannot add to it.
        return Collections.EMPTY_LIST;
    }

    @Override
    public <K extends GroupCountBaseDto> Page<K> groupPageQueryByFields(Page<K> page,
                                                                           String collectName,
                                                                           Criteria criteria,
                                                                           org.springframework.data.mongodb.core.aggregation.Field[] groupFields,
                                                                           Class<K> resultClass) {
        // Two pipelines share the match and group stages: the first collapses all groups into one
        // document whose count is the number of distinct groups, and the second sorts groups by
        // countNumber descending and cuts out one page.
        MatchOperation match = Aggregation.match(criteria);
        GroupOperation mainGroup = Aggregation.group(Fields.from(groupFields)).count().as("countNumber");
        SortOperation sortOperation = Aggregation.sort(new Sort(DESC, "countNumber"));
        GroupOperation countGroup = Aggregation.group().count().as(CountDto.COUNT_NUMBER);
        Aggregation countAggregation = Aggregation.newAggregation(match, mainGroup, countGroup);
        AggregationResults<CountDto> countResult = mgt.aggregate(countAggregation,
                collectName,
                CountDto.class);
        // When nothing matches, the counting pipeline outputs no document and the page comes back
        // with its total and list untouched.
        if (!Util.isEmpty(countResult)
                && !Util.isEmpty(countResult.getMappedResults())) {
            CountDto countDto = countResult.getMappedResults().get(0);
            page.setTotalCount(countDto.getTotalCount());

            // Example: 45 groups, page size 20, current page 3 skips 40 and returns the last 5;
            // page count is 45 / 20 = 2 plus 1 for the remainder, so 3.
            SkipOperation skip = Aggregation.skip((page.getCurrentPage() - 1) * page.getPageSize());
            LimitOperation limit = Aggregation.limit(page.getPageSize());
            Aggregation aggregation = Aggregation.newAggregation(match, mainGroup, sortOperation, skip, limit);

            logger.debug("mongodb aggregation:" + aggregation);
            AggregationResults<K> dbObject = mgt.aggregate(aggregation,
                    collectName,
                    resultClass);
            // The list and page count are set only when this page has results, so a page past the
            // end keeps only its total.
            if (!Util.isEmpty(dbObject) && !Util.isEmpty(dbObject.getMappedResults())) {
                page.setList(dbObject.getMappedResults());
                page.setPageCount((int) (page.getTotalCount() % page.getPageSize() == 0 ? page.getTotalCount() / page.getPageSize() : (page.getTotalCount() / page.getPageSize()) + 1));//自定义实现
            }
            return page;
        } else {
            return page;
        }
    }

    @Override
    public <K extends GroupCountBaseDto, P extends DateRangeParam> List<K> groupQueryByEntityFields(P p, org.springframework.data.mongodb.core.aggregation.Field[] groupFields, Class<K> resultClass) {
        if (groupFields.length == 0) {
            throw ExceptionUtil.pEx("分组查询条件不足");
        }
        // The range parameter is copied into an entity instance, from which CriteriaUtil builds
        // the match criteria together with the range on the entity's date field.
        T t = BeanTransferUtil.toObject(p, getEntityClass());
        String dateField = getEntityDateField(t);
        Criteria criteria = CriteriaUtil.buildCriteriaByDateRangeParam(t, dateField, p);

        Fields fieldList = Fields.from(groupFields);
        if (groupFields.length == 1) {
            // The added key takes the single field's own target, which maps onto an entity
            // property, as "1" does not.
            fieldList = fieldList.and("1", groupFields[0].getTarget());
        }

        MatchOperation match = Aggregation.match(criteria);
        GroupOperation mainGroup = Aggregation.group(fieldList).count().as("countNumber");

        SortOperation sortOperation = Aggregation.sort(
                DESC,
                fieldList.asList().stream().map(m -> m.getTarget()).toArray(String[]::new)
        );

        Aggregation aggregation = Aggregation.newAggregation(match, mainGroup, sortOperation);

        logger.debug("mongodb aggregation:" + aggregation);

        // Passing the entity class instead of a collection name lets the template take the
        // collection from the entity mapping.
        AggregationResults<K> result = mgt.aggregate(aggregation, getEntityClass(), resultClass);
        if(!Util.isEmpty(result) && !Util.isEmpty(result.getMappedResults())){
            return result.getMappedResults();
        }
        return Collections.EMPTY_LIST;
    }

    @Override
    public <K extends GroupCountBaseDto, P extends DateRangeParam> Page<K> groupPageQueryByEntityFields(Page<K> page,
                                                                                                           P p,
                                                                                                           org.springframework.data.mongodb.core.aggregation.Field[] groupFields,
                                                                                                           Class<K> resultClass) {
        if (groupFields.length == 0) {
            throw ExceptionUtil.pEx("分组查询条件不足");
        }
        // Mirrors groupPageQueryByFields, except that criteria come from p and the collection from
        // the entity class, and an empty field array is rejected first.
        T t = BeanTransferUtil.toObject(p, getEntityClass());
        String dateField = getEntityDateField(t);
        Criteria criteria = CriteriaUtil.buildCriteriaByDateRangeParam(t, dateField, p);

        MatchOperation match = Aggregation.match(criteria);
        GroupOperation mainGroup = Aggregation.group(Fields.from(groupFields)).count().as("countNumber");
        SortOperation sortOperation = Aggregation.sort(new Sort(DESC, "countNumber"));
        GroupOperation countGroup = Aggregation.group().count().as(CountDto.COUNT_NUMBER);
        Aggregation countAggregation = Aggregation.newAggregation(match, mainGroup, countGroup);
        AggregationResults<CountDto> countResult = mgt.aggregate(countAggregation,
                getEntityClass(),
                CountDto.class);
        if (!Util.isEmpty(countResult)
                && !Util.isEmpty(countResult.getMappedResults())) {
            CountDto countDto = countResult.getMappedResults().get(0);
            page.setTotalCount(countDto.getTotalCount());

            SkipOperation skip = Aggregation.skip((page.getCurrentPage() - 1) * page.getPageSize());
            LimitOperation limit = Aggregation.limit(page.getPageSize());
            Aggregation aggregation = Aggregation.newAggregation(match, mainGroup, sortOperation, skip, limit);

            logger.debug("mongodb aggregation:" + aggregation);
            AggregationResults<K> dbObject = mgt.aggregate(aggregation,
                    getEntityClass(),
                    resultClass);
            if (!Util.isEmpty(dbObject) && !Util.isEmpty(dbObject.getMappedResults())) {
                page.setList(dbObject.getMappedResults());
                page.setPageCount((int) (page.getTotalCount() % page.getPageSize() == 0 ? page.getTotalCount() / page.getPageSize() : (page.getTotalCount() / page.getPageSize()) + 1));//自定义实现
            }
            return page;
        } else {
            return page;
        }
    }

    /**
     * Every entity-driven query sorts on this field, so an entity that names no date field cannot
     * be queried through these methods and a business exception is thrown.
     */
    private String getEntityDateField(T t) {
        String dateField = t.returnDateFieldName();
        if (Util.isEmpty(dateField)) {
            throw ExceptionUtil.bEx("请指定日期查询字段");
        }
        return dateField;
    }

    @Override
    public <P extends DateRangeParam> long countByConditionParam(P p) {
        // p is copied into an entity so its properties and the range on the entity's date field
        // filter the count.
        T t = BeanTransferUtil.toObject(p, getEntityClass());
        String dateField = getEntityDateField(t);
        Query query = QueryUtil.createQuery(t, dateField, p);
        query.with(new Sort(DESC, getEntityDateField(t)));
        return mgt.count(query, t.getClass());
    }

    @Override
    public <P extends DateRangeParam> Page<T> pageList(int currentPage, int pageSize, P p) {
        Page page = new Page();
        page.setCurrentPage(currentPage);
        page.setPageSize(pageSize);

        T t = BeanTransferUtil.toObject(p, getEntityClass());
        String dateField = getEntityDateField(t);
        Query query = QueryUtil.createQuery(t, dateField, p);

        query.with(new Sort(DESC, getEntityDateField(t)));
        // Here the count uses the entity class, whereas pageList with a probe entity counts
        // against the probe's runtime class.
        long count = mgt.count(query, getEntityClass());
        page.setTotalCount(count);
        page.setPageCount((int) (count % pageSize == 0 ? count / pageSize : (count / pageSize) + 1));//自定义实现
        query.skip((currentPage - 1) * pageSize);
        query.limit(page.getPageSize());
        page.setList(mgt.find(query, getEntityClass()));
        return page;
    }

}
