/*
 * Looks up public methods by name through reflection and invokes them: static methods on a class
 * named by a string, or a no-argument method on an object whose result is cast to String.
 */
package com.syterix.mylibbase;

import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * Parameter types come from each argument's runtime class, so the target must declare exactly
     * those types. A primitive parameter such as int will not match an Integer argument, and a
     * null element throws. A null varargs array returns null.
     */
    public static Object getObjectByStaticMethod(String className, String methodName, Object... parameObjs) throws Exception {
        if (null == parameObjs) {
            return null;
        }
        Class<?>[] parameTypes = new Class<?>[parameObjs.length];
        for (int i = 0; i < parameObjs.length; i++) {
            parameTypes[i] = parameObjs[i].getClass();
        }
        Class<?> objClass = Class.forName(className);
        if (null != objClass) {
            Method method = objClass.getMethod(methodName, parameTypes);
            if (null != method) {
                return method.invoke(null, parameObjs);
            }
        }
        return null;
    }

    public static Object getObjectByStaticMethod(String className, String methodName) throws Exception {
        Class<?> objClass = Class.forName(className);
        if (null != objClass) {
            Method method = objClass.getMethod(methodName);
            if (null != method) {
                return method.invoke(null);
            }
        }
        return null;
    }

    public static String getStringByMethod(Object obj, String methodName) throws Exception {
        Class<?> objClass = obj.getClass();
        if (null != objClass) {
            Method method = objClass.getMethod(methodName);
            if (null != method) {
                return (String) method.invoke(obj);
            }
        }
        return null;
    }
}
