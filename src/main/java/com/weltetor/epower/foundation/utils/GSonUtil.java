/*
 * Converts objects to and from JSON with one lazily created Gson instance, returning null instead
 * of throwing on null input or any conversion failure.
 */
package com.weltetor.epower.foundation.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GSonUtil {

    private static Gson gson;

    private static Gson getGson() {
        if (gson != null) {
            return gson;
        }
        //创建gson的时候加锁防止多线程造成重复创建
        synchronized (GSonUtil.class) {
            // The null check is repeated inside the lock so that two threads which both saw null
            // still create only one instance.
            if (gson == null) {
                gson = new GsonBuilder().create();
            }
        }
        return gson;
    }

    public static String jsonFromObject(Object object) {
        if (object == null) return null;
        try {
            return getGson().toJson(object);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T objectFromJson(String jsonString, Class<T> cls){
        if (jsonString == null){
            return null;
        }
        try {
            return getGson().fromJson(jsonString, cls);
        } catch (Exception ex) {
            return null;
        }
    }
}
