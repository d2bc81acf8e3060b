// Stand-in for io.realm.RealmQuery of the Realm database (realm-android-library), whose native
// runtime doesn't load on a JVM. It filters the in-memory store's objects, reading the model's
// fields by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Conditions on one model class, all of which an object must meet. Results keep creation order.
 */
public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = field(fieldName);
        if (field.getType() != String.class) {
            throw wrongType(field, "String");
        }
        conditions.add(new Condition(field, value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalToNumber(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equalToNumber(fieldName, value);
    }

    /**
     * Unlike Realm, which throws when the Realm this query came from is closed or used from
     * another thread, this stub reads the store with no such check; findAll and max do the same.
     */
    public E findFirst() {
        for (E object : store.snapshot(clazz)) {
            if (matches(object)) return object;
        }
        return null;
    }

    /**
     * A snapshot: objects created or deleted later don't show in it.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : store.snapshot(clazz)) {
            if (matches(object)) found.add(object);
        }
        return new RealmResults<>(found, this);
    }

    /**
     * The largest value of a numeric field among the matching objects (a Long for integer
     * fields, a Double for floating ones); null when none matches.
     */
    public Number max(String fieldName) {
        Field field = field(fieldName);
        if (!isNumeric(field.getType())) {
            throw wrongType(field, "a number");
        }
        boolean integral = isIntegral(field.getType());
        Number max = null;
        for (E object : store.snapshot(clazz)) {
            if (!matches(object)) continue;
            Number value = (Number) read(field, object);
            if (value == null) continue;
            if (max == null
                    || (integral ? value.longValue() > max.longValue() : value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        if (max == null) return null;
        return integral ? (Number) max.longValue() : (Number) max.doubleValue();
    }

    Comparator<E> ascending(String fieldName) {
        final Field field = field(fieldName);
        return new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E first, E second) {
                Comparable<Object> a = (Comparable<Object>) read(field, first);
                Object b = read(field, second);
                if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
                return a.compareTo(b);
            }
        };
    }

    private RealmQuery<E> equalToNumber(String fieldName, Number value) {
        Field field = field(fieldName);
        if (!isIntegral(field.getType())) {
            throw wrongType(field, "an integer");
        }
        conditions.add(new Condition(field, value));
        return this;
    }

    private boolean matches(E object) {
        for (Condition condition : conditions) {
            Object actual = read(condition.field, object);
            Object expected = condition.value;
            if (actual instanceof Number && expected instanceof Number) {
                if (((Number) actual).longValue() != ((Number) expected).longValue()) return false;
            } else if (actual == null ? expected != null : !actual.equals(expected)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Realm accepts dotted paths that follow links to other objects; this stub does not follow
     * them. The name must be a non-static, non-transient field declared on the model class or one
     * of its superclasses, or the call throws IllegalArgumentException.
     */
    private Field field(String fieldName) {
        for (Class<?> type = clazz; type != null && type != RealmObject.class; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isIntegral(Class<?> type) {
        return type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class;
    }

    private static boolean isNumeric(Class<?> type) {
        return isIntegral(type) || type == double.class || type == Double.class
                || type == float.class || type == Float.class;
    }

    private IllegalArgumentException wrongType(Field field, String expected) {
        return new IllegalArgumentException("Field '" + field.getName() + "' of class '" + clazz.getSimpleName()
                + "' is not " + expected + " field: " + field.getType().getSimpleName());
    }

    private static final class Condition {
        final Field field;
        final Object value;

        Condition(Field field, Object value) {
            this.field = field;
            this.value = value;
        }
    }
}
