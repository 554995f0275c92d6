/*
 * Stand-in for the chat SDK's  (the real SDK is not served): a handle to a Java list in flooJNI's
 * store.
 */
package im.floo.floolib;

import java.util.ArrayList;
import java.util.List;

public class BMXRosterItemList extends BMXBaseObject {

    protected BMXRosterItemList(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public BMXRosterItemList() {
        this(flooJNI.ptr(new ArrayList<Object>()), true);
    }

    protected static long getCPtr(BMXRosterItemList obj) {
        return BMXBaseObject.getCPtr(obj);
    }

    private List<Object> list() {
        return flooJNI.obj(getCPtr(this));
    }

    public long size() {
        return list().size();
    }

    public boolean isEmpty() {
        return list().isEmpty();
    }

    public BMXRosterItem get(int i) {
        return new BMXRosterItem(flooJNI.ptr(list().get(i)), false);
    }
}
