/*
 * Glide wrapper with three jobs. It loads a URL into an ImageView with optional settings, loads a
 * Drawable at a fixed size into an ErrorConsumer, and downloads an image to learn its file path,
 * pixel size and whether it animates. load picks a Glide request type from its Class argument and
 * lets ImageOptions add a thumbnail, placeholders, a transition, a transformation and a listener.
 * Only then does it bind the request to the view. fetchImageInfo chains a background download, a
 * bounds-only decode, and loadSized on the main thread to test for animation.
 */
package chk.goo.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import chk.goo.lib.callback.ErrorConsumer;
import chk.goo.lib.log.LogUtils;
import chk.goo.lib.thread.ThreadUtil;

/**
 * Load image from network.
 *
 */
public class ImageLoader {

    /**
     * Load image with simple request params.
     */
    public static void load(ImageView view, String url, ImageOptions<Drawable> params) {
        load(view, url, Drawable.class, params);
    }

    /**
     * Load image with standard request params.
     */
    public static <T> void load(ImageView view, String url, Class<T> type, ImageOptions<T> params) {
        RequestManager requestManager = Glide.with(view);
        RequestBuilder<T> requestBuilder;
        // Only these four classes are mapped, and the raw casts let each typed builder stand in
        // for RequestBuilder<T>. Any other class, such as BitmapDrawable, throws before a request
        // starts.
        if (type == Drawable.class) {
            requestBuilder = (RequestBuilder) requestManager.asDrawable();
        } else if (type == Bitmap.class) {
            requestBuilder = (RequestBuilder) requestManager.asBitmap();
        } else if (type == GifDrawable.class) {
            requestBuilder = (RequestBuilder) requestManager.asGif();
        } else if (type == File.class) {
            requestBuilder = (RequestBuilder) requestManager.asFile();
        } else {
            throw new IllegalArgumentException(type + " is not supported!");
        }
        if (params != null) {
            // Options are applied before the URL is set, so the thumbnail clone made in applyTo
            // does not carry the main URL.
            params.applyTo(requestBuilder, type);
        }
        requestBuilder.load(url);
        // waitForLayout is a private field, readable here because ImageOptions is nested in this
        // class.
        if (params != null && params.waitForLayout) {
            // Use an explicit view target that waits for the view to be laid out
            ViewTarget target = null;
            // GifDrawable is a Drawable, so the drawable target serves both. File has no ImageView
            // target and falls back to into(view), where waitForLayout has no effect.
            if (type == Drawable.class || type == GifDrawable.class) {
                target = new DrawableImageViewTarget(view);
            } else if (type == Bitmap.class) {
                target = new BitmapImageViewTarget(view);
            }
            if (target == null) {
                requestBuilder.into(view);
            } else {
                // Glide then waits for any pending layout pass before reading the view's size.
                target.waitForLayout();
                requestBuilder.into(target);
            }
        } else {
            requestBuilder.into(view);
        }
    }

