// Stand-in for Realm Java's storage core (internal to io.realm): the classes of one Realm file, held in memory
// once per file and written to the file (Java serialization of rows of field values) at the end of each write
// transaction, so every Realm instance on that file, and the app after a restart, reads what was committed.
package io.realm;

import io.realm.exceptions.RealmFileException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

final class Store {
    private static final Map<File, Store> OPEN = new HashMap<>();
    private final File file;
    private long version = -1;
    private int refs;
    final ReentrantLock lock = new ReentrantLock();
    Thread writer;
    final Map<String, RealmObjectSchema> tables = new LinkedHashMap<>();

    private Store(File file) { this.file = file; }

    static Store open(RealmConfiguration c) {
        synchronized (OPEN) {
            Store s = OPEN.computeIfAbsent(c.file, Store::new);
            try {
                if (s.version < 0) s.load();
                if (s.version != c.version) s.locked(() -> s.upgrade(c));
            } catch (RuntimeException e) {
                OPEN.remove(c.file);
                throw e;
            }
            s.refs++;
            return s;
        }
    }

    static boolean delete(RealmConfiguration c) {
        synchronized (OPEN) {
            Store s = OPEN.get(c.file);
            if (s != null && s.refs > 0)
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remaining open instances: " + s.refs);
            OPEN.remove(c.file);
            return !c.file.exists() || c.file.delete();
        }
    }

    void release() {
        synchronized (OPEN) { refs--; }
    }

    private Object upgrade(RealmConfiguration c) {
        if (version > c.version)
            throw new IllegalArgumentException("Provided schema version " + c.version + " is less than last set version " + version);
        if (version >= 0) {
            // A missing migration raises IllegalStateException here, where Realm reports it with
            // RealmMigrationNeededException.
            if (c.migration == null) throw new IllegalStateException("Migration is required from version " + version + " to " + c.version);
            for (RealmObjectSchema t : tables.values()) t.unbind();
            c.migration.migrate(new DynamicRealm(this), version, c.version);
        }
        version = c.version;
        save();
        return null;
    }

    <T> T locked(Supplier<T> body) {
        lock.lock();
        try {
            return body.get();
        } finally {
            lock.unlock();
        }
    }

    RealmObjectSchema table(Class<?> c) {
        RealmObjectSchema t = tables.computeIfAbsent(c.getSimpleName(), n -> new RealmObjectSchema(this, n));
        t.bind(c);
        return t;
    }

    void insert(RealmObject o, boolean update) {
        inWrite();
        RealmObjectSchema t = table(o.getClass());
        if (t.pk != null) {
            Field keyField = RealmObjectSchema.javaFields(o.getClass()).get(t.pk);
            Object key = RealmObjectSchema.read(keyField, o);
            for (RealmObject e : t.objects)
                if (RealmQuery.cmp(RealmObjectSchema.read(keyField, e), key) == 0) {
                    if (!update) throw new RealmPrimaryKeyConstraintException("Value already exists: " + key);
                    RealmObjectSchema.copy(o, e);
                    return;
                }
        }
        RealmObject copy = RealmObjectSchema.copy(o, null);
        copy.store = this;
        t.objects.add(copy);
    }

    void delete(RealmObject o) {
        inWrite();
        table(o.getClass()).objects.removeIf(e -> e == o);
        o.store = null;
    }

    private void inWrite() {
        if (writer != Thread.currentThread())
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    @SuppressWarnings("unchecked")
    void load() {
        tables.clear();
        if (!file.exists()) return;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            version = in.readLong();
            for (Map.Entry<String, Object[]> e : ((Map<String, Object[]>) in.readObject()).entrySet()) {
                RealmObjectSchema t = new RealmObjectSchema(this, e.getKey());
                t.pk = (String) e.getValue()[0];
                ((Map<String, String>) e.getValue()[1]).forEach((f, type) -> t.fields.put(f, RealmFieldType.valueOf(type)));
                t.rows = (List<Map<String, Object>>) e.getValue()[2];
                tables.put(t.name, t);
            }
        } catch (Exception e) {
            throw new RealmFileException("Unreadable Realm file " + file, e);
        }
    }

    void save() {
        Map<String, Object[]> data = new LinkedHashMap<>();
        for (RealmObjectSchema t : tables.values()) {
            Map<String, String> types = new LinkedHashMap<>();
            t.fields.forEach((f, type) -> types.put(f, type.name()));
            data.put(t.name, new Object[]{t.pk, types, new ArrayList<>(t.rows())});
        }
        File tmp = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeLong(version);
            out.writeObject(data);
        } catch (Exception e) {
            throw new RealmFileException("Cannot write Realm file " + file, e);
        }
        try {
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new RealmFileException("Cannot write Realm file " + file, e);
        }
    }
}
