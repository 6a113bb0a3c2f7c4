// Stand-in for Realm Java's io.realm.DynamicRealm: the untyped view of the stored data a migration works on.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(Store store) { schema = new RealmSchema(store); }

    public RealmSchema getSchema() { return schema; }

    public RealmQuery<DynamicRealmObject> where(String className) {
        RealmObjectSchema t = schema.get(className);
        if (t == null) throw new IllegalArgumentException("Class does not exist in the Realm: " + className);
        return new RealmQuery<>(() -> {
            List<DynamicRealmObject> l = new ArrayList<>();
            for (Map<String, Object> row : t.rows) l.add(new DynamicRealmObject(t, row));
            return l;
        }, DynamicRealmObject::get, t::need);
    }
}
