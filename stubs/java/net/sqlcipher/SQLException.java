// Stand-in for net.sqlcipher.SQLException of SQLCipher for Android (net.zetetic
// android-database-sqlcipher), whose native library doesn't load on a JVM. The stand-in's
// database hands on to android.database.sqlite and rethrows its android.database.SQLException
// as this one. No encryption takes place (see net.sqlcipher.database.SQLiteDatabase).
package net.sqlcipher;

/**
 * An SQL statement failed.
 */
public class SQLException extends RuntimeException {

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
