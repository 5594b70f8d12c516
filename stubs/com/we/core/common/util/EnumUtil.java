// Stand-in for the maker's com.we.core.common.util.EnumUtil (not served by any registry).
package com.we.core.common.util;

public class EnumUtil {

    /** The constant whose intKey() equals key, else null. */
    public static <E extends Enum<E>> E get(Class<E> cz, Integer key) {
        try {
            for (E e : cz.getEnumConstants()) {
                if (cz.getMethod("intKey").invoke(e).equals(key)) {
                    return e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cz + " has no intKey()", e);
        }
        return null;
    }
}
