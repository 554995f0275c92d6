/*
 * Wraps another drawable and draws it inside a rectangle computed by CenterCropBoundsCalculator
 * from the inner drawable's intrinsic size and this drawable's bounds, then clips the result to
 * those bounds. It registers itself as the inner drawable's callback, so redraw and scheduling
 * requests from the inner drawable are forwarded to whoever hosts this wrapper. Alpha and colour
 * filter changes are also passed through to the inner drawable.
 */
package top.maxim.im.common.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import top.maxim.im.common.utils.CenterCropBoundsCalculator;

public class AspectFillDrawable extends Drawable implements Drawable.Callback {
    private final Drawable mDrawable;

    public AspectFillDrawable(Drawable drawable) {
        // mutate() keeps the alpha and colour filter changes made below from reaching other
        // drawables that share the same constant state.
        mDrawable = drawable.mutate();
        mDrawable.setCallback(this);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }

        int sourceWidth = mDrawable.getIntrinsicWidth();
        int sourceHeight = mDrawable.getIntrinsicHeight();
        // A size of 0 or less, such as the -1 reported by drawables with no intrinsic size, falls
        // back to the bounds size. The source then has the bounds' own ratio.
        if (sourceWidth <= 0) {
            sourceWidth = bounds.width();
        }
        if (sourceHeight <= 0) {
            sourceHeight = bounds.height();
        }

        float[] crop = CenterCropBoundsCalculator.calculate(
                bounds.width(),
                bounds.height(),
                sourceWidth,
                sourceHeight
        );
        // The calculator's four values are used as left, top, right and bottom offsets from the
        // bounds' top-left corner.
        int left = bounds.left + Math.round(crop[0]);
        int top = bounds.top + Math.round(crop[1]);
        int right = bounds.left + Math.round(crop[2]);
        int bottom = bounds.top + Math.round(crop[3]);
        mDrawable.setBounds(left, top, right, bottom);

        // Save and restore keep the clip from affecting anything drawn on this canvas afterwards.
        int saveCount = canvas.save();
        canvas.clipRect(bounds);
        mDrawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
