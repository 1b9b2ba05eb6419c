/* Stand-in for Realm (served, but its core is native and can't run on the JVM): an in-memory store with transactions and change listeners. */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Realm implements Closeable {
    static final List<RealmObject> objects = new ArrayList<>();
    private static final Map<RealmChangeListener<Realm>, Handler> listeners = new ConcurrentHashMap<>();
    private static final Realm INSTANCE = new Realm();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        synchronized (objects) {
            objects.clear();
        }
        listeners.clear();
    }

    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (objects) {
            transaction.execute(this);
        }
        for (Map.Entry<RealmChangeListener<Realm>, Handler> entry : listeners.entrySet()) {
            entry.getValue().post(() -> entry.getKey().onChange(this));
        }
    }

    /**
     * Returns the same object and needs no open transaction, unlike Realm, which returns a managed
     * copy.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (objects) {
            objects.add(object);
        }
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        listeners.put(listener, new Handler(Looper.myLooper()));
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        listeners.remove(listener);
    }

    /**
     * Empty here; Realm's close releases the thread's instance.
     */
    @Override public void close() {
    }
}
