/*
 * Reaches the hidden android.app.ActivityThread by reflection. currentActivityThread() gives the
 * process's thread object, boundApplication reads its bound-application data from it, and
 * BoundApplication.providers reads the provider list from that data. Each RefField looks its field
 * up and opens it once, when the enclosing class loads. A failed lookup or read yields null rather
 * than throwing, so callers check each step.
 */
package com.galtenor.lbsdk.reflect.mirror.system;

import java.lang.reflect.Method;

/**
 * Reflection on android.app.ActivityThread. A missing class, method or field reads as null.
 */
public class ActivityThreadMirror {
    public static final RefField boundApplication = new RefField("android.app.ActivityThread", "mBoundApplication");

    public static Object currentActivityThread() {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            return method.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static class BoundApplication {
        public static final RefField providers = new RefField("android.app.ActivityThread$AppBindData", "providers");
    }

    public static class RefField {
        private java.lang.reflect.Field field;

        RefField(String className, String fieldName) {
            try {
                field = Class.forName(className).getDeclaredField(fieldName);
                field.setAccessible(true);
            } catch (Exception e) {
                field = null;
            }
        }

        /**
         * A field that was not found and a read that throws both give null, so null alone does not
         * tell the two apart.
         */
        public Object get(Object object) {
            try {
                return field == null ? null : field.get(object);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
