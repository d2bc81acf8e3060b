// Stand-in for io.realm.RealmResults of the Realm database (realm-android-library), whose native
// runtime doesn't load on a JVM. A read-only list of the objects a query found, fixed when the
// query ran (Realm's results are live; these are not).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The objects themselves, not copies: changes made through them reach the store.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;
    private final RealmQuery<E> query;

    RealmResults(List<E> objects, RealmQuery<E> query) {
        this.objects = objects;
        this.query = query;
    }

    /**
     * The same objects in ascending order of the field's value, nulls first.
     */
    public RealmResults<E> sort(String fieldName) {
        List<E> sorted = new ArrayList<>(objects);
        Collections.sort(sorted, query.ascending(fieldName));
        return new RealmResults<>(sorted, query);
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
