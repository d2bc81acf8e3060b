// Stand-in for io.realm.RealmSchema of the Realm database (realm-android-library), whose native
// runtime doesn't load on a JVM. The stand-in keeps the schema as names only: a class is listed
// once it is created by a migration or first used by the code (createObject, where).
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The classes of one store, by name.
 */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    /**
     * Null when the store has no class of that name, as with Realm.
     */
    public synchronized RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public synchronized RealmObjectSchema create(String className) {
        if (className == null || className.isEmpty()) {
            throw new IllegalArgumentException("Null or empty class names are not allowed");
        }
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    synchronized void register(String className) {
        if (!classes.containsKey(className)) {
            classes.put(className, new RealmObjectSchema(className));
        }
    }
}
