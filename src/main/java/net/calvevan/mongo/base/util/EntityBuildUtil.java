/*
 * Turns the scope in a ScopeDateRangeParam into a new entity with the matching location code set,
 * ready to serve as a query example for CriteriaUtil.buildCriteria.
 */
package net.calvevan.mongo.base.util;

import com.we.base.common.enums.resource.ScopeRangeEnum;
import com.we.base.common.param.ScopeDateRangeParam;
import com.we.core.common.util.EnumUtil;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.Util;

import net.calvevan.mongo.base.entity.BaseEntity;

/**
 * Description: 用于build entity
 *
 */
public class EntityBuildUtil {

    /**
     * 根据参数中的scope 填充entity
     *
     * @param q
     * @param cz
     * @param <T> 实体类
     * @param <P> 参数类
     * @return
     */
    public static <T extends BaseEntity, P extends ScopeDateRangeParam> T buildEntityWithScope(P q, Class<T> cz) {
        try {
            // Needs an accessible no-argument constructor; if instantiation fails, a business
            // exception is thrown.
            T t = cz.newInstance();
            ScopeRangeEnum scopeRangeEnum = EnumUtil.get(ScopeRangeEnum.class, q.getScopeType());
            // If the scope type maps to no enum constant, or to one outside these four, the entity
            // is returned with no location set.
            if (!Util.isEmpty(scopeRangeEnum)) {
                switch (scopeRangeEnum) {
                    case PROVINCE:
                        t.setProvinceCode(q.getScopeId());
                        break;
                    case CITY:
                        t.setCityCode(q.getScopeId());
                        break;
                    case AREA:
                        t.setAreaCode(q.getScopeId());
                        break;
                    case SCHOOL:
                        // School ids are parsed to long; a non-numeric scopeId throws
                        // NumberFormatException, which the catches below do not handle.
                        t.setSchoolId(Long.parseLong(q.getScopeId()));
                        break;
                }
            }
            return t;
        } catch (InstantiationException e) {
            throw ExceptionUtil.bEx("根据参数获取查询对象失败");
        } catch (IllegalAccessException e) {
            throw ExceptionUtil.bEx("根据参数获取查询对象失败");
        }
    }
}
