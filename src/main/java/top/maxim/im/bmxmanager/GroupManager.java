/*
 * Creates groups and reads a group and its members through the chat SDK.
 */
package top.maxim.im.bmxmanager;

import im.floo.BMXDataCallBack;
import im.floo.floolib.BMXGroup;
import im.floo.floolib.BMXGroupMemberList;
import im.floo.floolib.BMXGroupService;

/**
 * Each method fills a new SDK object on the IO thread through BaseManager.call and hands it to the
 * callback on the main thread, or hands null when the error code is not NoError.
 */
public class GroupManager extends BaseManager {

    private static final GroupManager sInstance = new GroupManager();

    /**
     * Read from the shared client once, when the singleton is built at class load.
     */
    private final BMXGroupService mService = bmxClient.getGroupService();

    private GroupManager() {
    }

    public static GroupManager getInstance() {
        return sInstance;
    }

    public void create(BMXGroupService.CreateGroupOptions options, BMXDataCallBack<BMXGroup> callback) {
        // A new object for every call, so two requests in flight never write into the same result.
        BMXGroup group = new BMXGroup();
        call(() -> mService.create(options, group), group, callback);
    }

    public void getGroupInfo(long groupId, boolean forceRefresh, BMXDataCallBack<BMXGroup> callback) {
        BMXGroup group = new BMXGroup();
        call(() -> mService.getGroupInfo(groupId, group, forceRefresh), group, callback);
    }

    /** isLocalOnly false asks for a fresh member list. */
    public void getMembers(BMXGroup group, boolean isLocalOnly, BMXDataCallBack<BMXGroupMemberList> callback) {
        BMXGroupMemberList members = new BMXGroupMemberList();
        call(() -> mService.getMembers(group, members, !isLocalOnly), members, callback);
    }
}
