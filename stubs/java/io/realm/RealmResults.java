// Stand-in for io.realm.RealmResults of the Realm database (realm-android-library), whose native
// runtime doesn't load on a JVM. A read-only list of the objects a query found, fixed when the
// query ran (Realm's results are live; these are not).
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The objects themselves, not copies: changes made through them reach the store.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }
}
