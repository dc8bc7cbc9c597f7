/*
 * Static wrappers over a SharedPreferences file named after the app package and opened in private
 * mode. put and get choose the typed accessor from the runtime type of the value or the default.
 * put saves with apply, while remove and clear go through EditorCompat, which calls apply by
 * reflection when it is found and otherwise commits.
 */
package com.drataro.opensdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class Preferences {

    /**
     * Reassigned on every put and get; the other methods use a local instance instead.
     */
    private static SharedPreferences prefs;



    /**
     * Types not listed are stored through toString, so a Double 1.5 becomes the string "1.5" and
     * reading it back needs a String default.
     */
    public static void put(Context context, String key, Object value) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else {
            edit.putString(key, value.toString());
        }
        edit.apply();
    }

    /**
     * The default's type picks the getter; a null default, or one of another type such as Double,
     * returns null whatever is stored. If the stored value has a different type than the default,
     * SharedPreferences throws ClassCastException.
     */
    public static Object get(Context context, String key, Object defValue) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Object result = null;
        if (defValue instanceof String) {
            result = prefs.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            result = prefs.getInt(key, (Integer)defValue);
        } else if (defValue instanceof Boolean) {
            result = prefs.getBoolean(key, (Boolean)defValue);
        } else if (defValue instanceof Float) {
            result = prefs.getFloat(key, (Float)defValue);
        } else if (defValue instanceof Long) {
            result = prefs.getLong(key, (Long)defValue);
        }
        return result;
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        EditorCompat.applyOrCommit(edit);
    }

    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        EditorCompat.applyOrCommit(edit);
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getAll();
    }


    private static class EditorCompat {
        /**
         * Looked up once when the class loads; null when Editor has no apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                unused.printStackTrace();
            }
            return null;
        }

        /**
         * apply writes to disk in the background; commit is reached only when apply is missing or
         * the reflective call fails, and it writes synchronously.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            if (applyMethod != null) {
                try {
                    applyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException | IllegalAccessException |
                        InvocationTargetException unused) {
                    unused.printStackTrace();
                }
            }
            editor.commit();
        }
    }

}
