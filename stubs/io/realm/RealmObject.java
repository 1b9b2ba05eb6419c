/* Stand-in for Realm (native core): a stored object. */
package io.realm;

public abstract class RealmObject {
    public void deleteFromRealm() {
        synchronized (Realm.objects) {
            Realm.objects.remove(this);
        }
    }
}
