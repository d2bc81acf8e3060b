/*
 * Sets up the SQLCipher database that stores the single user-details table and shares one helper
 * object across the app. Callers pass their key to getWritableDatabase(key) on that helper. On the
 * first open, SQLiteOpenHelper runs onCreate to build the table. Every open, read and write goes
 * through that one helper.
 */
package il.velriza.tricom.security.db;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class EncryptedDbHelper extends SQLiteOpenHelper {

    /**
     * static and final database variables
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "sliatedresu.db";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * _ID is declared INTEGER PRIMARY KEY, so it is an alias of SQLite's rowid and a stored _ID of
     * 1 fixes the row id; the trailing numbers are each column's position in a SELECT * result.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + UserDetailsContract.DetailsEntry.TABLE_NAME + " (" +
                    UserDetailsContract.DetailsEntry._ID + " INTEGER PRIMARY KEY," + //0
                    UserDetailsContract.DetailsEntry.COLUMN_NAME_TOKEN + TEXT_TYPE + "," + //1
                    UserDetailsContract.DetailsEntry.COLUMN_NAME_DORSAFEN_TOKEN + TEXT_TYPE + "," + //2
                    UserDetailsContract.DetailsEntry.COLUMN_NAME_ACCOUNT_NUMBER + TEXT_TYPE + "," + //3
                    UserDetailsContract.DetailsEntry.COLUMN_NAME_PIN + TEXT_TYPE + "," + //4
                    UserDetailsContract.DetailsEntry.COLUMN_NAME_PHONE + TEXT_TYPE + "," + //5
                    UserDetailsContract.DetailsEntry.COLUMN_NAME_ACCOUNTS_ARRAY + TEXT_TYPE + //6
                    " )";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + UserDetailsContract.DetailsEntry.TABLE_NAME;

    private static EncryptedDbHelper instance = null;

    /**
     * Public constructor
     * @param context
     */
    public EncryptedDbHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first caller's context builds the instance and later contexts are ignored; synchronized
     * stops two threads from both creating one on the first call.
     */
    public static synchronized EncryptedDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EncryptedDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // A failure is logged and swallowed, so the open still succeeds, just without the
            // table.
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
        } catch (SQLException e) {
            Log.e("EncryptedDbHelper", e.getMessage());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Because the create statement uses IF NOT EXISTS, an existing table keeps its rows and
        // columns unchanged.
        onCreate(sqLiteDatabase);
    }

}
