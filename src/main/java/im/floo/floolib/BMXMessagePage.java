/*
 * Wraps a native page of messages, made up of a message list with count, offset and cursor. The
 * list and the three values are all read through flooJNI. The wrapper keeps its own pointer and
 * passes the upcast one to BMXBaseObject. Its delete frees this level, zeroes the pointer, and
 * then runs the base delete. Pages are created empty, from a list with an offset or a cursor, or
 * by copying, and the wrapper owns each new page.
 */
package im.floo.floolib;

public class BMXMessagePage extends BMXBaseObject {
  public transient long swigCPtr;

  protected BMXMessagePage(long cPtr, boolean cMemoryOwn) {
    // Base class gets the pointer upcast to its native type.
    super(flooJNI.BMXMessagePage_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BMXMessagePage obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized against the finalizer; swigCMemOwn is cleared before the native free and before
   * super.delete().
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        flooJNI.delete_BMXMessagePage(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public long count() {
    return flooJNI.BMXMessagePage_count(swigCPtr, this);
  }

  public BMXMessageList result() {
    // Wraps the message list with ownership false, unlike the pages built by the constructors.
    return new BMXMessageList(flooJNI.BMXMessagePage_result(swigCPtr, this), false);
  }

  public long offset() {
    return flooJNI.BMXMessagePage_offset(swigCPtr, this);
  }

  public String cursor() {
    return flooJNI.BMXMessagePage_cursor(swigCPtr, this);
  }

  public BMXMessagePage() {
    this(flooJNI.new_BMXMessagePage__SWIG_0(), true);
  }

  public BMXMessagePage(BMXMessageList messages, long offset) {
    this(flooJNI.new_BMXMessagePage__SWIG_1(BMXMessageList.getCPtr(messages), messages, offset), true);
  }

  public BMXMessagePage(BMXMessageList messages, String cursor) {
    this(flooJNI.new_BMXMessagePage__SWIG_2(BMXMessageList.getCPtr(messages), messages, cursor), true);
  }

  public BMXMessagePage(BMXMessagePage other) {
    // A null other arrives as pointer 0.
    this(flooJNI.new_BMXMessagePage__SWIG_3(getCPtr(other), other), true);
  }
}
