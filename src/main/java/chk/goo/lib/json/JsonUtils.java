/*
 * Wrappers around fastjson that return null for null or empty input, and log and return null when
 * the call throws. So a caller cannot tell empty input from bad JSON by the result, and HttpClient
 * turns that null into an error.
 */
package chk.goo.lib.json;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;
import java.util.List;

import chk.goo.lib.log.LogUtils;

/**
 * Utils for json.
 *
 */
public class JsonUtils {

    public static <T> T fromJson(String json, final Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        T resp = null;
        try {
            resp = JSON.parseObject(json, type);
        } catch (Exception e) {
            LogUtils.warn(e);
        }
        return resp;
    }

    /**
     * Accepts a reflect Type so that generic targets such as List<User> can be parsed. HttpClient
     * passes a variable declared as Type, so this overload is the one chosen even when it holds a
     * Class.
     */
    public static <T> T fromJson(String json, final Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        T resp = null;
        try {
            resp = JSON.parseObject(json, type);
        } catch (Exception e) {
            LogUtils.warn(e);
        }
        return resp;
    }

    /**
     * Parses a JSON array into a list whose elements are of type.
     */
    public static <T> List<T> fromJsonList(String json, final Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<T> resp = null;
        try {
            resp = JSON.parseArray(json, type);
        } catch (Exception e) {
            LogUtils.warn(e);
        }
        return resp;
    }

    /**
     * Returns null for a null object and when serialization throws.
     */
    public static String toJson(Object object) {
        if (object == null) {
            return null;
        }
        String json = null;
        try {
            json = JSON.toJSONString(object);
        } catch (Exception e) {
            LogUtils.warn(e);
        }
        return json;
    }

}
