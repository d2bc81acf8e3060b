package il.velriza.tricom.security.db;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Wraps the user details table in the encrypted database opened with the given key. Most methods
 * close the database when they finish, so later calls may find it closed.
 */
public class EncryptedDbHandler {

    private SQLiteDatabase db;
    private String key;
    private EncryptedDbHelper dbHelper;
    private Context context;

    /**
     * Constructor
     *
     * @param context
     */
    public EncryptedDbHandler(Context context, String key) {
        // create an instance of EncryptedDbHelper
        this.context = context;
        this.key = key;
        dbHelper = EncryptedDbHelper.getInstance(context);
        if(db == null) {
            db = EncryptedDbHelper.getInstance(context).getWritableDatabase(key);
        }
    }

    /**
     * @param values
     */
    public void insertUserDetails(ContentValues values) {
        // Reopens the database with the key because an earlier call may have closed it.
        db = EncryptedDbHelper.getInstance(context).getWritableDatabase(key);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM 'usrdetl';", null);
            // A non-empty table is updated in place: the row whose _id is 1, the id
            // buildInsertContentValues gives (and the first row id SQLite assigns). An
            // empty table gets a new row, and insertOrThrow reports a failed insert as an
            // SQLException, which is caught below.
            if (cursor.getCount() > 0) {
                db.update("usrdetl",
                        values,
                        "_id=?",
                        new String[]{"1"});
            } else {
                db.insertOrThrow(
                        "usrdetl",
                        null,
                        values);
            }
            db.close();
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Also runs when an exception was thrown. The isOpen and isClosed checks prevent a
            // second close after the normal path.
            if (db.isOpen()) {
                db.close();
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * This method retrieve the row from the db
     *
     * @return User information
     */
    public ContentValues fetchUserDetails() {
        // Stays empty when the table has no row or the query throws, so callers get an empty set
        // rather than null.
        ContentValues contentValues = new ContentValues();
        db = EncryptedDbHelper.getInstance(context).getWritableDatabase(key);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM 'usrdetl';", null);
            // Only the first row is read. The COLUMN_NAME_DORSAFEN_TOKEN column is not copied into
            // the result.
            if (cursor != null && cursor.moveToFirst()) {
                contentValues.put(UserDetailsContract.DetailsEntry.COLUMN_NAME_TOKEN,
                        cursor.getString(cursor.getColumnIndex(UserDetailsContract.DetailsEntry.COLUMN_NAME_TOKEN)));
                contentValues.put(UserDetailsContract.DetailsEntry.COLUMN_NAME_ACCOUNT_NUMBER,
                        cursor.getString(cursor.getColumnIndex(UserDetailsContract.DetailsEntry.COLUMN_NAME_ACCOUNT_NUMBER)));
                contentValues.put(UserDetailsContract.DetailsEntry.COLUMN_NAME_PIN,
                        cursor.getString(cursor.getColumnIndex(UserDetailsContract.DetailsEntry.COLUMN_NAME_PIN)));
                contentValues.put(UserDetailsContract.DetailsEntry.COLUMN_NAME_PHONE,
                        cursor.getString(cursor.getColumnIndex(UserDetailsContract.DetailsEntry.COLUMN_NAME_PHONE)));
                contentValues.put(UserDetailsContract.DetailsEntry.COLUMN_NAME_ACCOUNTS_ARRAY,
                        cursor.getString(cursor.getColumnIndex(UserDetailsContract.DetailsEntry.COLUMN_NAME_ACCOUNTS_ARRAY)));
            }
            cursor.close();
            db.close();

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {

            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        return contentValues;
    }

    /**
     * This method update the row of the db
     *
     * @param usrtoken  Related token
     * @param userDetails
     * @return true if the Details were successfully updated
     */
    public boolean upDateUserDetails(String usrtoken, ContentValues userDetails) {
        // Rows are matched by token. Zero matching rows still returns true; only an SQLException
        // gives false. The database is left open.
        try {
            db = EncryptedDbHelper.getInstance(context).getWritableDatabase(key);
            db.update(
                    UserDetailsContract.DetailsEntry.TABLE_NAME,
                    userDetails,
                    UserDetailsContract.DetailsEntry.COLUMN_NAME_TOKEN + "=?",
                    new String[]{usrtoken}
            );
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * to clear all user details for reset application
     *
     * @return true if user details are deleted true otherwise false
     */

    public boolean clearUserDetails() {
        try {
            db = EncryptedDbHelper.getInstance(context).getWritableDatabase(key);
            // Removes every row but keeps the table.
            db.execSQL("delete from usrdetl");
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }
        return true;
    }

    /**
     * Build the proper ContentValues set as column name and value
     * according to the parameters received
     *
     * @param usrtoken The current token, received by the login page
     * @return Proper ContentValues
     */
    public ContentValues buildInsertContentValues(String usrtoken, String nagratoken, String acnum, String nip, String enohp) {
        ContentValues ret = new ContentValues();
        // The built values always carry _ID 1.
        ret.put(UserDetailsContract.DetailsEntry._ID, Integer.valueOf(1));
        ret.put(UserDetailsContract.DetailsEntry.COLUMN_NAME_TOKEN, usrtoken);
        ret.put(UserDetailsContract.DetailsEntry.COLUMN_NAME_DORSAFEN_TOKEN, nagratoken);
        ret.put(UserDetailsContract.DetailsEntry.COLUMN_NAME_ACCOUNT_NUMBER, acnum);
        ret.put(UserDetailsContract.DetailsEntry.COLUMN_NAME_PIN, nip);
        ret.put(UserDetailsContract.DetailsEntry.COLUMN_NAME_PHONE, enohp);
        return ret;
    }


    /**
     * check if user details are stored
     *
     * @return true if user details are stored false otherwise
     */
    public synchronized boolean isLoggedIn() {
        // Empty defaults make the result false when no row exists or the query throws.
        String usrtoken = "";
        String acnum = "";
        db = EncryptedDbHelper.getInstance(context).getWritableDatabase(key);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM 'usrdetl';", null);
            if (cursor.getCount() > 0 && (cursor != null && cursor.moveToFirst())) {
                usrtoken = cursor.getString(cursor.getColumnIndex(UserDetailsContract.DetailsEntry.COLUMN_NAME_TOKEN));
                acnum = cursor.getString(cursor.getColumnIndex(UserDetailsContract.DetailsEntry.COLUMN_NAME_ACCOUNT_NUMBER));
            }
            cursor.close();
            db.close();

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db.isOpen()) {
                db.close();
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Both the token and the account number must be non-empty to count as logged in.
        return !usrtoken.isEmpty() && !acnum.isEmpty();
    }
}
