// Stand-in for Realm Java's io.realm.Realm: an open handle on the store of one Realm file (see Store), with the
// queries, copies, inserts and write transactions the app makes.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * No method checks which thread calls it, so an instance works from any thread, whereas Realm Java
 * confines each instance to the thread that opened it and throws IllegalStateException elsewhere.
 */
public class Realm implements Closeable {
    public interface Transaction {
        void execute(Realm realm);
    }

    static volatile java.io.File dir;
    private static RealmConfiguration defaultConfiguration;
    private final Store store;
    private boolean closed;

    private Realm(Store store) { this.store = store; }

    public static void init(Context context) { dir = context.getFilesDir(); }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) { defaultConfiguration = configuration; }

    public static synchronized RealmConfiguration getDefaultConfiguration() { return defaultConfiguration; }

    /**
     * Each call makes a new handle; Realm Java hands back a reference-counted instance cached per
     * thread.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration c = getDefaultConfiguration();
        if (c == null) throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first.");
        return new Realm(Store.open(c));
    }

    public static boolean deleteRealm(RealmConfiguration configuration) { return Store.delete(configuration); }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> c) {
        checkOpen();
        Map<String, Field> fields = RealmObjectSchema.javaFields(c);
        return new RealmQuery<>(() -> store.locked(() -> new ArrayList<>((List<E>) store.table(c).objects)),
                (o, f) -> RealmObjectSchema.read(fields.get(f), o),
                f -> {
                    if (!fields.containsKey(f)) throw new IllegalArgumentException("Invalid field name: '" + f + "' in " + c.getSimpleName());
                });
    }

    /**
     * Works on a closed instance too; Realm Java checks that the instance is open and throws
     * IllegalStateException otherwise.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        if (object.store == null) throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        return store.locked(() -> RealmObjectSchema.copy(object, null));
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E o : objects) out.add(copyFromRealm(o));
        return out;
    }

    // Copies the object in; one whose primary key is already stored makes RealmPrimaryKeyConstraintException.
    public void insert(RealmObject object) {
        checkOpen();
        store.insert(object, false);
    }

    public void insertOrUpdate(RealmObject object) {
        checkOpen();
        store.insert(object, true);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject o : objects) insertOrUpdate(o);
    }

    public void beginTransaction() {
        checkOpen();
        store.lock.lock();
        if (store.writer != null) {
            store.lock.unlock();
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writer = Thread.currentThread();
    }

    public void commitTransaction() {
        inTransaction();
        try {
            store.save();
        } finally {
            endTransaction();
        }
    }

    // Drops what the transaction changed by reading the last committed state back from the file.
    public void cancelTransaction() {
        inTransaction();
        try {
            store.load();
        } finally {
            endTransaction();
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (store.writer == Thread.currentThread()) cancelTransaction();
            throw e;
        }
    }

    @Override
    public void close() {
        if (closed) return;
        if (store.writer == Thread.currentThread()) cancelTransaction();
        closed = true;
        store.release();
    }

    private void inTransaction() {
        if (store.writer != Thread.currentThread()) throw new IllegalStateException("Not in a write transaction.");
    }

    private void endTransaction() {
        store.writer = null;
        store.lock.unlock();
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed.");
    }
}
