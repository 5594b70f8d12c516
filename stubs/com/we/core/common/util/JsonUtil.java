// Stand-in for the maker's com.we.core.common.util.JsonUtil (not served by any registry): hands on to Gson.
package com.we.core.common.util;

import com.google.gson.Gson;

public class JsonUtil {

    /** Gson reads leniently here, so single-quoted names such as an index def parse too. */
    public static <T> T fromJson(String json, Class<T> cz) {
        return new Gson().fromJson(json, cz);
    }
}
