/*
 * Checks that FairRunMemoryManager empties Glide's bitmap pool on a running-low trim and leaves it
 * alone on a running-moderate one. A bitmap is put in the pool so its size starts above zero, then
 * each trim level is passed in and the pool size compared.
 */
package top.maxim.im.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FairRunMemoryManagerTest {

    @Test
    public void runningLowTrimClearsGlideMemoryAndAModerateOneKeepsIt() {
        LruBitmapPool pool = (LruBitmapPool) Glide.get(RuntimeEnvironment.getApplication()).getBitmapPool();
        // A 16×16 ARGB_8888 bitmap holds 16 × 16 × 4 = 1024 bytes, enough to give the pool a
        // nonzero size.
        pool.put(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        long pooled = pool.getCurrentSize();
        assertTrue(pooled > 0);

        // Moderate goes first, because if it cleared the pool, the low check after it could not
        // tell the two levels apart.
        FairRunMemoryManager.getInstance().onSystemTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        assertEquals(pooled, pool.getCurrentSize());
        FairRunMemoryManager.getInstance().onSystemTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(0, pool.getCurrentSize());
    }
}
