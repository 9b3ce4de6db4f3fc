// Stand-in for the realtime database client: the value at one path of the JSON document. Children
// come in key order, as the real database orders them; getValue fills a class through its
// no-argument constructor and the setters named after the keys (key "lenght", setLenght).
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        // Arrays give no children in this stub, while the real client lists their elements under
        // the keys 0, 1, 2.
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            TreeSet<String> keys = new TreeSet<String>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            for (String childKey : keys) {
                children.add(new DataSnapshot(childKey, object.opt(childKey)));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (!(value instanceof JSONObject)) {
            // A plain value is only cast here, so a small whole number, which org.json reads as
            // Integer, throws ClassCastException when asked for as Long; the real client converts
            // numbers.
            return valueType.cast(value);
        }
        JSONObject object = (JSONObject) value;
        try {
            T result = valueType.getConstructor().newInstance();
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 1) {
                    String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    Object field = object.opt(property);
                    if (field != null && field != JSONObject.NULL) {
                        method.invoke(result, convert(field, method.getParameterTypes()[0]));
                    }
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't fill " + valueType.getName() + " from " + key, e);
        }
    }

    private static Object convert(Object field, Class<?> type) {
        if (type == String.class) {
            return String.valueOf(field);
        } else if (type == long.class || type == Long.class) {
            return ((Number) field).longValue();
        } else if (type == int.class || type == Integer.class) {
            return ((Number) field).intValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) field).doubleValue();
        }
        return field;
    }
}
