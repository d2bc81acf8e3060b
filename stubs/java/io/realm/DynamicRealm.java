// Stand-in for io.realm.DynamicRealm of the Realm database (realm-android-library), whose native
// runtime doesn't load on a JVM. Only the schema access that migrations use.
package io.realm;

/**
 * The Realm a migration works on: it gives the store's schema, kept as class and field names.
 */
public final class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
