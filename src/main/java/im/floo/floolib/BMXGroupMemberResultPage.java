/*
 * Wraps a native page of group members, exposing its member list, count, offset and cursor through
 * flooJNI reads. It stores its own pointer while BMXBaseObject holds the upcast one. Its delete
 * releases this level and then calls the base delete. New pages come from an empty constructor, a
 * list with a numeric offset, a list with a string cursor, or a copy, and each new page is owned
 * by its wrapper.
 */
package im.floo.floolib;

public class BMXGroupMemberResultPage extends BMXBaseObject {
  public transient long swigCPtr;

  protected BMXGroupMemberResultPage(long cPtr, boolean cMemoryOwn) {
    // Upcast pointer goes to the base class; this class keeps the original for its own calls.
    super(flooJNI.BMXGroupMemberResultPage_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BMXGroupMemberResultPage obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The owned native page is freed once, then the pointer is zeroed before the base class releases
   * its level.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        flooJNI.delete_BMXGroupMemberResultPage(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public long count() {
    return flooJNI.BMXGroupMemberResultPage_count(swigCPtr, this);
  }

  public BMXGroupMemberList result() {
    // Ownership flag false: the list wrapper is not marked as owning the native list it refers to.
    return new BMXGroupMemberList(flooJNI.BMXGroupMemberResultPage_result(swigCPtr, this), false);
  }

  public long offset() {
    return flooJNI.BMXGroupMemberResultPage_offset(swigCPtr, this);
  }

  public String cursor() {
    return flooJNI.BMXGroupMemberResultPage_cursor(swigCPtr, this);
  }

  public BMXGroupMemberResultPage() {
    this(flooJNI.new_BMXGroupMemberResultPage__SWIG_0(), true);
  }

  public BMXGroupMemberResultPage(BMXGroupMemberList members, long offset) {
    this(flooJNI.new_BMXGroupMemberResultPage__SWIG_1(BMXGroupMemberList.getCPtr(members), members, offset), true);
  }

  public BMXGroupMemberResultPage(BMXGroupMemberList members, String cursor) {
    this(flooJNI.new_BMXGroupMemberResultPage__SWIG_2(BMXGroupMemberList.getCPtr(members), members, cursor), true);
  }

  /**
   * getCPtr maps a null other to pointer 0.
   */
  public BMXGroupMemberResultPage(BMXGroupMemberResultPage other) {
    this(flooJNI.new_BMXGroupMemberResultPage__SWIG_3(getCPtr(other), other), true);
  }
}
