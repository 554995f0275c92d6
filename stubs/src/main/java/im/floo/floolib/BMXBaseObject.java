/*
 * Stand-in for the chat SDK's base wrapper (the real SDK is not served): holds the handle of an
 * object in flooJNI's in-memory store.
 */
package im.floo.floolib;

public class BMXBaseObject {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected BMXBaseObject(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(BMXBaseObject obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /** Points an empty out-parameter wrapper at a store object. */
    void swigReset(long cPtr) {
        swigCPtr = cPtr;
    }

    /** The store object stays reachable through its handle for other wrappers, so only the pointer is cleared. */
    public synchronized void delete() {
        swigCMemOwn = false;
        swigCPtr = 0;
    }
}
