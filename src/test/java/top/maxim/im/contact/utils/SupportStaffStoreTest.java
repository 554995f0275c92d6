/*
 * Checks SupportStaffStore lookups, which answer through a callback. A refused sign-in must give
 * null, a good one must return an entry, and after that a lookup answers from a cache straight
 * away. The store comes from getStore() and is shared across calls, so the order of the lookups in
 * the test matters.
 */
package top.maxim.im.contact.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import top.maxim.im.common.utils.SharePreferenceUtils;
import top.maxim.im.contact.bean.SupportBean;

@RunWith(RobolectricTestRunner.class)
public class SupportStaffStoreTest {

    /**
     * Stores the credentials, starts the lookup, then polls the main looper for up to about five
     * seconds; fails if the callback never runs.
     */
    private static SupportBean lookUp(String password, long userId) throws InterruptedException {
        SharePreferenceUtils.getInstance().putUserName("tester");
        SharePreferenceUtils.getInstance().putUserPwd(password);
        AtomicReference<Boolean> answered = new AtomicReference<>(false);
        AtomicReference<SupportBean> found = new AtomicReference<>();
        SupportStaffStore.getStore().getSupportStaff(userId, support -> {
            found.set(support);
            answered.set(true);
        });
        for (int i = 0; i < 100 && !answered.get(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, answered.get());
        return found.get();
    }

    @Test
    public void refusedTokenGivesNullThenLookupFillsCache() throws Exception {
        // The wrong password is refused, so 1002 comes back null.
        assertNull(lookUp("wrong", 1002));
        assertNotNull(lookUp("secret", 1001));
        AtomicReference<SupportBean> cached = new AtomicReference<>();
        // Read straight after the call with no waiting, so the 1002 entry must already be cached
        // by the successful 1001 lookup.
        SupportStaffStore.getStore().getSupportStaff(1002, cached::set);
        assertEquals(1002, cached.get().getUser_id());
    }
}
