/*
 * Sets a named field on an object by reflection, whatever the field's access level.
 */
package com.velridex.android.base.util;

import java.lang.reflect.Field;

public class BeanUtils {
    
    /**
     * 通过反射设置对象的字段值（包括私有字段及父类中声明的字段）。
     * 
     * @param obj 目标对象
     * @param fieldName 字段名
     * @param value 字段值
     */
    public static void setFieldValue(Object obj, String fieldName, Object value) {
        // The search starts at the object's own class, so a field there hides a same-named field
        // in a superclass. The loop stops when getSuperclass() returns null; if no class declares
        // the name, the method returns without setting anything.
        for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(obj, value);
                return;
            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            } catch (Exception e) {
                // Any failure other than a missing field, such as a value of the wrong type, is
                // printed and ends the search instead of trying superclasses.
                e.printStackTrace();
                return;
            }
        }
    }
}
