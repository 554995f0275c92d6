/*
 * Stand-in for the chat SDK's roster item (the real SDK is not served): a handle to a user in
 * flooJNI's store. Users here have no avatar, so the avatar fields are empty.
 */
package im.floo.floolib;

public class BMXRosterItem extends BMXBaseObject {

    protected BMXRosterItem(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    private flooJNI.User user() {
        return flooJNI.obj(getCPtr(this));
    }

    public long rosterId() {
        return user().id;
    }

    public String username() {
        return user().name;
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
