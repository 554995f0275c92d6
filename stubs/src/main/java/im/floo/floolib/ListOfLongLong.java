/*
 * Stand-in for the chat SDK's list of 64-bit ids (the real SDK is not served): a handle to a Java
 * list in flooJNI's store.
 */
package im.floo.floolib;

import java.util.ArrayList;
import java.util.List;

public class ListOfLongLong extends BMXBaseObject {

    protected ListOfLongLong(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public ListOfLongLong() {
        this(flooJNI.ptr(new ArrayList<Long>()), true);
    }

    protected static long getCPtr(ListOfLongLong obj) {
        return BMXBaseObject.getCPtr(obj);
    }

    private List<Long> list() {
        return flooJNI.obj(getCPtr(this));
    }

    public long size() {
        return list().size();
    }

    public boolean isEmpty() {
        return list().isEmpty();
    }

    public long get(int i) {
        return list().get(i);
    }

    public void add(long value) {
        list().add(value);
    }
}
