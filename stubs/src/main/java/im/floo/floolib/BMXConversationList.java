/*
 * Stand-in for the chat SDK's  (the real SDK is not served): a handle to a Java list in flooJNI's
 * store.
 */
package im.floo.floolib;

import java.util.ArrayList;
import java.util.List;

public class BMXConversationList extends BMXBaseObject {

    protected BMXConversationList(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public BMXConversationList() {
        this(flooJNI.ptr(new ArrayList<Object>()), true);
    }

    protected static long getCPtr(BMXConversationList obj) {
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

    public BMXConversation get(int i) {
        return new BMXConversation(flooJNI.ptr(list().get(i)), false);
    }
}
