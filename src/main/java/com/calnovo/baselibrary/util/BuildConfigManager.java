/*
 * Reads public static fields of the app's BuildConfig class by reflection, using the package name
 * of the Context stored by init, which must run first.
 */
package com.calnovo.baselibrary.util;

import android.content.Context;

public class BuildConfigManager {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static Object getBuildConfigValue(String fieldName) throws Exception {
        Object value = null;

        if (mContext == null) {
            throw new Exception("call init first.");
        }

        Class<?> clazz = null;
        try {
            clazz = Class.forName(mContext.getPackageName() + ".BuildConfig");
            // A missing class or field is logged and null is returned; get(null) reads the field
            // because it is static.
            value = clazz.getField(fieldName).get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean getDebugValue() {
        boolean debug = false;
        try {
            // A null value fails the Boolean unboxing, and the catch turns that into false.
            debug = (Boolean) getBuildConfigValue("DEBUG");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debug;
    }
}
