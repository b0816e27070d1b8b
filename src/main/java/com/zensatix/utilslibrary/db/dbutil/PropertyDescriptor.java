package com.zensatix.utilslibrary.db.dbutil;

import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads and writes an entity's property by name: through its getX/isX and setX methods when the
 * class has them, otherwise through the field itself (the class's own or an inherited one).
 */
public class PropertyDescriptor {

    private static final String TAG = "PropertyDescriptor";

    /**
     * Returns the property's value, or null when it is unset: a null reference, or a primitive at
     * its default (0 or false), so that an entity made with new counts as "no values" in the DAOs'
     * writes and conditions. The table columns default to 0 for the numbers that are left out.
     */
    public static Object getter(Object bean, String name) {
        Object value = null;
        try {
            Method method = findMethod(bean.getClass(), "get" + capitalize(name));
            if (method == null) {
                method = findMethod(bean.getClass(), "is" + capitalize(name));
            }
            if (method != null) {
                value = method.invoke(bean);
            } else {
                Field field = findField(bean.getClass(), name);
                if (field != null) {
                    value = field.get(bean);
                }
            }
        } catch (Exception e) {
            LoggerUtil.i(TAG, "getter " + name + "-->" + e.getMessage(), "DbLog/dbError.txt", false);
        }
        boolean isDefault = value instanceof Number && ((Number) value).doubleValue() == 0
                || Boolean.FALSE.equals(value);
        if (isDefault && isPrimitive(bean.getClass(), name)) {
            return null;
        }
        return value;
    }

    /**
     * Sets the property to value, which must fit type (the field's type).
     */
    public static void setter(Object bean, String name, Object value, Class type) {
        try {
            Method method = findMethod(bean.getClass(), "set" + capitalize(name), type);
            if (method != null) {
                method.invoke(bean, value);
                return;
            }
            Field field = findField(bean.getClass(), name);
            if (field != null) {
                field.set(bean, value);
            }
        } catch (Exception e) {
            LoggerUtil.i(TAG, "setter " + name + "-->" + e.getMessage(), "DbLog/dbError.txt", false);
        }
    }

    private static boolean isPrimitive(Class<?> cls, String name) {
        Field field = findField(cls, name);
        return field != null && field.getType().isPrimitive();
    }

    private static Method findMethod(Class<?> cls, String methodName, Class<?>... parameterTypes) {
        try {
            return cls.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static String capitalize(String name) {
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
