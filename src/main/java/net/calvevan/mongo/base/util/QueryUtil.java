/*
 * Builds a Spring Data MongoDB Query from a bean by reading its non-static fields, including
 * inherited ones, through reflection. Each non-empty value becomes an equality criterion, keyed by
 * the Mongo Field annotation's name when one is present. The delete_mark field is matched across
 * its string, number and boolean forms. An optional date field adds a range criterion and becomes
 * the descending sort key; otherwise results sort by _id descending.
 */
package net.calvevan.mongo.base.util;

import com.we.base.common.param.DateRangeParam;
import com.we.core.common.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class QueryUtil {


    /**
     * Collects the methods each class declares, the subclass first, then each superclass in turn.
     * Private and static methods are included, and an overridden method appears once for each
     * class that declares it.
     */
    public static List<Method> getAllMethods(Class clazz) {
        List<Method> methods = new ArrayList<Method>();
        getTotalMethods(clazz, methods);
        return methods;
    }

    private static void getTotalMethods(Class clazz, List<Method> methods) {
        if (null != clazz.getDeclaredMethods()) {
            methods.addAll(Arrays.asList(clazz.getDeclaredMethods()));
        }
        // Recursion ends when getSuperclass returns null, which happens at Object, at interfaces
        // and at primitive types.
        if (null != clazz.getSuperclass()) {
            getTotalMethods(clazz.getSuperclass(), methods);
        }
    }


    /**
     * Fields come subclass first, so a field shadowed in a subclass appears twice under the same
     * name.
     */
    public static List<Field> getAllFields(Class clazz) {
        List<Field> fields = new ArrayList<Field>();
        getTotalFields(clazz, fields);
        return fields;
    }

    /**
     * 获取类中所有字段，无论访问权限
     */
    public static void getTotalFields(Class clazz, List<Field> fields) {
        if (null != clazz.getDeclaredFields()) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
        }
        if (null != clazz.getSuperclass()) {
            getTotalFields(clazz.getSuperclass(), fields);
        }
    }


    public static Logger logger = LoggerFactory.getLogger(QueryUtil.class);

    /**
     * 将对象实例转换成Query，delete_mark 字段特殊匹配，按_id倒序排序
     */
    public static <T> Query createQuery(T bean) {
        return createQuery(bean, null, null);
    }

    /**
     * 将对象实例转换成Query
     *
     * @param dateField      日期字段
     * @param dateRangeParam 日期参数
     */
    public static <T> Query createQuery(T bean, String dateField, DateRangeParam dateRangeParam) {
        Query query = new Query();
        List<Field> fields = new ArrayList<Field>();
        getTotalFields(bean.getClass(), fields);
        if (!Util.isEmpty(fields)) {
            for (Field field : fields) {
                // 跳过 static 字段
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // This is needed so that private fields, and fields of other packages'
                // superclasses, can be read.
                field.setAccessible(true);
                Object value = null;
                try {
                    // If reading fails, value stays null and the field is skipped below.
                    value = field.get(bean);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Unset fields add no constraint, so an empty value cannot be used to match
                // documents.
                if (Util.isEmpty(value)) {
                    continue;
                }
                String name = field.getName();
                // The annotation is read only from the field itself, and its value replaces the
                // Java field name as the document key.
                org.springframework.data.mongodb.core.mapping.Field target = field.getDeclaredAnnotation(org.springframework.data.mongodb.core.mapping.Field.class);
                if (!Util.isEmpty(target)) {
                    name = target.value();
                }

                // The check runs after renaming, so it applies whether the Java name or the
                // annotation gives delete_mark.
                if ("delete_mark".equals(name)) {
                    if (value instanceof Boolean) {
                        // For example, a value of true matches stored "0", 0 or false, and false
                        // matches "1", 1 or true.
                        if ((Boolean) value == true) {
                            query.addCriteria(Criteria.where(name).in(Arrays.asList("0", 0, false)));
                        } else {
                            query.addCriteria(Criteria.where(name).in(Arrays.asList("1", 1, true)));
                        }
                    } else if (value instanceof String) {
                        // Strings other than "0" or "1", and types other than Boolean and String,
                        // add no criterion for this field.
                        if ("0".equals(value)) {
                            query.addCriteria(Criteria.where(name).in(Arrays.asList("0", 0, false)));
                        } else if ("1".equals(value)) {
                            query.addCriteria(Criteria.where(name).in(Arrays.asList("1", 1, true)));
                        }
                    }
                } else {
                    query.addCriteria(Criteria.where(name).is(value));
                }

            }
        }

        // The range is added only when both the field and the parameter are given.
        if (!Util.isEmpty(dateRangeParam) && !Util.isEmpty(dateField)) {
            query.addCriteria(CriteriaUtil.getCriteria(dateField, dateRangeParam));
        }
        // A date field sorts the results even when no range is supplied.
        if (!Util.isEmpty(dateField)) {
            query.with(new Sort(Sort.Direction.DESC, dateField));
        } else {
            query.with(new Sort(Sort.Direction.DESC, "_id"));
        }
        logger.info("Mongo--{}", query);
        return query;
    }


}
