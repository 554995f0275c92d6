/*
 * Stand-in for the chat SDK's  (the real SDK is not served): a handle to a Java list in flooJNI's
 * store.
 */
package im.floo.floolib;

import java.util.ArrayList;
import java.util.List;

public class BMXGroupMemberList extends BMXBaseObject {

    protected BMXGroupMemberList(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public BMXGroupMemberList() {
        this(flooJNI.ptr(new ArrayList<Object>()), true);
    }

    protected static long getCPtr(BMXGroupMemberList obj) {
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

    public BMXGroup.Member get(int i) {
        return (BMXGroup.Member) list().get(i);
    }
}
