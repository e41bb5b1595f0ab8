/*
 * Null and emptiness checks for objects, strings, collections, arrays and maps, each returning a
 * boxed Boolean; every isEmpty counts null as empty, and every isNotEmpty is its exact negation.
 */
package com.velridex.android.base.util;

import java.util.Collection;
import java.util.Map;

public class NullUtils {
    
    public static Boolean isNull(Object obj) {
        return obj == null ? true : false;
    }
    
    public static Boolean isNotNull(Object obj) {
        return obj != null ? true : false;
    }
    
    /**
     * Strings are trimmed first, so a string of only spaces counts as empty.
     */
    public static Boolean isEmpty(String str) {
        return isNull(str) || str.trim().length() == 0 ? true : false;
    }
    
    public static Boolean isNotEmpty(String str) {
        return isNotNull(str) && str.trim().length() > 0 ? true : false;
    }
    
    public static Boolean isEmpty(Collection<?> collection) {
        return isNull(collection) || collection.size() == 0 ? true : false;
    }
    
    public static Boolean isNotEmpty(Collection<?> collection) {
        return isNotNull(collection) && collection.size() > 0 ? true : false;
    }
    
    /**
     * Only the array length counts, so an array holding nulls is not empty.
     */
    public static Boolean isEmpty(Object[] array) {
        return isNull(array) || array.length == 0 ? true : false;
    }
    
    public static Boolean isNotEmpty(Object[] array) {
        return isNotNull(array) && array.length > 0 ? true : false;
    }
    
    public static Boolean isEmpty(Map<?, ?> map) {
        return isNull(map) || map.isEmpty() ? true : false;
    }
    
    public static Boolean isNotEmpty(Map<?, ?> map) {
        return isNotNull(map) && !map.isEmpty() ? true : false;
    }
}
