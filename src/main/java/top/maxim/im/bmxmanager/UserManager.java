/*
 * Signs users in and out and reads and saves the signed-in user's profile and push settings
 * through the chat SDK.
 */
package top.maxim.im.bmxmanager;

import im.floo.BMXCallBack;
import im.floo.BMXDataCallBack;
import im.floo.floolib.BMXUserProfile;
import im.floo.floolib.BMXUserService;

/**
 * Every method runs its SDK call through BaseManager.call on the single IO thread, so calls run in
 * the order they were made and each callback comes back on the main thread with the SDK's error
 * code.
 */
public class UserManager extends BaseManager {

    private static final UserManager sInstance = new UserManager();

    private final BMXUserService mService = bmxClient.getUserService();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return sInstance;
    }

    /**
     * Only the error code reaches the callback; no user data comes back from sign-in.
     */
    public void signInByName(String name, String password, BMXCallBack callback) {
        call(() -> bmxClient.signInByName(name, password), callback);
    }

    /**
     * Takes a token where signInByName takes a password, and likewise reports only the error code.
     */
    public void fastSignInByName(String name, String token, BMXCallBack callback) {
        call(() -> bmxClient.fastSignInByName(name, token), callback);
    }

    /**
     * isRefresh goes straight to the SDK's getProfile.
     */
    public void getProfile(boolean isRefresh, BMXDataCallBack<BMXUserProfile> callback) {
        BMXUserProfile profile = new BMXUserProfile();
        // The callback gets this profile only when the code is NoError, otherwise null.
        call(() -> mService.getProfile(profile, isRefresh), profile, callback);
    }

    public void setPublicInfo(String info, BMXCallBack callback) {
        call(() -> mService.setPublicInfo(info), callback);
    }

    public void setPrivateInfo(String info, BMXCallBack callback) {
        call(() -> mService.setPrivateInfo(info), callback);
    }

    public void setAddFriendAuthMode(BMXUserProfile.AddFriendAuthMode mode, BMXCallBack callback) {
        call(() -> mService.setAddFriendAuthMode(mode), callback);
    }

    public void setAuthQuestion(BMXUserProfile.AuthQuestion question, BMXCallBack callback) {
        call(() -> mService.setAuthQuestion(question), callback);
    }

    /**
     * Each setter sends one value and reports only the error code; none reads the profile back, so
     * getProfile is needed to see the saved state.
     */
    public void setEnablePush(boolean enable, BMXCallBack callback) {
        call(() -> mService.setEnablePush(enable), callback);
    }

    public void setEnablePushDetaile(boolean enable, BMXCallBack callback) {
        call(() -> mService.setEnablePushDetail(enable), callback);
    }

    public void setNotificationSound(boolean enable, BMXCallBack callback) {
        call(() -> mService.setNotificationSound(enable), callback);
    }

    public void setNotificationVibrate(boolean enable, BMXCallBack callback) {
        call(() -> mService.setNotificationVibrate(enable), callback);
    }

    public void setPushNickname(String nickname, BMXCallBack callback) {
        call(() -> mService.setPushNickname(nickname), callback);
    }
}
