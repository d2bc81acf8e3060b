/*
 * Upgrades the Realm schema by adding the tables and fields each old version lacks, tracking
 * oldVersion through a chain of checks.
 */
package il.net.sysazo.sharedvod;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class SharedVodMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // Because of the else-if, version 2 never reaches the version-4 block. It ends at 3, which
        // no later check matches, so it gets only these changes.
        if (oldVersion == 2) {
            schema.get("SilentLoginDetails")
                    .addField("tvodProducts", String.class);
            schema.create("SearchHistoryItems")
                    .addField("id", long.class)
                    .addField("searchHistory", String.class);
            oldVersion++;
        }
        else if (oldVersion == 4) {
            schema.create("SideMenuItems")
                    .addField("id", long.class)
                    .addField("sideMenuItems", String.class);
            schema.create("UniverseArrayItems")
                    .addField("id", long.class)
                    .addField("universeArray", String.class);
            schema.create("TranslationsItems")
                    .addField("id", long.class)
                    .addField("translationsItems", String.class);
            // Version 4 counts up to 6 here and then also runs the version-6 and version-7 blocks.
            oldVersion++;
            oldVersion++;
        }

        // Version 6 runs this block and the next one. Version 7 enters only the GDParameters
        // block.
        if (oldVersion == 6) {
            schema.create("OfflineImage")
                    .addField("imagePath", String.class)
                    .addField("imageByteArray", byte[].class);
            schema.create("OfflineLoggerItem")
                    .addField("id", long.class)
                    .addField("accountNumber", String.class)
                    .addField("eventId", String.class)
                    .addField("param1", String.class)
                    .addField("assetID", String.class)
                    .addField("assetName", String.class)
                    .addField("phone", String.class);
            oldVersion++;
        }

        if (oldVersion == 7) {
            schema.create("GDParameters")
                    .addField("id", long.class)
                    .addField("gdParameters", String.class);
        }
    }
}
