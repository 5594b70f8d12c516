/*
 * Builds Spring Data MongoDB Criteria from a query-by-example entity and from date ranges. The
 * entity path reads every instance field of the object and its superclasses by reflection. It
 * turns each non-empty value into an equality on the field's @Field key, or on its Java name when
 * there is none, and joins the conditions with and. The date path gets begin and end strings from
 * DateRangeUtil, parses them, shifts both 480 minutes later and adds gte and lte bounds. Each call
 * makes its own SimpleDateFormat.
 */
package net.calvevan.mongo.base.util;

import com.we.base.common.dto.DateTimeRangeDto;
import com.we.base.common.enums.date.DateRangeEnum;
import com.we.base.common.param.DateRangeParam;
import com.we.base.common.util.DateRangeUtil;
import com.we.core.common.util.DateUtil;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;

public class CriteriaUtil {

    /**
     * 返回条件查询对象
     *
     * @param t     非空字段为where条件
     * @param <T>
     * @return
     */
    public static <T>Criteria buildCriteria(T t){
       // Passes no date field or range, so only the entity's non-empty fields form conditions; the
       // result is null when none is non-empty.
       return buildCriteria(t,null,null);
    }

    /**
     * 获取类及其父类的所有属性
     * @param cz
     */
    public static void getTotalFields(Class cz, List<Field> fields){
        // Adds the class's own fields first, then recurses until getSuperclass returns null past
        // Object; the caller's list is appended to, so reusing one list repeats fields.
        if (null != cz.getDeclaredFields()) {
            fields.addAll(Arrays.asList(cz.getDeclaredFields()));
        }
        if (null != cz.getSuperclass()) {
            getTotalFields(cz.getSuperclass(), fields);
        }
    }

    private static <T> Criteria buildCriteria(T t, String dateField, DateRangeEnum dateRange){
        Criteria criteria=null;
        List<Field> fields =new ArrayList<>();
        getTotalFields(t.getClass(), fields);
        if(!Util.isEmpty(fields)){
            for(Field field : fields){
                // Static constants such as FIELD_ID are skipped. Final, volatile and transient
                // instance fields are stored too, so they take part.
                if(Modifier.isStatic(field.getModifiers())){
                    continue;
                }
                String name ;
                //将字段权限校验状态设置为true，私有字段用此方法获取
                field.setAccessible(true);
                Object value=null;
                // When reading fails the value stays null, and the field is skipped like an empty
                // one.
                try {
                    value=field.get(t);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if(Util.isEmpty(value)){
                    continue;
                }
                // 取所有字段的名字
                name=field.getName();
                // mongoDB字段对应的注解
                org.springframework.data.mongodb.core.mapping.Field target = field.getDeclaredAnnotation(org.springframework.data.mongodb.core.mapping.Field.class);
                // An @Field annotation declared on the field gives the stored key, so hourValue is
                // queried as hour_value.
                if(!Util.isEmpty(target)) {
                    name = target.value();
                }
                // The first condition starts the chain with where; later ones are attached with
                // and.
                if(null==criteria){
                    criteria=Criteria.where(name).is(value);
                } else {
                    criteria=criteria.and(name).is(value);
                }
            }

            // Date bounds are added only when both a range enum and a field name are given and
            // DateRangeUtil returns a range; a parse failure leaves the criteria without them.
            if(!Util.isEmpty(dateRange) && !Util.isEmpty(dateField)){
                DateTimeRangeDto range=DateRangeUtil.getDateRange(dateRange.intKey(),true);
                if(!Util.isEmpty(range)){
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // Both parsed bounds move 480 minutes later, so a begin string ending
                        // 00:00:00 is compared as 08:00:00 of the same day.
                        Date beginTime = DateUtil.addMinute(sdf.parse(range.getBeginTime()),480);
                        Date endTime = DateUtil.addMinute(sdf.parse(range.getEndTime()),480);
                        if(null==criteria){
                            criteria = Criteria.where(dateField).gte(beginTime).lte(endTime);
                        } else {
                            criteria = criteria.and(dateField).gte(beginTime).lte(endTime);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return criteria;
    }


    /**
     * 返回条件查询对象
     *
     * @param q     dto 的 param参数
     * @param t     非空字段为where条件
     * @param fieldName 联合查询的时间字段
     * @param <T>
     * @return
     */
    public static <T>Criteria buildCriteriaByDateRangeParam(T t, String fieldName, DateRangeParam q){
        DateTimeRangeDto range= DateRangeUtil.getDateRange(q,q.isForwardMark());
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Criteria criteria=buildCriteria(t);
        try {
            Date beginTime = DateUtil.addMinute(sdf.parse(range.getBeginTime()),480);
            Date endTime = DateUtil.addMinute(sdf.parse(range.getEndTime()),480);
            if(null==criteria){
                criteria = Criteria.where(fieldName).gte(beginTime).lte(endTime);
            } else {
                // Criteria.and registers the new key on the chain shared with criteria, so its
                // result need not be reassigned.
                criteria.and(fieldName).gte(beginTime).lte(endTime);
            }
        } catch (ParseException e) {
            // On a parse failure the entity conditions are returned without date bounds, or null
            // if there were none.
            e.printStackTrace();
        }
        return criteria;
    }

    /**
     * 获取mongoDB 的时间 查询criteria
     *
     * @param fieldName
     * @param dateRangeEnum
     * @return
     */
    public static Criteria getCriteriaByEnum(String fieldName, DateRangeEnum dateRangeEnum) {
        Criteria criteria = null;
        DateTimeRangeDto range= DateRangeUtil.getDateRange(dateRangeEnum.intKey(),true);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date beginTime = DateUtil.addMinute(sdf.parse(range.getBeginTime()),480);
            Date endTime = DateUtil.addMinute(sdf.parse(range.getEndTime()),480);
            // gte and lte on one key form a single inclusive range for that field.
            criteria = Criteria.where(fieldName).gte(beginTime).lte(endTime);
            return criteria;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a parse failure, so callers get either a full range or an exception.
        throw ExceptionUtil.bEx("获取时间起止范围失败");
    }

    /**
     * 获取mongoDB 的时间 查询criteria
     *
     * @param fieldName
     * @param dateRangeParam
     * @return
     */
    public static Criteria getCriteria(String fieldName, DateRangeParam dateRangeParam) {
        Criteria criteria = null;
        // Same as getCriteriaByEnum, but the range comes from the param and its forward mark
        // instead of from the enum's key with forward set to true.
        DateTimeRangeDto range= DateRangeUtil.getDateRange(dateRangeParam, dateRangeParam.isForwardMark());
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date beginTime = DateUtil.addMinute(sdf.parse(range.getBeginTime()),480);
            Date endTime = DateUtil.addMinute(sdf.parse(range.getEndTime()),480);
            criteria = Criteria.where(fieldName).gte(beginTime).lte(endTime);
            return criteria;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        throw ExceptionUtil.bEx("获取时间起止范围失败");
    }
}
