/*
 * Loads images on Glide from an http(s) URL, a file:// URI or a drawable://<resource id> URI,
 * either into an image view or as a bitmap handed to a listener.
 */
package top.maxim.im.common.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import top.maxim.im.common.utils.AppContextUtils;

/**
 * Callers pass plain strings; toModel turns each one into the kind of object Glide loads from (an
 * Integer resource id, a File or the string itself) before any request is built.
 */
public class BMImageLoader {

    private static final String DRAWABLE_PREFIX = "drawable://";

    private static final String FILE_PREFIX = "file://";

    private static final BMImageLoader INSTANCE = new BMImageLoader();

    public interface BitmapLoadingListener {
        void onLoadingCancelled();

        void onLoadingComplete(Bitmap bitmap);

        void onLoadingFailed();
    }

    private BMImageLoader() {
    }

    public static BMImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * An empty URI shows the config's empty-URI drawable (or clears the view when there is none).
     */
    public void display(ImageView view, String uri, ImageRequestConfig config) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(uri)) {
            // Clearing first cancels any earlier request on this view, so a slow earlier load
            // cannot later overwrite the empty-state image.
            Glide.with(view).clear(view);
            // A res of 0 counts as no empty-URI image, so the view is cleared instead.
            if (config != null && config.getEmptyUriRes() != 0) {
                view.setImageResource(config.getEmptyUriRes());
            } else {
                view.setImageDrawable(null);
            }
            return;
        }
        // Glide.with(view) ties the request to the lifecycle of the view's host, so it stops when
        // that screen goes away.
        RequestBuilder<Drawable> request = Glide.with(view).load(toModel(uri));
        // A fail res of 0 means no error image is set for this request.
        if (config != null && config.getFailRes() != 0) {
            request = request.error(config.getFailRes());
        }
        request.into(view);
    }

    /**
     * An empty URI reports a failure at once.
     */
    public void loadImage(String uri, ImageRequestConfig config, BitmapLoadingListener listener) {
        if (TextUtils.isEmpty(uri)) {
            if (listener != null) {
                listener.onLoadingFailed();
            }
            return;
        }
        // The request is tied to the application context rather than a screen, so it keeps running
        // after the caller closes and the listener can be called then; the config is not applied
        // to this load.
        Glide.with(AppContextUtils.getAppContext()).asBitmap().load(toModel(uri))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (listener != null) {
                            listener.onLoadingComplete(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (listener != null) {
                            listener.onLoadingFailed();
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // Glide calls this when it releases the target; a bitmap handed over
                        // earlier must not be used after this.
                        if (listener != null) {
                            listener.onLoadingCancelled();
                        }
                    }
                });
    }

    private Object toModel(String uri) {
        if (uri.startsWith(DRAWABLE_PREFIX)) {
            try {
                return Integer.parseInt(uri.substring(DRAWABLE_PREFIX.length()));
            } catch (NumberFormatException e) {
                return uri;
            }
        }
        if (uri.startsWith(FILE_PREFIX)) {
            String path = Uri.parse(uri).getPath();
            return path != null ? new File(path) : uri;
        }
        // Anything else, such as an http or https URL, goes to Glide as a string.
        return uri;
    }
}
