/*
 * Stand-in for the chat SDK's  (the real SDK is not served): a handle to a Java list in flooJNI's
 * store.
 */
package im.floo.floolib;

import java.util.ArrayList;
import java.util.List;

public class BMXMessageList extends BMXBaseObject {

    protected BMXMessageList(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public BMXMessageList() {
        this(flooJNI.ptr(new ArrayList<Object>()), true);
    }

    protected static long getCPtr(BMXMessageList obj) {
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

    public BMXMessage get(int i) {
        return new BMXMessage(flooJNI.ptr(list().get(i)), false);
    }

    public void add(BMXMessage message) {
        list().add(flooJNI.obj(BMXMessage.getCPtr(message)));
    }
}
