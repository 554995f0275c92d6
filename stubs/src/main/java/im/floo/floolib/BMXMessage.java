/*
 * Stand-in for the chat SDK's message (the real SDK is not served): a handle to a text message in
 * flooJNI's store. The id and time are given when the message is sent.
 */
package im.floo.floolib;

public class BMXMessage extends BMXBaseObject {

    public enum MessageType {
        Single,
        Group,
        System
    }

    protected BMXMessage(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    protected static long getCPtr(BMXMessage obj) {
        return BMXBaseObject.getCPtr(obj);
    }

    /** A text message from one user to a user or group, for the given conversation. */
    public static BMXMessage createMessage(long from, long to, MessageType type, long conversationId, String content) {
        flooJNI.Msg msg = new flooJNI.Msg();
        msg.from = from;
        msg.to = to;
        msg.type = type;
        msg.conversationId = conversationId;
        msg.content = content;
        return new BMXMessage(flooJNI.ptr(msg), true);
    }

    private flooJNI.Msg msg() {
        return flooJNI.obj(getCPtr(this));
    }

    public long msgId() {
        return msg().id;
    }

    public MessageType type() {
        return msg().type;
    }

    public long conversationId() {
        return msg().conversationId;
    }

    public String content() {
        return msg().content;
    }

    public long serverTimestamp() {
        return msg().timestamp;
    }
}
