/*
 * Reads the signed-in user's contacts, and contact details by id, through the chat SDK.
 */
package top.maxim.im.bmxmanager;

import im.floo.BMXDataCallBack;
import im.floo.floolib.BMXRosterItemList;
import im.floo.floolib.BMXRosterService;
import im.floo.floolib.ListOfLongLong;

public class RosterManager extends BaseManager {

    private static final RosterManager sInstance = new RosterManager();

    private final BMXRosterService mService = bmxClient.getRosterService();

    private RosterManager() {
    }

    public static RosterManager getInstance() {
        return sInstance;
    }

    /** The contact ids of the signed-in user. */
    public void get(boolean forceRefresh, BMXDataCallBack<ListOfLongLong> callback) {
        ListOfLongLong ids = new ListOfLongLong();
        call(() -> mService.get(ids, forceRefresh), ids, callback);
    }

    /** isLocalOnly false asks for fresh details. */
    public void getRosterList(ListOfLongLong ids, boolean isLocalOnly, BMXDataCallBack<BMXRosterItemList> callback) {
        BMXRosterItemList items = new BMXRosterItemList();
        call(() -> mService.search(ids, items, !isLocalOnly), items, callback);
    }
}
