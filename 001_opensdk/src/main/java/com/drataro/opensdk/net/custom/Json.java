package com.drataro.opensdk.net.custom;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A JSON value built on Gson: parsed from a JSON string, or made from any object's fields.
 * The put methods and getters work on a JSON object; a getter gives its default for a missing or
 * null member.
 */
public class Json {
    private static final Gson gson = new Gson();
    private final JsonElement element;

    public Json(String json) {
        element = JsonParser.parseString(json);
    }

    public Json(Object value) {
        element = gson.toJsonTree(value);
    }

    private JsonObject object() {
        return element.getAsJsonObject();
    }

    private JsonElement member(String key) {
        JsonElement value = object().get(key);
        return value == null || value.isJsonNull() ? null : value;
    }

    public void put(String key, Json value) {
        object().add(key, value.element);
    }

    public void putString(String key, String value) {
        object().addProperty(key, value);
    }

    public void putInt(String key, int value) {
        object().addProperty(key, value);
    }

    public void putLong(String key, long value) {
        object().addProperty(key, value);
    }

    public void putBoolean(String key, boolean value) {
        object().addProperty(key, value);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    /**
     * A member that is an object or array comes back as its JSON text.
     */
    public String getString(String key, String defValue) {
        JsonElement value = member(key);
        if (value == null) {
            return defValue;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public int getInt(String key, int defValue) {
        JsonElement value = member(key);
        return value == null ? defValue : value.getAsInt();
    }

    public Json getObject(String key, String defValue) {
        JsonElement value = member(key);
        return value == null ? new Json(defValue) : new Json(value);
    }

    public Json getArray(String key, String defValue) {
        return getObject(key, defValue);
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
