/*
 * Holds one page of banned group members as a native object, made up of a result list plus count,
 * offset and cursor, each read through flooJNI. The wrapper keeps its own native pointer and hands
 * the upcast pointer to BMXBaseObject. Its delete frees this level first and then defers to the
 * base class. Constructors build the page empty, from a list with an offset, from a list with a
 * cursor, or as a copy, and the wrapper owns each new page.
 */
package im.floo.floolib;

public class BMXGroupBannedMemberResultPage extends BMXBaseObject {
  /**
   * Pointer at this class's level, kept apart from the upcast pointer held by the base class.
   */
  public transient long swigCPtr;

  protected BMXGroupBannedMemberResultPage(long cPtr, boolean cMemoryOwn) {
    // The base class receives the pointer converted to its native base type, since the two
    // addresses can differ.
    super(flooJNI.BMXGroupBannedMemberResultPage_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BMXGroupBannedMemberResultPage obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized against the finalizer; the inherited swigCMemOwn already reads false by the time
   * super.delete() runs.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        flooJNI.delete_BMXGroupBannedMemberResultPage(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public long count() {
    return flooJNI.BMXGroupBannedMemberResultPage_count(swigCPtr, this);
  }

  public BMXGroupBannedMemberList result() {
    // Passes false as the ownership flag for the returned list wrapper, unlike the constructors
    // here, which pass true.
    return new BMXGroupBannedMemberList(flooJNI.BMXGroupBannedMemberResultPage_result(swigCPtr, this), false);
  }

  public long offset() {
    return flooJNI.BMXGroupBannedMemberResultPage_offset(swigCPtr, this);
  }

  public String cursor() {
    return flooJNI.BMXGroupBannedMemberResultPage_cursor(swigCPtr, this);
  }

  public BMXGroupBannedMemberResultPage() {
    this(flooJNI.new_BMXGroupBannedMemberResultPage__SWIG_0(), true);
  }

  public BMXGroupBannedMemberResultPage(BMXGroupBannedMemberList members, long offset) {
    this(flooJNI.new_BMXGroupBannedMemberResultPage__SWIG_1(BMXGroupBannedMemberList.getCPtr(members), members, offset), true);
  }

  public BMXGroupBannedMemberResultPage(BMXGroupBannedMemberList members, String cursor) {
    this(flooJNI.new_BMXGroupBannedMemberResultPage__SWIG_2(BMXGroupBannedMemberList.getCPtr(members), members, cursor), true);
  }

  /**
   * A null other is sent as pointer 0.
   */
  public BMXGroupBannedMemberResultPage(BMXGroupBannedMemberResultPage other) {
    this(flooJNI.new_BMXGroupBannedMemberResultPage__SWIG_3(getCPtr(other), other), true);
  }
}
