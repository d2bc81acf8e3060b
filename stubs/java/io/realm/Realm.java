// Stand-in for io.realm.Realm of the Realm database (realm-android-library 10.x), whose native
// core doesn't load on a JVM. It keeps the objects in process memory, one store per Realm file
// path (see RealmStore); nothing reaches the disk and the encryption key encrypts nothing.
// Differences from Realm: query results are snapshots, not live; instances are not confined to
// their thread; field changes made in a cancelled transaction stay.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A Realm opened on one store. Writes happen inside a write transaction (beginTransaction ..
 * commitTransaction, or executeTransaction / executeTransactionAsync), one writer at a time.
 */
public class Realm {

    public static final String DEFAULT_REALM_NAME = "default.realm";

    static volatile Context applicationContext;
    private static volatile RealmConfiguration defaultConfiguration;

    // Async transactions run one after the other on one background thread.
    private static final ExecutorService ASYNC_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RealmAsyncTransaction");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private boolean inTransaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    /**
     * Takes the application context (its files folder holds the Realm files) and sets the default
     * configuration to "default.realm". Each call takes the context given, so a new Application
     * (one per test under Robolectric) gets its own files folder and so its own stores.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context appContext = context.getApplicationContext();
        applicationContext = appContext != null ? appContext : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Opens the default configuration's store, migrating it first if it was opened earlier in
     * the process with a lower schema version.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(configuration, RealmStore.open(configuration));
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + store.getPath());
        }
        store.beginWrite();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        store.commitWrite();
        inTransaction = false;
    }

    /**
     * Drops the objects created and brings back the objects deleted in the transaction.
     */
    public void cancelTransaction() {
        checkInTransaction();
        store.cancelWrite();
        inTransaction = false;
    }

    /**
     * Runs the transaction and commits it; if it throws, it is cancelled and the exception
     * passed on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Returns at once. The transaction runs on a background Realm of the same configuration;
     * onSuccess then runs on the calling thread's Looper (or, on a thread without one, on the
     * background thread). A failed transaction is cancelled and its exception printed.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * As above; a failed transaction's exception goes to onError on the calling thread's Looper.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        final Handler callbackHandler = looper != null ? new Handler(looper) : null;
        final RealmConfiguration asyncConfiguration = configuration;
        ASYNC_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Realm bgRealm = new Realm(asyncConfiguration, RealmStore.open(asyncConfiguration));
                Throwable failure = null;
                try {
                    bgRealm.executeTransaction(transaction);
                } catch (Throwable e) {
                    e.printStackTrace();
                    failure = e;
                }
                final Throwable error = failure;
                if (error == null ? onSuccess == null : onError == null) return;
                Runnable callback = new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) onSuccess.onSuccess();
                        else onError.onError(error);
                    }
                };
                if (callbackHandler != null) {
                    callbackHandler.post(callback);
                } else {
                    callback.run();
                }
            }
        });
    }

    /**
     * Makes a new object of the model class (through its no-argument constructor) and stores it.
     * Needs a write transaction.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        store.checkInWrite();
        E object;
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName()
                    + ": a model class needs a no-argument constructor", e);
        }
        store.add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Ends this instance (the store and the objects read through it stay); using it after throws.
     */
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * A unit of writes, run inside a write transaction.
     */
    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
