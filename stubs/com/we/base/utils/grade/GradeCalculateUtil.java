// Stand-in for the maker's com.we.base.utils.grade.GradeCalculateUtil (not served by any registry).
package com.we.base.utils.grade;

import java.util.Calendar;
import java.util.Date;

public class GradeCalculateUtil {

    /**
     * The grade at date of a class that was in grades in the school year termId. A school year
     * starts on 1 September.
     */
    public static int getYearClass(Long termId, Integer grades, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int schoolYear = calendar.get(Calendar.YEAR);
        if (calendar.get(Calendar.MONTH) < Calendar.SEPTEMBER) {
            schoolYear--;
        }
        return (int) (grades + schoolYear - termId);
    }
}
