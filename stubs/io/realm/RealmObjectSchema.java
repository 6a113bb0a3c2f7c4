// Stand-in for Realm Java's io.realm.RealmObjectSchema: one stored class (its fields, primary key and objects).
// A migration changes it through the public methods while the objects are rows (field name -> value); when the
// app uses the class they become instances of its RealmObject class.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();
    private final Store store;
    final String name;
    String pk;
    final Map<String, RealmFieldType> fields = new LinkedHashMap<>();
    List<Map<String, Object>> rows = new ArrayList<>();
    private Class<?> type;
    List<RealmObject> objects;

    RealmObjectSchema(Store store, String name) {
        this.store = store;
        this.name = name;
    }

    public RealmObjectSchema addField(String field, Class<?> c, FieldAttribute... attributes) {
        if (fields.containsKey(field)) throw new IllegalArgumentException("Field already exists in '" + name + "': " + field);
        RealmFieldType t = RealmFieldType.of(c);
        fields.put(field, t);
        for (Map<String, Object> row : rows) row.put(field, c.isPrimitive() ? t.zero : null);
        if (Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY)) addPrimaryKey(field);
        return this;
    }

    public RealmObjectSchema removeField(String field) {
        need(field);
        fields.remove(field);
        if (field.equals(pk)) pk = null;
        for (Map<String, Object> row : rows) row.remove(field);
        return this;
    }

    public RealmObjectSchema renameField(String from, String to) {
        RealmFieldType t = need(from);
        if (fields.containsKey(to)) throw new IllegalArgumentException("Field already exists in '" + name + "': " + to);
        fields.remove(from);
        fields.put(to, t);
        if (from.equals(pk)) pk = to;
        for (Map<String, Object> row : rows) row.put(to, row.remove(from));
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String field) {
        need(field);
        if (pk != null) throw new IllegalStateException(name + " already has a primary key: " + pk);
        Set<Object> seen = new HashSet<>();
        for (Map<String, Object> row : rows)
            if (!seen.add(row.get(field))) throw new IllegalArgumentException("Duplicate primary key value in " + name + "." + field + ": " + row.get(field));
        pk = field;
        return this;
    }

    // Making a field required fills its null values with the type's default, as Realm does.
    public RealmObjectSchema setNullable(String field, boolean nullable) {
        RealmFieldType t = need(field);
        if (!nullable) for (Map<String, Object> row : rows) if (row.get(field) == null) row.put(field, t.zero);
        return this;
    }

    public RealmFieldType getFieldType(String field) { return need(field); }

    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : rows) function.apply(new DynamicRealmObject(this, row));
        return this;
    }

    RealmFieldType need(String field) {
        RealmFieldType t = fields.get(field);
        if (t == null) throw new IllegalArgumentException("Field name doesn't exist on object '" + name + "': " + field);
        return t;
    }

    // The objects as instances of c (the stored rows turned into objects, the schema read off the class).
    void bind(Class<?> c) {
        if (type == c) return;
        List<Map<String, Object>> old = rows();
        // The stored field list is replaced by the class's without any comparison. Realm instead
        // throws RealmMigrationNeededException when the model classes no longer match the file's
        // schema and no migration is given.
        fields.clear();
        pk = null;
        for (Field f : javaFields(c).values()) {
            fields.put(f.getName(), RealmFieldType.of(f.getType()));
            if (f.isAnnotationPresent(PrimaryKey.class)) pk = f.getName();
        }
        type = c;
        objects = new ArrayList<>();
        for (Map<String, Object> row : old) {
            RealmObject o = (RealmObject) newInstance(c);
            for (Field f : javaFields(c).values()) {
                Object v = row.get(f.getName());
                if (v != null) write(f, o, coerce(f.getType(), v));
            }
            o.store = store;
            objects.add(o);
        }
        rows = null;
    }

    // Back to rows, as a migration and the file want them; instances handed out earlier become detached.
    void unbind() {
        if (type == null) return;
        rows = rows();
        for (RealmObject o : objects) o.store = null;
        type = null;
        objects = null;
    }

    List<Map<String, Object>> rows() {
        if (type == null) return rows;
        List<Map<String, Object>> out = new ArrayList<>();
        for (RealmObject o : objects) {
            Map<String, Object> row = new HashMap<>();
            for (Field f : javaFields(type).values()) row.put(f.getName(), fields.get(f.getName()).norm(read(f, o)));
            out.add(row);
        }
        return out;
    }

    static Map<String, Field> javaFields(Class<?> c) {
        return FIELDS.computeIfAbsent(c, k -> {
            Map<String, Field> m = new LinkedHashMap<>();
            for (Class<?> x = k; x != RealmObject.class && x != Object.class; x = x.getSuperclass())
                for (Field f : x.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    m.put(f.getName(), f);
                }
            return m;
        });
    }

    @SuppressWarnings("unchecked")
    static <E> E copy(E from, E to) {
        if (to == null) to = (E) newInstance(from.getClass());
        for (Field f : javaFields(from.getClass()).values()) write(f, to, read(f, from));
        return to;
    }

    static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> c) {
        try {
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A RealmObject class needs a no-argument constructor: " + c, e);
        }
    }

    private static Object coerce(Class<?> t, Object v) {
        if (!(v instanceof Number)) return v;
        Number n = (Number) v;
        if (t == int.class || t == Integer.class) return n.intValue();
        if (t == long.class || t == Long.class) return n.longValue();
        if (t == float.class || t == Float.class) return n.floatValue();
        if (t == double.class || t == Double.class) return n.doubleValue();
        return v;
    }
}
