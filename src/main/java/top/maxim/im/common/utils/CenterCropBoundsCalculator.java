/*
 * Computes where a source image lands when it is scaled uniformly to cover a destination and
 * centered on it, as center-crop drawing needs.
 */
package top.maxim.im.common.utils;

/**
 * Center-crop math for {@code centerCrop} style behavior (scale to fill, crop excess around center).
 */
public final class CenterCropBoundsCalculator {
    private CenterCropBoundsCalculator() {
    }

    /**
     * @return [left, top, right, bottom] of the scaled source placed centered in the destination
     *         coordinate space
     */
    public static float[] calculate(int dstW, int dstH, int srcW, int srcH) {
        // Any non-positive size skips scaling and returns the destination rectangle itself.
        if (dstW <= 0 || dstH <= 0 || srcW <= 0 || srcH <= 0) {
            return new float[]{0f, 0f, (float) dstW, (float) dstH};
        }
        // Taking the larger ratio makes both sides cover the destination. Example: dst 100x100 and
        // src 200x100 give scale = max(0.5, 1) = 1, dx = (100-200)/2 = -50 and dy = 0, so the
        // result is [-50, 0, 150, 100] with 50 px past each side.
        float scale = Math.max((float) dstW / srcW, (float) dstH / srcH);
        float scaledW = srcW * scale;
        float scaledH = srcH * scale;
        float dx = (dstW - scaledW) / 2f;
        float dy = (dstH - scaledH) / 2f;
        return new float[]{dx, dy, dx + scaledW, dy + scaledH};
    }
}
