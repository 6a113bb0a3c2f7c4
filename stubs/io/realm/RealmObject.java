// Stand-in for Realm Java's io.realm.RealmObject: base of the app's stored classes. An object returned by a
// query is the stored one (managed); a new or copied object is detached.
package io.realm;

public abstract class RealmObject {
    transient Store store;

    public final void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("Object is not managed by Realm");
        store.delete(this);
    }
}
