/*
 * Image view that can clip its content to a rounded rectangle (shape type 3) with a given corner
 * radius in pixels; other shape types draw unclipped.
 */
package top.maxim.im.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShapeImageView extends ImageView {

    /**
     * This is the only shape type onDraw tests. The default of 0, and every other value, draws
     * without clipping.
     */
    public static final int SHAPE_ROUND_RECT = 3;

    private final Path mClipPath = new Path();

    private final RectF mRect = new RectF();

    private int mShapeType;

    /**
     * The same pixel radius is used for both the x and y corners. The default of 0 gives square
     * corners.
     */
    private float mRoundRectRadius;

    public ShapeImageView(Context context) {
        super(context);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundRectRadius(float radius) {
        mRoundRectRadius = radius;
        invalidate();
    }

    public void changeShapeType(int shapeType) {
        mShapeType = shapeType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShapeType == SHAPE_ROUND_RECT) {
            mClipPath.reset();
            // The clip path is rebuilt from the current size on every draw, so a resize needs no
            // extra call. For example, a 100×100 view with radius 50 clips to a circle.
            mRect.set(0, 0, getWidth(), getHeight());
            mClipPath.addRoundRect(mRect, mRoundRectRadius, mRoundRectRadius, Path.Direction.CW);
            // Saving and restoring to this count keeps the clip limited to the image content.
            // Without it, the clip would stay on the canvas for anything drawn after.
            int save = canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
            return;
        }
        super.onDraw(canvas);
    }
}