    /**
     * Loads url at exactly width by height and hands the Drawable to callback. A failed load
     * reports code 0 with "onLoadFailed", and an exception while starting the request is reported
     * on the main thread with code 0. A null context returns without calling back.
     */
    public static void loadSized(final Context context, final String url, int width, int height, final ErrorConsumer<Drawable> callback) {
        if (context == null) {
            return;
        }
        try {
            Glide.with(context).load(url).into(new CustomTarget<Drawable>(width, height) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    callback.accept(resource);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    callback.onError(0, "onLoadFailed");
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(0, e.getMessage());
                }
            });
        }
    }

    /**
     * Resolves url to an ImageFileInfo. First a blocking download into Glide's disk cache runs on
     * a background thread. Then only the image's bounds are decoded. Last, a 1x1 load on the main
     * thread shows whether the image animates. Failures reach onError with code 0, or with the
     * code that loadSized reports.
     */
    public static void fetchImageInfo(final Context context, final String url, final ErrorConsumer<ImageFileInfo> callback) {
        if (context == null) {
            return;
        }
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                FutureTarget<File> futureTarget = Glide.with(context)
                        .downloadOnly()
                        .load(url)
                        .submit();
                try {
                    // get blocks this background thread until the download ends. It throws if the
                    // download fails or the thread is interrupted, and the catch below handles
                    // that.
                    File file = futureTarget.get();
                    if (file == null || !file.exists()) {
                        throw new IllegalStateException(file == null ? "file is null" : file.getAbsolutePath() + " does not exist!");
                    }
                    final String absolutePath = file.getAbsolutePath();
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
                    // BitmapFactory sets both to -1 when the file cannot be decoded, and that
                    // value reaches ImageFileInfo unchanged.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(absolutePath, options);
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the type of the returned Drawable matters here, so a 1x1 target
                            // keeps the load small. An animated image such as a GIF comes back as
                            // a GifDrawable, which is Animatable.
                            loadSized(context, absolutePath, 1, 1, new ErrorConsumer<Drawable>() {
                                @Override
                                public void onError(int code, String message) {
                                    callback.onError(code, message);
                                }

                                @Override
                                public void accept(Drawable drawable) {
                                    // Width and height come from the bounds decode, not from the
                                    // 1x1 Drawable.
                                    ImageFileInfo info = new ImageFileInfo(url, absolutePath, drawable instanceof Animatable, options.outWidth, options.outHeight);
                                    callback.accept(info);
                                }
                            });
                        }
                    });
                } catch (final Exception e) {
                    LogUtils.warn(e);
                    // With no callback, the failure is only logged.
                    if (callback == null) {
                        return;
                    }
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            String err = "Fail to load " + url + ", error=" + (e == null ? "null" : e.getMessage());
                            callback.onError(0, err);
                        }
                    });
                } finally {
                    // The file stays in the disk cache; only the request and its resource are
                    // released.
                    Glide.with(context).clear(futureTarget);
                }
            }
        });
    }

    /**
     * Settings for one load call, set through chainable setters and applied to a Glide builder by
     * applyTo. The setters return the raw type, so a chain loses T. A resource id of 0 or less
     * means not set.
     */
    public static class ImageOptions<T> implements Cloneable {

        private String url;
        private int placeholderResId;
        private int errorResId;
        private int fallbackResId;
        private ImageListener<T> listener;
        private boolean crossFade;
        private ScaleType scaleType;
        private boolean waitForLayout;

        @Override
        public Object clone() {
            // Gives the same shallow copy as copy(), so the original and the copy share one
            // listener.
            return copy();
        }

        public ImageOptions setUrl(String url) {
            this.url = url;
            return this;
        }

        public ImageOptions setPlaceholderResId(int placeholderResId) {
            this.placeholderResId = placeholderResId;
            return this;
        }

        public ImageOptions setErrorResId(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        public ImageOptions setListener(ImageListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public ImageOptions setCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        public ImageOptions setWaitForLayout(boolean waitForLayout) {
            this.waitForLayout = waitForLayout;
            return this;
        }

        public ImageOptions<T> copy() {
            ImageOptions<T> copy = new ImageOptions<>();
            copy.url = this.url;
            copy.placeholderResId = this.placeholderResId;
            copy.errorResId = this.errorResId;
            copy.fallbackResId = this.fallbackResId;
            copy.crossFade = this.crossFade;
            copy.listener = this.listener;
            copy.scaleType = this.scaleType;
            copy.waitForLayout = this.waitForLayout;
            return copy;
        }

        /**
         * Called by load on a builder whose type is already chosen and whose model is not yet set.
         */
        protected void applyTo(RequestBuilder<T> requestBuilder, Class<T> type) {
            if (!TextUtils.isEmpty(url)) {
                // A non-empty url becomes a thumbnail request. It is a clone of the builder as it
                // stands on entry, before the settings below, and it loads this second URL
                // alongside the main one.
                requestBuilder.thumbnail(requestBuilder.clone().load(url));
            }
            // Resource ids are applied only when positive, so the default 0 leaves Glide's own
            // behaviour.
            if (placeholderResId > 0) {
                requestBuilder.placeholder(placeholderResId);
            }
            if (errorResId > 0) {
                requestBuilder.error(errorResId);
            }
            if (fallbackResId > 0) {
                requestBuilder.fallback(fallbackResId);
            }
            // Cross-fade is set only for Drawable and Bitmap requests; for GifDrawable and File
            // the flag does nothing.
            if (crossFade) {
                if (type == Drawable.class) {
                    requestBuilder.transition((TransitionOptions<?, ? super T>) (TransitionOptions) DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()));
                } else if (type == Bitmap.class) {
                    requestBuilder.transition((TransitionOptions<?, ? super T>) (TransitionOptions) BitmapTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()));
                }
            }
            // Each ScaleType maps to one Glide transformation, and null, the default, applies
            // none.
            if (scaleType != null) {
                switch (scaleType) {
                    case CENTER_CROP:
                        requestBuilder.centerCrop();
                        break;
                    case CENTER_INSIDE:
                        requestBuilder.centerInside();
                        break;
                    case FIT_CENTER:
                        requestBuilder.fitCenter();
                        break;
                    case CIRCLE_CROP:
                        requestBuilder.circleCrop();
                        break;
                    default:
                        break;
                }
            }
            // The listener is read now, so a later setListener on these options does not reach a
            // builder already configured.
            final ImageListener<T> currentListener = listener;
            // Returning true tells Glide the event is handled and the target is not updated. With
            // no listener both methods return false, so Glide shows the result or the error image
            // as usual.
            requestBuilder.listener(new RequestListener<T>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                    LogUtils.warn(e);
                    return currentListener == null ? false : currentListener.onFailure(e);
                }

                @Override
                public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                    return currentListener == null ? false : currentListener.onSuccess(resource);
                }
            });
        }

    }

    /**
     * Receives the outcome of a load. Its boolean is passed straight back to Glide, so true stops
     * Glide from updating the target.
     */
    public interface ImageListener<T> {

        boolean onFailure(Exception e);

        boolean onSuccess(T resource);

    }

    public enum ScaleType {
        FIT_CENTER, CIRCLE_CROP, CENTER_CROP, CENTER_INSIDE
    }

    /**
     * Result of fetchImageInfo: the requested url, the cached file path, whether the loaded
     * Drawable was Animatable, and the size from the bounds decode, which is -1 if the file could
     * not be decoded.
     */
    public static class ImageFileInfo {
        public final String url;
        public final String filePath;
        public final boolean animatable;
        public final int width;
        public final int height;

        public ImageFileInfo(String url, String filePath, boolean animatable, int width, int height) {
            this.url = url;
            this.filePath = filePath;
            this.animatable = animatable;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "ImageFileInfo{" +
                    "url='" + url + '\'' +
                    ", file=" + filePath +
                    ", animatable=" + animatable +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }
}
