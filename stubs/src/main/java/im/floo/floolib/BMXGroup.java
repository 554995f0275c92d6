/*
 * Stand-in for the chat SDK's group (the real SDK is not served): a handle to a group in flooJNI's
 * store. Groups here have no avatar of their own, so the avatar fields are empty.
 */
package im.floo.floolib;

public class BMXGroup extends BMXBaseObject {

    public static class Member {
        private final long mUid;

        Member(long uid) {
            mUid = uid;
        }

        public long getMUid() {
            return mUid;
        }
    }

    public static class BannedMember {
        private final long mUid;

        BannedMember(long uid) {
            mUid = uid;
        }

        public long getMUid() {
            return mUid;
        }
    }

    protected BMXGroup(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    /** An empty group that BMXGroupService fills. */
    public BMXGroup() {
        this(0, true);
    }

    private flooJNI.Group group() {
        return flooJNI.obj(getCPtr(this));
    }

    public long groupId() {
        return group().id;
    }

    public String name() {
        return group().name;
    }

    public String description() {
        return group().description;
    }

    public String avatarUrl() {
        return "";
    }

    public String avatarThumbnailUrl() {
        return "";
    }

    public String avatarPath() {
        return "";
    }

    public String avatarThumbnailPath() {
        return "";
    }
}
