/*
 * Reads unique compound index definitions from an entity class and turns their document keys into
 * camel-case names that can be matched against entity properties.
 */
package net.calvevan.mongo.base.util;

import com.we.core.common.util.JsonUtil;
import com.we.core.common.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;

public class EntityClassUtil {

    /**
     * 获取class 对象的多字段联合唯一索引的key值
     * @param cz
     * @return
     */
    public static List<String> getUnionUniqueIdxKeys(Class cz){
        List<String> unionUniqueIdx = new ArrayList<>();
        CompoundIndexes compoundIndexes = (CompoundIndexes)cz.getAnnotation(CompoundIndexes.class);
        // Only indexes inside a @CompoundIndexes annotation are read; without it the list is
        // empty.
        if (Util.isEmpty(compoundIndexes) || Util.isEmpty(compoundIndexes.value())) return unionUniqueIdx;
        CompoundIndex[] val = compoundIndexes.value();
        String def;
        for (CompoundIndex compoundIndex : val) {
            if (compoundIndex.unique()) {
                def = compoundIndex.def();
                // For example, {"school_id":1,"day_value":1} gives schoolId and dayValue; HashMap
                // keeps no key order, and keys of several unique indexes are appended, so
                // duplicates can appear.
                Map<String, Object> map = (Map)JsonUtil.fromJson(def, HashMap.class);
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    unionUniqueIdx.add(key.contains("_") ? underlineToCamel(key) : key);
                }
            }
        }
        return unionUniqueIdx;
    }

    /** 将下划线方式命名的字符串转换为驼峰式。如果转换前存在大写，自动转换为小写。
     * @param str 转换前的下划线大写方式命名的字符串
     * @return 转换后的驼峰式命名的字符串
     */
    public static String underlineToCamel(String str) {
        str = str.toLowerCase();
        StringBuffer sb = new StringBuffer();
        // Each underscore plus the word character after it becomes that character in upper case,
        // so USER_ID becomes userId; \w also matches an underscore, so a__b gives a_b.
        Pattern p = Pattern.compile("_(\\w)");
        Matcher m = p.matcher(str);
        while (m.find()) {
            m.appendReplacement(sb, m.group(1).toUpperCase());
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static void main(String[] args) {
        // Prints userId.
        System.out.println(underlineToCamel("user_id"));
    }
}
