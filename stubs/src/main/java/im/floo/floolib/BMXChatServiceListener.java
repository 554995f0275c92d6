/*
 * Stand-in for the chat SDK's chat listener (the real SDK is not served): flooJNI calls it when a
 * message is sent or recalled. Subclasses override what they need.
 */
package im.floo.floolib;

public class BMXChatServiceListener {

    protected static long getCPtr(BMXChatServiceListener obj) {
        return flooJNI.ptr(obj);
    }

    public void onStatusChanged(BMXMessage msg, BMXErrorCode error) {
    }

    public void onRecallStatusChanged(BMXMessage msg, BMXErrorCode error) {
    }
}
