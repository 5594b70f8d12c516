/*
 * Fills derived fields of a BaseBizEntity from other data: class, term and grade from a ClassDto,
 * location codes from a SchoolInfoDto, and year, month, day and hour from a Date. Each group of
 * setters runs only when its source passes the emptiness check; otherwise the entity is left as it
 * was.
 */
package net.calvevan.mongo.base.util;

import com.we.base.classes.dto.ClassDto;
import com.we.base.utils.grade.GradeCalculateUtil;
import com.we.biz.user.dto.SchoolInfoDto;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.Util;

import java.util.Calendar;
import java.util.Date;

import net.calvevan.mongo.base.entity.BaseBizEntity;

public class BaseBizEntityUtil {

    public static void updateGradeClass(BaseBizEntity baseBizEntity, ClassDto classDto, Date datetime) {
        if (!Util.isEmpty(classDto)) {
            baseBizEntity.setClassId(classDto.getId());
            baseBizEntity.setTermId(classDto.getTermId());
            // The grade is computed from the term, the class's grades and the given time, then
            // boxed to Long.
            baseBizEntity.setGradeId(new Long(GradeCalculateUtil.getYearClass(classDto.getTermId(), classDto.getGrades(), datetime)));
        }
    }

    public static <T extends BaseBizEntity> void updateGradeClass(T baseBizEntity, ClassDto classDto) {
        // This form uses the record's creation time as the moment for the grade, so it fails with
        // a business exception when that time is empty.
        if (Util.isEmpty(baseBizEntity.getCreateTime())) throw ExceptionUtil.bEx("找不到记录的创建时间");
        updateGradeClass(baseBizEntity, classDto, baseBizEntity.getCreateTime());
    }

    public static void updateSchoolInfo(BaseBizEntity baseBizEntity, SchoolInfoDto schoolInfoDto) {
        if (!Util.isEmpty(schoolInfoDto)) {
            baseBizEntity.setSchoolId(schoolInfoDto.getId());
            baseBizEntity.setAreaCode(schoolInfoDto.getAreaCode());
            baseBizEntity.setProvinceCode(schoolInfoDto.getProvinceCode());
            baseBizEntity.setCityCode(schoolInfoDto.getCityCode());
        }
    }

    /**
     * 通过datetime 更新mongoDb 时间戳
     *
     * @param datetime
     * @param entity
     */
    public static void updateDateValues(Date datetime, BaseBizEntity entity) {
        if (Util.isEmpty(datetime) || Util.isEmpty(entity)) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(datetime);

        entity.setYearValue(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from zero, so March gives 2 and is stored as 3; HOUR_OF_DAY runs 0
        // to 23 in the default time zone.
        entity.setMonthValue(calendar.get(Calendar.MONTH) + 1);
        entity.setDayValue(calendar.get(Calendar.DATE));
        entity.setHourValue(calendar.get(Calendar.HOUR_OF_DAY));
    }
}
