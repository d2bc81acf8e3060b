// Stand-in for io.realm.RealmObjectSchema of the Realm database (realm-android-library), whose
// native runtime doesn't load on a JVM. Keeps a class's field names and types only; the stored
// objects are plain Java objects and are not changed by it.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One class of a store's schema.
 */
public class RealmObjectSchema {

    private final String className;
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public synchronized RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (fieldType == null) {
            throw new IllegalArgumentException("Field type can not be null");
        }
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, fieldType);
        return this;
    }
}
