/*
 * Display options for BMImageLoader: the drawable shown for an empty URI and the one shown when a
 * load fails (0 means none).
 */
package top.maxim.im.common.view;

public class ImageRequestConfig {

    private final int mEmptyUriRes;

    private final int mFailRes;

    private ImageRequestConfig(Builder builder) {
        mEmptyUriRes = builder.mEmptyUriRes;
        mFailRes = builder.mFailRes;
    }

    public int getEmptyUriRes() {
        return mEmptyUriRes;
    }

    public int getFailRes() {
        return mFailRes;
    }

    public static class Builder {

        private int mEmptyUriRes;

        private int mFailRes;

        public Builder showImageForEmptyUri(int resId) {
            mEmptyUriRes = resId;
            return this;
        }

        public Builder showImageOnFail(int resId) {
            mFailRes = resId;
            return this;
        }

        public ImageRequestConfig build() {
            return new ImageRequestConfig(this);
        }
    }
}
