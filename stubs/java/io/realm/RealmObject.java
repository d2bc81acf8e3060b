// Stand-in for io.realm.RealmObject of the Realm database (realm-android-library), whose native
// runtime doesn't load on a JVM. Model classes extend it as with Realm; here a managed object is
// the very instance kept in the in-memory store (see RealmStore), not a proxy.
package io.realm;

/**
 * Base of the stored model classes. An object is managed from Realm.createObject until it is
 * deleted. The stand-in can't stop field setters outside a write transaction, as Realm would.
 */
public abstract class RealmObject {

    transient RealmStore realmStore;
    transient boolean deleted;

    /**
     * Removes this object from its Realm; needs a write transaction on the calling thread.
     */
    public final void deleteFromRealm() {
        if (realmStore == null) {
            if (deleted) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realmStore.remove(this);
    }
}
