/*
 * Stand-in for the chat SDK's user service (the real SDK is not served): reads and saves the
 * signed-in user's profile in flooJNI's store. Every call needs a signed-in user.
 */
package im.floo.floolib;

public class BMXUserService {

    /** Applies one change to the signed-in user. */
    private interface Change {
        void apply(flooJNI.User user);
    }

    private BMXErrorCode save(Change change) {
        synchronized (flooJNI.class) {
            if (flooJNI.sCurrentUser == null) return BMXErrorCode.UserNotLogin;
            change.apply(flooJNI.sCurrentUser);
            return BMXErrorCode.NoError;
        }
    }

    /** The store is the only copy, so forceRefresh reads the same data. */
    public BMXErrorCode getProfile(BMXUserProfile profile, boolean forceRefresh) {
        synchronized (flooJNI.class) {
            if (flooJNI.sCurrentUser == null) return BMXErrorCode.UserNotLogin;
            profile.swigReset(flooJNI.ptr(flooJNI.sCurrentUser));
            return BMXErrorCode.NoError;
        }
    }

    public BMXErrorCode setPublicInfo(String info) {
        return save(user -> user.publicInfo = info);
    }

    public BMXErrorCode setPrivateInfo(String info) {
        return save(user -> user.privateInfo = info);
    }

    public BMXErrorCode setAddFriendAuthMode(BMXUserProfile.AddFriendAuthMode mode) {
        return save(user -> user.authMode = mode);
    }

    public BMXErrorCode setAuthQuestion(BMXUserProfile.AuthQuestion question) {
        return save(user -> {
            user.question = question.getMQuestion();
            user.answer = question.getMAnswer();
        });
    }

    public BMXErrorCode setEnablePush(boolean enable) {
        return save(user -> user.pushEnabled = enable);
    }

    public BMXErrorCode setEnablePushDetail(boolean enable) {
        return save(user -> user.pushDetail = enable);
    }

    public BMXErrorCode setNotificationSound(boolean enable) {
        return save(user -> user.notificationSound = enable);
    }

    public BMXErrorCode setNotificationVibrate(boolean enable) {
        return save(user -> user.notificationVibrate = enable);
    }

    public BMXErrorCode setPushNickname(String nickname) {
        return save(user -> user.pushNickname = nickname);
    }
}
