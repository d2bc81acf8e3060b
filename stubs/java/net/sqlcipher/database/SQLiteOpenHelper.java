// Stand-in for net.sqlcipher.database.SQLiteOpenHelper of SQLCipher for Android (net.zetetic
// android-database-sqlcipher), whose native library doesn't load on a JVM. It hands on to an
// android.database.sqlite.SQLiteOpenHelper. THE PASSWORD OF getWritableDatabase IS TAKEN AND NOT
// USED: the database file is plain, unencrypted SQLite.
package net.sqlcipher.database;

import android.content.Context;

/**
 * Creates the database on first open (onCreate) and upgrades it when the version rises
 * (onUpgrade), like android's SQLiteOpenHelper; the subclass sees the stand-in's SQLiteDatabase.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;

    /**
     * The factory is not used (see SQLiteDatabase.CursorFactory).
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    /**
     * Opens (or reopens, once closed) the database for reading and writing. The password is not
     * used: nothing is encrypted.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        try {
            return new SQLiteDatabase(helper.getWritableDatabase());
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
