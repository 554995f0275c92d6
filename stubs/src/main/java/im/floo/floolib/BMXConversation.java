/*
 * Stand-in for the chat SDK's conversation (the real SDK is not served): a handle to a conversation
 * in flooJNI's store, which keeps its messages in sending order.
 */
package im.floo.floolib;

public class BMXConversation extends BMXBaseObject {

    public enum Type {
        Single,
        Group,
        System;

        public final int swigValue() {
            return ordinal();
        }

        public static Type swigToEnum(int swigValue) {
            return values()[swigValue];
        }
    }

    public enum Direction {
        Up,
        Down;

        public final int swigValue() {
            return ordinal();
        }
    }

    protected BMXConversation(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    protected static long getCPtr(BMXConversation obj) {
        return BMXBaseObject.getCPtr(obj);
    }

    private flooJNI.Conv conv() {
        return flooJNI.obj(getCPtr(this));
    }

    public long conversationId() {
        return conv().id;
    }

    public Type type() {
        return conv().type;
    }
}
