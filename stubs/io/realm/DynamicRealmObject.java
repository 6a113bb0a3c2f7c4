// Stand-in for Realm Java's io.realm.DynamicRealmObject: one stored object read and written by field name.
package io.realm;

import java.util.Map;

public class DynamicRealmObject {
    private final RealmObjectSchema schema;
    private final Map<String, Object> row;

    DynamicRealmObject(RealmObjectSchema schema, Map<String, Object> row) {
        this.schema = schema;
        this.row = row;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String field) {
        schema.need(field);
        return (T) row.get(field);
    }

    public String getString(String field) { return get(field); }

    public int getInt(String field) { return this.<Number>get(field).intValue(); }

    public double getDouble(String field) { return this.<Number>get(field).doubleValue(); }

    public void setString(String field, String v) { set(field, v); }

    public void setInt(String field, int v) { set(field, v); }

    public void setLong(String field, long v) { set(field, v); }

    public void setFloat(String field, float v) { set(field, v); }

    public void setDouble(String field, double v) { set(field, v); }

    /**
     * Writes into the stored row with no write-transaction check, unlike Realm, which throws
     * IllegalStateException outside a write transaction.
     */
    private void set(String field, Object v) {
        row.put(field, schema.need(field).norm(v));
    }
}
