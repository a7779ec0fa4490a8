package com.galrero.uimanager.data.tianweiyun;

import com.galrero.commutils.fileutils.PbLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers for SDKs that are loaded only when present. Methods and fields are looked up
 * on the class and its superclasses, private ones included.
 */
public class PbReflectUtils {
    private static final String TAG = "PbReflectUtils";

    public static Object newInstance(String className, Class<?>[] paramTypes, Object[] args) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(paramTypes);
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    /**
     * The method's return value, or null when the method is missing, fails or returns nothing.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] paramTypes, Object... args) {
        if (target == null) {
            return null;
        }
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Method method = cls.getDeclaredMethod(methodName, paramTypes);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                PbLog.d(TAG, "invokeMethod " + methodName + ": " + e);
                return null;
            }
        }
        PbLog.d(TAG, "invokeMethod: no method " + methodName);
        return null;
    }

    /**
     * The field's value, or null when the object has no such field.
     */
    public static Object getFieldValue(Object target, String fieldName) {
        if (target == null) {
            return null;
        }
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                PbLog.d(TAG, "getFieldValue " + fieldName + ": " + e);
                return null;
            }
        }
        return null;
    }
}
