/*
 * Stand-in for the chat SDK's client (the real SDK is not served): one per process, it holds the
 * app id, keeps its log folder under the data directory it is given, signs users in and out of
 * flooJNI's in-memory store and hands out the services.
 */
package im.floo.floolib;

import java.io.File;
import java.util.UUID;

public class BMXClient {

    private static final BMXClient INSTANCE = new BMXClient();

    private final BMXChatService mChatService;
    private final BMXUserService mUserService = new BMXUserService();
    private final BMXRosterService mRosterService = new BMXRosterService();
    private final BMXGroupService mGroupService = new BMXGroupService();
    private String mAppId = "";
    private String mDataDir;
    private String mPushToken = "";

    /** The chat service's handle is the client's own; flooJNI keeps one chat service per process. */
    private BMXClient() {
        mChatService = new BMXChatService(flooJNI.ptr(this), false);
    }

    public static BMXClient getInstance() {
        return INSTANCE;
    }

    public synchronized void setAppId(String appId) {
        mAppId = appId;
        makeLogDir();
    }

    public synchronized void setDataDir(String dataDir) {
        mDataDir = dataDir;
        makeLogDir();
    }

    /** The log folder is <dataDir>/<appId>/flooLog, or <dataDir>/flooLog without an app id. */
    private void makeLogDir() {
        if (mDataDir == null) return;
        File scoped = mAppId == null || mAppId.isEmpty() ? new File(mDataDir) : new File(mDataDir, mAppId);
        new File(scoped, "flooLog").mkdirs();
    }

    public synchronized String getAppId() {
        return mAppId;
    }

    public synchronized void setPushToken(String token) {
        mPushToken = token;
    }

    public synchronized String getPushToken() {
        return mPushToken;
    }

    public BMXChatService getChatService() {
        return mChatService;
    }

    public BMXUserService getUserService() {
        return mUserService;
    }

    public BMXRosterService getRosterService() {
        return mRosterService;
    }

    public BMXGroupService getGroupService() {
        return mGroupService;
    }

    /** Registers a user with a new id; the name must be free. */
    public BMXErrorCode signUpNewUser(String name, String password) {
        synchronized (flooJNI.class) {
            if (name == null || name.isEmpty() || password == null || password.isEmpty()) return BMXErrorCode.InvalidParam;
            if (findUser(name) != null) return BMXErrorCode.UserAlreadyExist;
            flooJNI.User user = new flooJNI.User();
            user.id = flooJNI.nextId();
            user.name = name;
            user.password = password;
            flooJNI.USERS.put(user.id, user);
            return BMXErrorCode.NoError;
        }
    }

    /** Signs in with name and password and gives the user a new token for later fast sign-in. */
    public BMXErrorCode signInByName(String name, String password) {
        synchronized (flooJNI.class) {
            flooJNI.User user = findUser(name);
            if (user == null) return BMXErrorCode.NotFound;
            if (!user.password.equals(password)) return BMXErrorCode.UserAuthFailed;
            user.token = UUID.randomUUID().toString();
            flooJNI.sCurrentUser = user;
            return BMXErrorCode.NoError;
        }
    }

    /** Signs in with the token of the user's last sign-in by name. */
    public BMXErrorCode fastSignInByName(String name, String token) {
        synchronized (flooJNI.class) {
            flooJNI.User user = findUser(name);
            if (user == null) return BMXErrorCode.NotFound;
            if (token == null || token.isEmpty() || !token.equals(user.token)) return BMXErrorCode.UserAuthFailed;
            flooJNI.sCurrentUser = user;
            return BMXErrorCode.NoError;
        }
    }

    public void signOut() {
        synchronized (flooJNI.class) {
            flooJNI.sCurrentUser = null;
        }
    }

    /** 0 when nobody is signed in. */
    public long getUserId() {
        synchronized (flooJNI.class) {
            return flooJNI.currentUserId();
        }
    }

    /** The signed-in user's token, or "" when nobody is signed in. */
    public String getToken() {
        synchronized (flooJNI.class) {
            return flooJNI.sCurrentUser == null ? "" : flooJNI.sCurrentUser.token;
        }
    }

    private static flooJNI.User findUser(String name) {
        for (flooJNI.User user : flooJNI.USERS.values()) {
            if (user.name.equals(name)) return user;
        }
        return null;
    }
}
