/*
 * Signs users in and out and reads and saves the signed-in user's profile and push settings
 * through the chat SDK.
 */
package top.maxim.im.bmxmanager;

import im.floo.BMXDataCallBack;
import im.floo.b_2;
import im.floo.floolib.BMXUserProfile;
import im.floo.floolib.BMXUserService;

public class UserManager extends BaseManager {

    private static final UserManager sInstance = new UserManager();

    private final BMXUserService mService = bmxClient.getUserService();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return sInstance;
    }

    public void signInByName(String name, String password, b_2 callback) {
        call(() -> bmxClient.signInByName(name, password), callback);
    }

    public void fastSignInByName(String name, String token, b_2 callback) {
        call(() -> bmxClient.fastSignInByName(name, token), callback);
    }

    public void getProfile(boolean isRefresh, BMXDataCallBack<BMXUserProfile> callback) {
        BMXUserProfile profile = new BMXUserProfile();
        call(() -> mService.getProfile(profile, isRefresh), profile, callback);
    }

    public void setPublicInfo(String info, b_2 callback) {
        call(() -> mService.setPublicInfo(info), callback);
    }

    public void setPrivateInfo(String info, b_2 callback) {
        call(() -> mService.setPrivateInfo(info), callback);
    }

    public void setAddFriendAuthMode(BMXUserProfile.AddFriendAuthMode mode, b_2 callback) {
        call(() -> mService.setAddFriendAuthMode(mode), callback);
    }

    public void setAuthQuestion(BMXUserProfile.AuthQuestion question, b_2 callback) {
        call(() -> mService.setAuthQuestion(question), callback);
    }

    public void setEnablePush(boolean enable, b_2 callback) {
        call(() -> mService.setEnablePush(enable), callback);
    }

    public void setEnablePushDetaile(boolean enable, b_2 callback) {
        call(() -> mService.setEnablePushDetail(enable), callback);
    }

    public void setNotificationSound(boolean enable, b_2 callback) {
        call(() -> mService.setNotificationSound(enable), callback);
    }

    public void setNotificationVibrate(boolean enable, b_2 callback) {
        call(() -> mService.setNotificationVibrate(enable), callback);
    }

    public void setPushNickname(String nickname, b_2 callback) {
        call(() -> mService.setPushNickname(nickname), callback);
    }
}
