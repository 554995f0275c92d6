/*
 * Keeps support-staff records in a process-wide LRU cache keyed by user id. The asynchronous
 * lookup answers from the cache when it can. Otherwise it requests a token with the stored user
 * name and password, fetches the whole support list with that token, caches every entry, and
 * answers from the cache. Every path ends in exactly one onResult call, which is null when nothing
 * is found or a request fails.
 */
package top.maxim.im.contact.utils;

import android.util.LruCache;

import java.util.List;

import top.maxim.im.bmxmanager.AppManager;
import top.maxim.im.common.utils.SharePreferenceUtils;
import top.maxim.im.contact.bean.SupportBean;
import top.maxim.im.net.HttpResponseCallback;

public class SupportStaffStore {
    private static final SupportStaffStore sStore = new SupportStaffStore();

    /**
     * The capacity counts entries, since no sizeOf override is given, so a 51st distinct user id
     * evicts the least recently used entry.
     */
    private LruCache<Long, SupportBean> mSupportCache = new LruCache<>(50);

    private SupportStaffStore() {
    }

    public static SupportStaffStore getStore() {
        return sStore;
    }

    public SupportBean getSupportStaff(long userId) {
        // Ids of 0 or less are never stored by putSupportStaff(SupportBean), so they are treated
        // as absent.
        if (userId <= 0) {
            return null;
        }
        return mSupportCache.get(userId);
    }

    public void putSupportStaff(List<SupportBean> supportList) {
        if (supportList == null || supportList.isEmpty()) {
            return;
        }
        for (SupportBean support : supportList) {
            putSupportStaff(support);
        }
    }

    public interface SupportStaffCallback {
        void onResult(SupportBean support);
    }

    public void getSupportStaff(long userId, SupportStaffCallback callback) {
        SupportBean cached = getSupportStaff(userId);
        if (cached != null) {
            if (callback != null) {
                callback.onResult(cached);
            }
            return;
        }

        // This is reached only on a cache miss. An invalid id skips both network calls.
        if (userId <= 0) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }

        AppManager.getInstance().getTokenByName(SharePreferenceUtils.getInstance().getUserName(), SharePreferenceUtils.getInstance().getUserPwd(), new HttpResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, String errorRes, Throwable e) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onResponse(String devToken) {
                AppManager.getInstance().getSupportStaff(devToken, new HttpResponseCallback<List<SupportBean>>() {
                    @Override
                    public void onFailure(int statusCode, String errorRes, Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onResponse(List<SupportBean> result) {
                        putSupportStaff(result);
                        if (callback != null) {
                            // The result is read back from the cache rather than searched for in
                            // the list. It is null when the list lacks this user or its entries
                            // were skipped for an id of 0 or less.
                            callback.onResult(getSupportStaff(userId));
                        }
                    }
                });
            }
        });
    }

    public void putSupportStaff(SupportBean support) {
        // Entries with no positive id are dropped. A repeated id replaces the older entry.
        if (support == null || support.getUser_id() <= 0) {
            return;
        }
        mSupportCache.put(support.getUser_id(), support);
    }
}
