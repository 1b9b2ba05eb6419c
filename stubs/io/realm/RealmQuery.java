/* Stand-in for Realm (native core): filters the stored objects of one class by field values. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        conditions.add(new Object[]{field, value, true});
        return this;
    }

    public RealmQuery<E> notEqualTo(String field, Object value) {
        conditions.add(new Object[]{field, value, false});
        return this;
    }

    /**
     * Returns a plain list copied once while holding the lock on the shared object list, unlike
     * Realm, whose findAll gives live RealmResults that update as data changes.
     */
    public List<E> findAll() {
        List<E> result = new ArrayList<>();
        synchronized (Realm.objects) {
            for (RealmObject object : Realm.objects) {
                if (clazz.isInstance(object) && matches(object)) {
                    result.add(clazz.cast(object));
                }
            }
        }
        return result;
    }

    public E findFirst() {
        List<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private boolean matches(RealmObject object) {
        try {
            for (Object[] condition : conditions) {
                Field field = clazz.getDeclaredField((String) condition[0]);
                field.setAccessible(true);
                if (Objects.equals(field.get(object), condition[1]) != (Boolean) condition[2]) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
