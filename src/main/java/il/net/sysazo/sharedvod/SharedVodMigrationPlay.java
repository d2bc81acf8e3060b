/*
 * Upgrades this Realm schema by adding the tables and fields each old version lacks. oldVersion is
 * carried through a run of independent if checks, so an older file picks up every later step.
 */
package il.net.sysazo.sharedvod;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

/**
 * Version 2 goes to 4 and then runs on through the version-4 block. Version 4 goes to 5 and
 * gets GDParameters. Version 3 matches nothing.
 */
public class SharedVodMigrationPlay implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        if (oldVersion == 2) {
            // Version 2 extends the existing SilentLoginDetails table with tvodProducts rather
            // than creating it, so that table must already exist.
            schema.get("SilentLoginDetails")
                    .addField("tvodProducts", String.class);
            schema.create("SearchHistoryItems")
                    .addField("id", long.class)
                    .addField("searchHistory", String.class);
            oldVersion++;
            oldVersion++;
        }
        // This block adds in one step the tables that SharedVodMigration spreads over its
        // version-4 and version-6 blocks, including OfflineImage and OfflineLoggerItem.
        if (oldVersion == 4) {
            schema.create("SideMenuItems")
                    .addField("id", long.class)
                    .addField("sideMenuItems", String.class);
            schema.create("UniverseArrayItems")
                    .addField("id", long.class)
                    .addField("universeArray", String.class);
            schema.create("TranslationsItems")
                    .addField("id", long.class)
                    .addField("translationsItems", String.class);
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

        // A file already at version 5 gets only GDParameters.
        if (oldVersion == 5) {
            schema.create("GDParameters")
                    .addField("id", long.class)
                    .addField("gdParameters", String.class);
        }
    }
}
