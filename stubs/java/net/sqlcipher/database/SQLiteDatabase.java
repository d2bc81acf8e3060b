// Stand-in for net.sqlcipher.database.SQLiteDatabase of SQLCipher for Android (net.zetetic
// android-database-sqlcipher), whose native library doesn't load on a JVM. It hands every call on
// to an android.database.sqlite.SQLiteDatabase. THE PASSWORD IS TAKEN AND NOT USED: the database
// file is plain, unencrypted SQLite. android.database.SQLException is rethrown as
// net.sqlcipher.SQLException, which the callers catch.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;
import net.sqlcipher.SQLException;

/**
 * An open database, as SQLiteOpenHelper.getWritableDatabase gives it.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * SQLCipher loads its native libraries here. The stand-in has none, so there is nothing to
     * load.
     */
    public static void loadLibs(Context context) {
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new CursorWrapper(database.rawQuery(sql, selectionArgs));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) throws SQLException {
        try {
            return database.insertOrThrow(table, nullColumnHack, values);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return database.update(table, values, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public void execSQL(String sql) throws SQLException {
        try {
            database.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public void close() {
        database.close();
    }

    static SQLException translate(android.database.SQLException e) {
        return new SQLException(e.getMessage(), e);
    }

    /**
     * Makes the cursors of queries. The stand-in takes one for the constructor's sake and uses
     * none: its cursors come from android.database.sqlite.
     */
    public interface CursorFactory {
    }
}
