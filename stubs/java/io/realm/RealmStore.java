// Stand-in internals for the Realm database runtime (io.realm, realm-android-library), whose
// native core doesn't load on a JVM. Not a Realm API class: it is the in-process store behind the
// stand-in's Realm, one per Realm file path. Nothing is written to disk and nothing is encrypted.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Objects of one Realm "file", kept in memory for the life of the process, in creation order per
 * model class. The objects are the very instances createObject handed out, so every query sees
 * the changes made through them. One writer at a time, as in Realm: a thread holds the write lock
 * from beginTransaction to commitTransaction or cancelTransaction.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private final String path;
    private long schemaVersion;
    private final RealmSchema schema = new RealmSchema();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    // Undo steps of the open write transaction, run last-first by cancelWrite.
    private final Deque<Runnable> undoLog = new ArrayDeque<>();

    private RealmStore(String path, long schemaVersion) {
        this.path = path;
        this.schemaVersion = schemaVersion;
    }

    /**
     * Opens the store of the configuration's path. A store that exists with a lower schema
     * version is first taken to the configuration's version by its migration, as Realm does when
     * it opens an older file.
     */
    static RealmStore open(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.path);
            if (store == null) {
                store = new RealmStore(configuration.path, configuration.schemaVersion);
                STORES.put(configuration.path, store);
                return store;
            }
            if (configuration.schemaVersion < store.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + configuration.schemaVersion
                        + " is less than last set version " + store.schemaVersion + ".");
            }
            if (configuration.schemaVersion > store.schemaVersion) {
                if (configuration.migration == null) {
                    throw new IllegalStateException("Migration is required due to schema version change from "
                            + store.schemaVersion + " to " + configuration.schemaVersion
                            + " but no migration is set: " + configuration.path);
                }
                store.writeLock.lock();
                try {
                    configuration.migration.migrate(new DynamicRealm(store.schema),
                            store.schemaVersion, configuration.schemaVersion);
                    store.schemaVersion = configuration.schemaVersion;
                } finally {
                    store.writeLock.unlock();
                }
            }
            return store;
        }
    }

    String getPath() {
        return path;
    }

    void beginWrite() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + path);
        }
        writeLock.lock();
        synchronized (this) {
            undoLog.clear();
        }
    }

    void commitWrite() {
        checkInWrite();
        synchronized (this) {
            undoLog.clear();
        }
        writeLock.unlock();
    }

    /**
     * Undoes the objects created and deleted in the transaction. Field values set on objects
     * can't be rolled back by this stand-in.
     */
    void cancelWrite() {
        checkInWrite();
        synchronized (this) {
            while (!undoLog.isEmpty()) {
                undoLog.pop().run();
            }
        }
        writeLock.unlock();
    }

    boolean isInWrite() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    synchronized void registerClass(Class<?> clazz) {
        schema.register(clazz.getSimpleName());
    }

    synchronized void add(final RealmObject object) {
        checkInWrite();
        registerClass(object.getClass());
        final List<RealmObject> table = table(object.getClass());
        table.add(object);
        object.realmStore = this;
        undoLog.push(new Runnable() {
            @Override
            public void run() {
                table.remove(object);
                object.realmStore = null;
            }
        });
    }

    synchronized void remove(final RealmObject object) {
        checkInWrite();
        final List<RealmObject> table = table(object.getClass());
        final int index = table.indexOf(object);
        if (index < 0) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        table.remove(index);
        object.realmStore = null;
        object.deleted = true;
        undoLog.push(new Runnable() {
            @Override
            public void run() {
                table.add(index, object);
                object.realmStore = RealmStore.this;
                object.deleted = false;
            }
        });
    }

    /**
     * A copy of the class's objects, in creation order.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> List<E> snapshot(Class<E> clazz) {
        registerClass(clazz);
        return new ArrayList<>((List<E>) table(clazz));
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }
}
