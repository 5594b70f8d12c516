package net.calvevan.mongo.base.dao;

import com.we.base.common.dto.GroupCountBaseDto;
import com.we.base.common.param.DateRangeParam;
import com.we.core.db.page.Page;

import java.io.Serializable;
import java.util.List;

import net.calvevan.mongo.base.service.IDateFieldService;

import org.springframework.data.mongodb.core.aggregation.Field;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * Entity types must implement IDateFieldService, so each entity can report its date field name.
 * The non-deprecated methods below take no date field argument.
 */
public interface IBaseDao<T extends IDateFieldService> {

    /**
     * 批量保存
     *
     * @param list 待保存数据列表
     */
    void batchSave(List<T> list);

    /**
     * 保存
     *
     * @param t 待保存数据对象
     */
    void save(T t);

    /**
     * 更新根据id
     */
    void updateById(Object entity);

    /**
     * 根据多条件的联合唯一索引 更新或插入数据
     *
     * @param t 待保存数据对象
     */
    void upsertByUnionUniqueIdx(T t);

    /**
     * 批量upsert数据
     *
     * @param list 待保存数据列表
     */
    void batchUpset(List<T> list);

    /**
     * 删除
     *
     * @param ids 数据id
     */
    void delete(Serializable... ids);

    /**
     * 根据id查找
     *
     * @param id id
     * @return result
     */
    T find(Serializable id);

    /**
     * 获取所有数据
     */
    List<T> findAll();

    /**
     * 获取所有数据 并排序
     */
    List<T> findAll(String orderBy);

    /**
     * 通过属性值获取数据
     *
     * @param propName 属性
     * @param value    值
     */
    List<T> findByProp(String propName, Object value);

    /**
     * 通过属性值获取数据 并排序
     *
     * @param propName 属性
     * @param value    值
     */
    List<T> findByProp(String propName, Object value, String orderBy);

    /**
     * 通过多个条件值获取数据
     *
     * @param propNames 属性
     * @param values    值
     */
    List<T> findByProps(String[] propNames, Object[] values);

    /**
     * 通过多个条件值获取数据 并排序
     *
     * @param propNames 属性
     * @param values    值
     * @param orderBy 排序
     */
    List<T> findByProps(String[] propNames, Object[] values, String orderBy);


    /**
     * 根据单个条件 属性值 查找唯一 建议建立联合索引
     *
     * @param propName 属性
     * @param value    值
     */
    T uniqueByProp(String propName, Object value);

    /**
     * 根据多个条件 属性值 查找唯一 建议建立联合索引
     *
     * @param propNames 属性
     * @param values    值
     */
    T uniqueByProps(String[] propNames, Object[] values);


    /**
     * 分页获取所有
     *
     * @param pageNo   页码
     * @param pageSize 页大小
     */
    Page<T> pageAll(int pageNo, int pageSize);

    /**
     * 分页获取所有 并排序
     *
     * @param pageNo   页码
     * @param pageSize 页大小
     */
    Page<T> pageAll(int pageNo, int pageSize, String orderBy);

    /**
     * 通过单个条件 属性和值 分页获取
     *
     * @param pageNo   页码
     * @param pageSize 页大小
     * @param propName 单个属性
     * @param value    单个属性 对应的值
     */
    Page<T> pageByProp(int pageNo, int pageSize, String propName,
                       Object value);

    /**
     * 通过单个条件 属性和值 分页获取 并排序
     *
     * @param pageNo   页码
     * @param pageSize 页大小
     * @param propName 单个属性
     * @param value    单个属性 对应的值
     */
    Page<T> pageByProp(int pageNo, int pageSize, String propName,
                       Object value, String orderBy);

    /**
     * 根据多个条件属性值 分页获取
     *
     * @param pageNo   页码
     * @param pageSize 页大小
     * @param propName 多个属性
     * @param value    属性对应值
     */
    Page<T> pageByProps(int pageNo, int pageSize, String[] propName,
                        Object[] value);

    /**
     * 根据多个条件属性值 分页获取 并排序
     *
     * @param pageNo   页码
     * @param pageSize 页大小
     * @param propName 多个属性
     * @param value    属性对应值
     */
    Page<T> pageByProps(int pageNo, int pageSize, String[] propName,
                        Object[] value, String orderBy);

    /**
     * 根据多条件及条件属性值 统计数量
     *
     * @param propName 哪个条件
     * @param value    对应条件的值
     */
    int countByCondition(String[] propName, Object[] value);

    /**
     * 根据多条件及条件属性值 统计数量
     *
     * @return result
     */
    long countByCondition(T t);

    /**
     * t is the condition object. The overload with P adds a date range taken from the param.
     */
    List<T> findList(T t);

    <P extends DateRangeParam> List<T> findList(T t, P param);

    /**
     * Pages over the same conditions as findList(T). pageNo and pageSize are passed through
     * unchanged.
     */
    Page<T> pageList(int pageNo ,int pageSize, T t);

    <P extends DateRangeParam> long countByConditionParam(P param);

    <P extends DateRangeParam> Page<T> pageList(int pageNo, int pageSize, P param);

    <K extends GroupCountBaseDto, P extends DateRangeParam> List<K> groupQueryByEntityFields(P param, Field[] fields, Class<K> clazz);

    <K extends GroupCountBaseDto, P extends DateRangeParam> Page<K> groupPageQueryByEntityFields(Page<K> page, P param, Field[] fields, Class<K> clazz);

    /**
     * Deprecated: the caller names the date field here. countByConditionParam takes only the
     * param.
     */
    @Deprecated
    long countByCondition(T t, String dateField, DateRangeParam dateRangeParam);

    /**
     * Deprecated form of pageList that takes an explicit date field name and range alongside t.
     */
    @Deprecated
    Page<T> pageList(int pageNo ,int pageSize, T t, String dateField, DateRangeParam dateRangeParam);

    /**
     * Deprecated: the caller builds the Criteria and names the collection.
     * groupQueryByEntityFields takes a DateRangeParam instead.
     */
    @Deprecated
    <K extends GroupCountBaseDto> List<K> groupQueryByFields(String collectName, Criteria criteria, Field[] fields, Class<K> clazz);

    /**
     * Deprecated paged variant of groupQueryByFields. The page object carries the paging and
     * receives the results.
     */
    @Deprecated
    <K extends GroupCountBaseDto> Page<K> groupPageQueryByFields(Page<K> page, String collectName, Criteria criteria, Field[] fields, Class<K> clazz);
}
