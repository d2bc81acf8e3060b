// Stand-in for io.realm.RealmMigration of the Realm database (realm-android-library), whose
// native runtime doesn't load on a JVM. The stand-in runs it on a schema kept as names only.
package io.realm;

/**
 * Takes a stored Realm from oldVersion to newVersion. Called by the stand-in when a store opened
 * earlier in the process is opened with a higher schema version.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
