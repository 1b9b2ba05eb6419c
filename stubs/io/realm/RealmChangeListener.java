/* Stand-in for Realm (native core): told after each transaction. */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
