// Stand-in for the maker's com.we.base.utils.bean.BeanTransferUtil (not served by any registry): hands on to Spring's BeanUtils.
package com.we.base.utils.bean;

import org.springframework.beans.BeanUtils;

public class BeanTransferUtil {

    /** A new instance of cz with the same-named properties of source copied. */
    public static <T> T toObject(Object source, Class<T> cz) {
        T target = BeanUtils.instantiateClass(cz);
        BeanUtils.copyProperties(source, target);
        return target;
    }
}
