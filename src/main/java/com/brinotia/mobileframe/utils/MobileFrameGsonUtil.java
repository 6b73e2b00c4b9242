package com.brinotia.mobileframe.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Gson auxiliary operation class,
 * Used for serialization and deserialization of Gson,
 * Convert Json data to Java bean object or List or Map collection (LinkedTreeMap)
 */
public class MobileFrameGsonUtil {
    
    private MobileFrameGsonUtil() {
    
    }
    
    /**
     * serializeNulls makes null fields appear as JSON null instead of being left out. The field is
     * set here and never reassigned, so the gson null checks below always pass.
     */
    private static Gson gson = new GsonBuilder().serializeNulls().create();
    
    /**
     * convert object to Json String
     *
     * @param ts the object to convert
     * @return json String or null
     */
    public static String objectToJson(Object ts) {
        String jsonStr = null;
        if (gson != null) {
            jsonStr = gson.toJson(ts);
        }
        return jsonStr;
    }
    
    
    /**
     * Convert Json data to Java bean
     *
     * @param jsonStr String with Json format
     * @param cl      object class
     * @return java bean
     */
    public static Object jsonToBean(String jsonStr, Class<?> cl) {
        Object obj = null;
        if (gson != null) {
            // Null or empty input gives null. Malformed JSON throws Gson's unchecked
            // JsonSyntaxException to the caller.
            obj = gson.fromJson(jsonStr, cl);
        }
        return obj;
    }
    
    /**
     * Convert Json to List
     *
     * @param jsonStr Json String
     * @return List Collection
     */
    public static List<?> jsonToList(String jsonStr) {
        List<?> objList = null;
        if (gson != null) {
            // With a wildcard element type, JSON objects become LinkedTreeMap and JSON numbers
            // become Double.
            Type type = new TypeToken<List<?>>() {
            }.getType();
            objList = gson.fromJson(jsonStr, type);
        }
        return objList;
    }
    
    /**
     * Convert Json to List
     *
     * @param jsonStr Json String
     * @param type Json type (like
     * <pre>new TypeToken<List<MyObject>>(){</>}.getType()</pre>
     * @return List collection
     */
    public static List<?> jsonToList(String jsonStr, Type type) {
        List<?> objList = null;
        if (gson != null) {
            objList = gson.fromJson(jsonStr, type);
        }
        return objList;
    }
    
    /**
     * Json to Map collection, object objects need to call the getter method of the map object value for deserialization
     *
     * @param jsonStr Json String
     * @return Map collection
     */
    public static Map<?, ?> jsonToMap(String jsonStr) {
        Map<?, ?> objMap = null;
        if (gson != null) {
            // Values follow the same default mapping: objects become LinkedTreeMap and numbers
            // become Double, so {"n":1} yields 1.0.
            Type type = new TypeToken<Map<?, ?>>() {
            }.getType();
            objMap = gson.fromJson(jsonStr, type);
        }
        return objMap;
    }
    
    /**
     * Returns null for null or empty input, an empty object, or a missing key. Input that is not a
     * JSON object throws.
     */
    public static Object getJsonValue(String jsonStr, String key){
        Object value = null;
        Map<?, ?> objMap =  jsonToMap(jsonStr);
        if (objMap != null && objMap.size() > 0) {
            value = objMap.get(key);
        }
        return value;
    }
}
