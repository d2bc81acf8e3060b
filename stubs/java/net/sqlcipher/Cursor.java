// Stand-in for net.sqlcipher.Cursor of SQLCipher for Android (net.zetetic
// android-database-sqlcipher), whose native library doesn't load on a JVM. As in SQLCipher it is
// an android.database.Cursor; the stand-in's rows come from android.database.sqlite, unencrypted.
package net.sqlcipher;

/**
 * Rows of a query.
 */
public interface Cursor extends android.database.Cursor {
}
