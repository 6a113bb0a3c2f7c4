// Stand-in for Realm Java's io.realm.RealmSchema: the stored classes, as a migration sees and changes them.
package io.realm;

public class RealmSchema {
    private final Store store;

    RealmSchema(Store store) { this.store = store; }

    public RealmObjectSchema get(String className) { return store.tables.get(className); }

    public RealmObjectSchema create(String className) {
        if (store.tables.containsKey(className)) throw new IllegalArgumentException("Class already exists: " + className);
        RealmObjectSchema t = new RealmObjectSchema(store, className);
        store.tables.put(className, t);
        return t;
    }

    // Drops the class with all its objects. The store creates a class only when the app first uses it, so
    // a class the stored data never held is simply absent.
    public void remove(String className) { store.tables.remove(className); }
}
