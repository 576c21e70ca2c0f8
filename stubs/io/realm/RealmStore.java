// Part of the in-memory replacement for Realm (the native Realm runtime can't load on a desktop
// JVM): the one store of the process, a table of managed objects per model class. Every Realm sees
// the tables of the classes in its schema. It also reads and writes model fields by name, keeps
// the state to roll a write transaction back, and imports JSON by field name as Realm does.
package io.realm;

import com.google.gson.internal.bind.util.ISO8601Utils;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every managed object of the process in static maps, one list per model class, and writes
 * nothing to a file, so all data is lost when the process ends, unlike a Realm file. Fields are
 * read and written by reflection on each class's own declared fields. A write transaction is
 * undone by copying each row's field values, and the contents of its lists, into a Snapshot and
 * later writing them back.
 */
final class RealmStore {
    private static final Map<Class<?>, List<RealmObject>> TABLES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();
    private static final Pattern MS_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");

    /** What a write transaction started from: each table's rows and each row's field values. */
    static final class Snapshot {
        final Map<Class<?>, List<RealmObject>> rows = new HashMap<>();
        final Map<RealmObject, Object[]> values = new IdentityHashMap<>();
    }

    private RealmStore() {
    }

    static synchronized Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Field field : clazz.getDeclaredFields()) {
                // Realm's @Ignore is not checked here, so fields that Realm leaves out of its
                // schema are read, rolled back and imported from JSON like any other; static and
                // transient fields are skipped as in Realm.
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                field.setAccessible(true);
                fields.put(field.getName(), field);
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    private static Field field(Class<?> clazz, String name) {
        Field field = fields(clazz).get(name);
        if (field == null) {
            throw new IllegalArgumentException("Invalid field '" + name + "' in class " + clazz.getSimpleName());
        }
        return field;
    }

    static Object read(Object object, String fieldName) {
        try {
            return field(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newObject(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create " + clazz.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    static synchronized <E> List<E> rows(Class<E> clazz) {
        List<RealmObject> table = TABLES.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    /** Takes an object into the store; like a managed Realm object, its lists are never null. */
    static synchronized void add(RealmObject object) {
        TABLES.computeIfAbsent(object.getClass(), clazz -> new ArrayList<>()).add(object);
        object.managed = true;
        object.deleted = false;
        for (Field field : fields(object.getClass()).values()) {
            if (field.getType() == RealmList.class && read(object, field.getName()) == null) {
                write(object, field, new RealmList<>());
            }
        }
    }

    static synchronized void remove(RealmObject object) {
        List<RealmObject> table = TABLES.get(object.getClass());
        if (table != null) table.removeIf(row -> row == object);
        object.deleted = true;
    }

    static synchronized void clear(Class<?> clazz) {
        List<RealmObject> table = TABLES.remove(clazz);
        if (table != null) {
            for (RealmObject object : table) object.deleted = true;
        }
    }

    static synchronized Snapshot snapshot(Set<Class<?>> schema) {
        Snapshot snapshot = new Snapshot();
        for (Class<?> clazz : schema) {
            List<RealmObject> table = TABLES.get(clazz);
            if (table == null) continue;
            snapshot.rows.put(clazz, new ArrayList<>(table));
            Collection<Field> fields = fields(clazz).values();
            for (RealmObject object : table) {
                Object[] values = new Object[fields.size() * 2];
                int i = 0;
                for (Field field : fields) {
                    Object value = read(object, field.getName());
                    values[i++] = value;
                    values[i++] = value instanceof RealmList ? new ArrayList<>((RealmList<?>) value) : null;
                }
                snapshot.values.put(object, values);
            }
        }
        return snapshot;
    }

    /** Puts back the rows and field values that the snapshot holds, for the classes of schema. */
    @SuppressWarnings("unchecked")
    static synchronized void restore(Set<Class<?>> schema, Snapshot snapshot) {
        for (Class<?> clazz : schema) {
            List<RealmObject> table = TABLES.remove(clazz);
            if (table != null) {
                for (RealmObject object : table) object.deleted = true;
            }
            List<RealmObject> rows = snapshot.rows.get(clazz);
            if (rows == null) continue;
            TABLES.put(clazz, rows);
            for (RealmObject object : rows) {
                object.deleted = false;
                Object[] values = snapshot.values.get(object);
                int i = 0;
                for (Field field : fields(clazz).values()) {
                    Object value = values[i++];
                    Object items = values[i++];
                    write(object, field, value);
                    if (items != null) {
                        RealmList<Object> list = (RealmList<Object>) value;
                        list.clear();
                        list.addAll((List<Object>) items);
                    }
                }
            }
        }
    }

    /**
     * Creates an object from JSON, or updates the stored one with the same primary key, setting
     * only the fields that the JSON names. Nested objects and lists are imported the same way.
     */
    static synchronized <E extends RealmObject> E fromJson(Class<E> clazz, JSONObject json) throws JSONException {
        E object = null;
        for (Field field : fields(clazz).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class) && json.has(field.getName())) {
                Object key = value(field, json);
                for (E row : rows(clazz)) {
                    Object rowKey = read(row, field.getName());
                    if (key != null && rowKey != null && RealmQuery.compare(key, rowKey) == 0) {
                        object = row;
                        break;
                    }
                }
            }
        }
        boolean created = object == null;
        if (created) object = newObject(clazz);
        for (Field field : fields(clazz).values()) {
            if (json.has(field.getName())) write(object, field, value(field, json));
        }
        if (created) add(object);
        return object;
    }

    @SuppressWarnings("unchecked")
    private static Object value(Field field, JSONObject json) throws JSONException {
        String key = field.getName();
        Class<?> type = field.getType();
        if (json.isNull(key)) return null;
        if (type == String.class) return json.getString(key);
        if (type == int.class || type == Integer.class) return json.getInt(key);
        if (type == long.class || type == Long.class) return json.getLong(key);
        if (type == double.class || type == Double.class) return json.getDouble(key);
        if (type == float.class || type == Float.class) return (float) json.getDouble(key);
        if (type == boolean.class || type == Boolean.class) return json.getBoolean(key);
        if (type == Date.class) return date(json.get(key));
        if (RealmObject.class.isAssignableFrom(type)) {
            return fromJson((Class<? extends RealmObject>) type, json.getJSONObject(key));
        }
        if (type == RealmList.class) {
            Class<? extends RealmObject> itemType = (Class<? extends RealmObject>)
                    ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            JSONArray items = json.getJSONArray(key);
            RealmList<Object> list = new RealmList<>();
            for (int i = 0; i < items.length(); i++) list.add(fromJson(itemType, items.getJSONObject(i)));
            return list;
        }
        // Only the types above are imported; a short, byte or byte[] field, which Realm fills from
        // JSON, throws IllegalArgumentException here.
        throw new IllegalArgumentException("Unsupported field type " + type + " of " + key);
    }

    /** A date is milliseconds, as a number or "/Date(ms)/", or an ISO 8601 text, as in Realm. */
    private static Date date(Object value) throws JSONException {
        if (value instanceof Number) return new Date(((Number) value).longValue());
        String text = value.toString();
        Matcher ms = MS_DATE.matcher(text);
        if (ms.matches()) return new Date(Long.parseLong(ms.group(1)));
        if (text.matches("-?\\d+")) return new Date(Long.parseLong(text));
        try {
            return ISO8601Utils.parse(text, new ParsePosition(0));
        } catch (ParseException e) {
            throw new JSONException("Bad date: " + text);
        }
    }

    /** An unmanaged deep copy, as Realm's copyFromRealm makes. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E object, Map<Object, Object> copies) {
        // Nothing checks that the object is managed and not deleted, whereas Realm's copyFromRealm
        // throws IllegalArgumentException for an unmanaged or invalid object; values that are not
        // RealmObjects, Dates included, are shared with the copy rather than copied.
        if (!(object instanceof RealmObject)) return object;
        Object done = copies.get(object);
        if (done != null) return (E) done;
        E copy = (E) newObject(object.getClass());
        copies.put(object, copy);
        for (Field field : fields(object.getClass()).values()) {
            Object value = read(object, field.getName());
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<Object>) value) list.add(copy(item, copies));
                value = list;
            }
            write(copy, field, copy(value, copies));
        }
        return copy;
    }
}
