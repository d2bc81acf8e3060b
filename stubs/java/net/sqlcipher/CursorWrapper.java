// Stand-in for net.sqlcipher.CursorWrapper of SQLCipher for Android (net.zetetic
// android-database-sqlcipher), whose native library doesn't load on a JVM. It wraps the
// android.database.Cursor of the android.database.sqlite database the stand-in hands on to.
package net.sqlcipher;

/**
 * An android.database.Cursor seen as a net.sqlcipher.Cursor; every call goes to the wrapped one.
 */
public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
