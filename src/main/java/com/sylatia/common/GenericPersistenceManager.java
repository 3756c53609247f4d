/*
 * Wraps one private SharedPreferences file named "GenericPersistenceManager" behind a process-wide
 * instance. Primitives are stored directly, and other objects are stored as Gson JSON strings via
 * set and get. initInstance must supply a Context before any read or write, because every accessor
 * goes through getPreferences, which uses that Context. Each write commits synchronously on the
 * calling thread.
 */
package com.sylatia.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GenericPersistenceManager {

    public static String KEY_ENVIRONMENT = "KEY_ENVIRONMENT";
    public static final String APPS_SUPPORTED = "APPS_SUPPORTED";
    public static final String VALID_SUBSCRIPTIONS="VALID_SUBSCRIPTIONS";
    public static final String USER = "USER";
    public static final String         TRIGGERING_GAME_APP_PACKAGE_ID = "TRIGGERING_GAME_APP_PACKAGE_ID";
    public static final String         TRIGGERING_GAME_APP_SDK_KEY = "TRIGGERING_GAME_APP_SDK_KEY";





    private Context context;
    private Gson gson = new Gson();
    private static GenericPersistenceManager INSTANCE;

    /**
     * Creates the instance on first call; the Context is supplied separately through initInstance.
     */
    public static GenericPersistenceManager getInstance() {
        if (INSTANCE==null) {
            INSTANCE = new GenericPersistenceManager();
        }
        return INSTANCE;
    }

    public void initInstance(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("GenericPersistenceManager", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * CUSTOM writes nothing, so whatever environment was stored before stays in place.
     */
    public void setEnvironment(Environment environment) {

        if (environment == Environment.TEST) {

            putString(KEY_ENVIRONMENT, CommonNetworkBroker.ENV_TEST);

        } else if (environment == Environment.PRODUCTION) {

            putString(KEY_ENVIRONMENT, CommonNetworkBroker.ENV_PROD);

        }
    }

    /**
     * commit writes to disk before returning; its success result is not passed on.
     */
    public void putLong(String key, long value) {
        getEditor().putLong(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        getEditor().putInt(key, value).commit();
    }

    public void putFloat(String key, float value) {
        getEditor().putFloat(key, value).commit();
    }

    public void putString(String key, String value) {
        getEditor().putString(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * A null object stores null, which SharedPreferences treats as removing the key, so a later
     * get returns null.
     */
    public void set(String key, Object obj) {
        putString(key, obj!=null?gson.toJson(obj):null);
    }

    /**
     * type may be a Class or a generic Type; a missing key gives null, and stored JSON that does
     * not fit the type makes Gson throw.
     */
    public <T> T get(String key, Type type) {
        String json = getString(key, null);
        if (json!=null && json!="") {
            return gson.fromJson(json, type);
        } else {
            return null;
        }
    }
}
