/*
 * Table and column names live here, and both the helper's schema and the handler's queries use
 * them; DetailsEntry inherits _ID from BaseColumns, which the schema makes the integer primary
 * key.
 */
package il.velriza.tricom.security.db;

import android.provider.BaseColumns;

public class UserDetailsContract {

    public UserDetailsContract() {
    }

    public static abstract class DetailsEntry implements BaseColumns {
        public static final String TABLE_NAME = "usrdetl";

        public static final String COLUMN_NAME_TOKEN = "nekot";

        public static final String COLUMN_NAME_DORSAFEN_TOKEN = "nekotargan";

        public static final String COLUMN_NAME_ACCOUNT_NUMBER = "acnum";

        public static final String COLUMN_NAME_PIN = "nip";

        public static final String COLUMN_NAME_PHONE = "enohp";

        public static final String COLUMN_NAME_ACCOUNTS_ARRAY = "actsarr";
    }

}
