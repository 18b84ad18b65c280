/*
 * Converts between JSON text and plain model objects by reflection over their fields. toJson walks
 * a value through wrap into org.json objects and arrays. getJson parses the text and hands it to
 * read, which recurses by the target field's class and generic type. Both directions use fields
 * and key, so a model's fields map to the same keys each way. Any exception during a conversion is
 * logged through L and turns the whole result into null.
 */
package com.xd.sdk.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.JsonField;

/**
 * JSON to and from model objects. A field is keyed by its {@link JsonField} value, else by its
 * name; inherited and private fields count, static and transient ones do not. Reading creates the
 * model with its no-argument constructor and sets only the keys present, so absent keys keep the
 * field's initial value. Numbers and strings are read into each other as the field asks.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /** The model, array or list as JSON text; null for null or a value JSON cannot hold. */
    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return wrap(obj).toString();
        } catch (Exception e) {
            L.e("toJson " + obj.getClass().getName(), e);
            return null;
        }
    }

    /** A JSON object read into a model, or a JSON array into an array type; null for null or bad input. */
    @SuppressWarnings("unchecked")
    public static <T> T getJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            // The class also serves as its generic type. A top-level collection class is therefore
            // not a ParameterizedType, cannot be read and comes back null; arrays and models work.
            return (T) read(new JSONTokener(json).nextValue(), type, type);
        } catch (Exception e) {
            L.e("getJson " + type.getName(), e);
            return null;
        }
    }

    private static Object wrap(Object value) throws Exception {
        if (value == null) {
            // Null becomes JSONObject.NULL, so the key is still written with a JSON null rather
            // than dropped.
            return JSONObject.NULL;
        }
        // Strings, numbers and booleans, boxed primitives included, go in unchanged.
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Reflective access covers primitive arrays too: int[]{1,2} becomes [1,2].
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(wrap(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(wrap(item));
            }
            return array;
        }
        // Any other value is treated as a model: every mapped field, own and inherited, becomes a
        // key, and nested models are handled by recursion.
        JSONObject json = new JSONObject();
        for (Field field : fields(value.getClass())) {
            json.put(key(field), wrap(field.get(value)));
        }
        return json;
    }

    /** The value as the given type; null means "leave the field as it is" for a primitive. */
    private static Object read(Object value, Class<?> type, Type generic) throws Exception {
        // Java null and JSON null both give null, so a JSON null clears a reference field and
        // leaves a primitive field untouched.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // Any JSON value becomes its text: 12 gives "12", and a nested object gives its JSON
            // text.
            return value.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            // A number is true when non-zero. Otherwise only "1", or "true" in any case, is true,
            // so "yes" and "0" give false.
            if (value instanceof Number) {
                return ((Number) value).doubleValue() != 0;
            }
            return "1".equals(value.toString()) || Boolean.parseBoolean(value.toString());
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            String text = value.toString().trim();
            // A blank string such as " " gives null, which leaves a primitive field at its initial
            // value.
            if (text.length() == 0) {
                return null;
            }
            // Strings are parsed as BigDecimal, so "3.7" read into an int gives 3 (truncated), and
            // a non-numeric string throws and fails the whole read.
            Number number = value instanceof Number ? (Number) value : new BigDecimal(text);
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
            // Every other numeric target gets a double.
            return number.doubleValue();
        }
        if (type.isArray()) {
            // A value here that is not a JSON array throws ClassCastException, which fails the
            // whole read.
            JSONArray array = (JSONArray) value;
            Class<?> itemType = type.getComponentType();
            Object result = Array.newInstance(itemType, array.length());
            for (int i = 0; i < array.length(); i++) {
                Object item = read(array.opt(i), itemType, itemType);
                // Null items are skipped, leaving the element at its default: 0 for a primitive
                // component, null otherwise.
                if (item != null) {
                    Array.set(result, i, item);
                }
            }
            return result;
        }
        if (Collection.class.isAssignableFrom(type)) {
            JSONArray array = (JSONArray) value;
            // The element class comes from the field's first type argument, so List<Item> gives
            // Item. That argument must be a plain class, not a wildcard or a nested generic.
            Class<?> itemType = (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
            // An interface type such as List gets an ArrayList; a concrete class is created
            // through its no-argument constructor.
            @SuppressWarnings("unchecked")
            Collection<Object> result = type.isInterface() ? new ArrayList<Object>()
                    : (Collection<Object>) newInstance(type);
            for (int i = 0; i < array.length(); i++) {
                // Unlike arrays, null items are kept as null elements.
                result.add(read(array.opt(i), itemType, itemType));
            }
            return result;
        }
        JSONObject json = (JSONObject) value;
        // The model is built first, so keys absent from the JSON keep the values that its
        // constructor and field initialisers gave.
        Object obj = newInstance(type);
        for (Field field : fields(type)) {
            String key = key(field);
            if (json.has(key)) {
                Object fieldValue = read(json.get(key), field.getType(), field.getGenericType());
                // Null means "skip" only for primitive fields; reference fields are set to null.
                if (fieldValue != null || !field.getType().isPrimitive()) {
                    field.set(obj, fieldValue);
                }
            }
        }
        return obj;
    }

    private static Object newInstance(Class<?> type) throws Exception {
        // setAccessible lets private no-argument constructors serve. A class without a no-argument
        // constructor throws NoSuchMethodException and fails the read.
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** The mapped fields, the class's own first; a key already taken by a subclass is skipped. */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        Set<String> keys = new HashSet<String>();
        // Walks up from the class itself. When a key is declared in both a subclass and its
        // parent, the subclass's field is kept because its key enters the set first.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // never mapped.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || !keys.add(key(field))) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String key(Field field) {
        JsonField annotation = field.getAnnotation(JsonField.class);
        return annotation != null ? annotation.value() : field.getName();
    }
}
