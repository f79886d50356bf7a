// Stand-in for the Firebase Realtime Database library (not the library itself), written for the Tortarix app.
// Wraps the JSON read from one database location. getValue(Class) fills a bean the way Firebase does
// for the app's beans: Gson matches JSON keys to field names (e.g. "isVideo", "targetUrl"), then every
// public one-argument setter whose Firebase property name is a JSON key is called too
// (setVideo <- "video", settargetURL <- "targetURL", settopicName <- "topicName").
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /** The child locations in order: an object's members, or an array's non-null elements. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                if (!entry.getValue().isJsonNull()) {
                    children.add(new DataSnapshot(entry.getValue()));
                }
            }
        } else if (value != null && value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            for (JsonElement element : array) {
                if (!element.isJsonNull()) {
                    children.add(new DataSnapshot(element));
                }
            }
        }
        return children;
    }

    /** Null when there is no data here; throws if the JSON does not fit the class. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        T result = GSON.fromJson(value, valueType);
        if (result != null && value.isJsonObject()) {
            callSetters(result, value.getAsJsonObject());
        }
        return result;
    }

    private static void callSetters(Object bean, JsonObject json) {
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            if (!name.startsWith("set") || name.length() == 3
                    || method.getParameterTypes().length != 1
                    || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            String property = propertyName(name.substring(3));
            JsonElement element = json.get(property);
            if (element == null || (element.isJsonNull() && method.getParameterTypes()[0].isPrimitive())) {
                continue;
            }
            try {
                Object argument = GSON.fromJson(element, method.getGenericParameterTypes()[0]);
                method.invoke(bean, new Object[] {argument});
            } catch (Exception e) {
                throw new RuntimeException("Cannot set property " + property + " of "
                        + bean.getClass().getName() + " from " + element, e);
            }
        }
    }

    /** Firebase's naming: the part after "set" with its leading capitals lowered ("Video" -> "video"). */
    private static String propertyName(String afterPrefix) {
        char[] chars = afterPrefix.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
