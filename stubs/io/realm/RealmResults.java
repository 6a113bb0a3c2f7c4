// Stand-in for Realm Java's io.realm.RealmResults: the objects a query found, in order.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<E> found) { super(found); }

    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        for (E e : this) ((RealmObject) e).deleteFromRealm();
        clear();
        return any;
    }
}
