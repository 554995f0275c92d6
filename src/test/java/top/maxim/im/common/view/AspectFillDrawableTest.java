/*
 * Checks that AspectFillDrawable scales its source to cover its bounds, keeping the aspect ratio,
 * centred and cropped. A source with no intrinsic size fills the bounds exactly.
 * CenterCropBoundsCalculator is checked directly for the zero-size and tall-source cases.
 */
package top.maxim.im.common.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import top.maxim.im.common.utils.CenterCropBoundsCalculator;

@RunWith(RobolectricTestRunner.class)
public class AspectFillDrawableTest {

    @Test
    public void wideImageCoversTheBoundsCenteredAndCropped() {
        BitmapDrawable image = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // Matching target density keeps the intrinsic size at 200 by 100 pixels.
        image.setTargetDensity(image.getBitmap().getDensity());
        AspectFillDrawable fill = new AspectFillDrawable(image);
        fill.setBounds(10, 20, 110, 120);
        fill.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        // Bounds 100x100 at (10,20): scale max(100/200, 100/100) = 1, so width stays 200 and left
        // = 10 + (100 - 200) / 2 = -40, right 160, top and bottom unchanged.
        assertEquals(new Rect(-40, 20, 160, 120), image.getBounds());
    }

    @Test
    public void unsizedSourcesFillTheBoundsExactly() {
        ColorDrawable color = new ColorDrawable(0xff336699);
        AspectFillDrawable fill = new AspectFillDrawable(color);
        fill.setBounds(0, 0, 30, 60);
        fill.draw(new Canvas(Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888)));
        // A ColorDrawable has no intrinsic size, so it takes the bounds as given.
        assertEquals(new Rect(0, 0, 30, 60), color.getBounds());
        // Arguments are target width and height, then source width and height; a target with zero
        // height gives the target rectangle 0,0,50,0 unchanged.
        assertArrayEquals(new float[]{0f, 0f, 50f, 0f}, CenterCropBoundsCalculator.calculate(50, 0, 10, 10), 0f);
        // Target 50x50 and source 100x200: scale max(0.5, 0.25) = 0.5 gives 50x100, so top = (50 -
        // 100) / 2 = -25 and bottom 75.
        assertArrayEquals(new float[]{0f, -25f, 50f, 75f}, CenterCropBoundsCalculator.calculate(50, 50, 100, 200), 0f);
    }
}
