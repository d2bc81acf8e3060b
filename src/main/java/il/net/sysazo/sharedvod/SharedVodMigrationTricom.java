/*
 * Brings a Realm file at version 0 up to date by adding the GDParameters table with an id and a
 * string field. Any other old version leaves the schema unchanged.
 */
package il.net.sysazo.sharedvod;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class SharedVodMigrationTricom implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        if (oldVersion == 0) {
            schema.create("GDParameters")
                    .addField("id", long.class)
                    .addField("gdParameters", String.class);
        }
    }
}
