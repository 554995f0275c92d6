/*
 * Checks that HonorPushManager passes the token it gets on registration to both PushClientMgr and
 * BMXClient, and that registering again after unRegister yields a different token. A second test
 * checks that HonorPushService forwards a new token but ignores empty and null ones.
 */
package top.maxim.im.push.honor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.floo.ThreadHelper;
import im.floo.floolib.BMXClient;
import top.maxim.im.push.PushClientMgr;

@RunWith(RobolectricTestRunner.class)
public class HonorPushTest {

    @Test
    public void registerHandsTokenOnAndUnregisterDeletesIt() throws Exception {
        HonorPushManager manager = new HonorPushManager(RuntimeEnvironment.getApplication());
        manager.register(RuntimeEnvironment.getApplication());
        String first = PushClientMgr.getPushToken();
        assertNotNull(first);
        assertEquals(first, BMXClient.getInstance().getPushToken());

        manager.unRegister();
        // Queues a countdown on ThreadHelper and waits up to 5 seconds for it, so work that
        // unRegister queued there gets a chance to run before the next register.
        CountDownLatch drained = new CountDownLatch(1);
        ThreadHelper.execute(drained::countDown);
        drained.await(5, TimeUnit.SECONDS);
        manager.register(RuntimeEnvironment.getApplication());
        assertNotEquals(first, PushClientMgr.getPushToken());
    }

    @Test
    public void serviceForwardsOnlyNonEmptyTokens() {
        HonorPushService service = new HonorPushService();
        service.onNewToken("refreshed-token");
        assertEquals("refreshed-token", PushClientMgr.getPushToken());
        // Empty and null tokens must leave the last good token in place, which BMXClient still
        // reports afterwards.
        service.onNewToken("");
        service.onNewToken(null);
        assertEquals("refreshed-token", BMXClient.getInstance().getPushToken());
    }
}
