/*
 * Previews one image from a PreviewSource by fetching its thumbnail and original at the same time
 * through the library loader. The thumbnail shows in the zoomable SubsamplingScaleImageView until
 * the original arrives. An animated original, or one the zoom view fails to decode, is loaded into
 * the plain ImageView instead. thumbState and originState decide whether a thumbnail may still be
 * shown, and whether both fetches failed so the error view with retry appears. The source is read
 * when loading starts in onViewCreated and on each retry.
 */
package com.image.downloader.common.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import chk.goo.lib.callback.CancelableConsumer;
import chk.goo.lib.callback.ErrorConsumer;
import chk.goo.lib.image.ImageLoader.ImageFileInfo;
import chk.goo.lib.lifecycle.BaseFragment;
import chk.goo.lib.log.LogUtils;
import chk.goo.lib.view.LoadingContentView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.image.downloader.R;

public class ImagePreviewFragment extends BaseFragment {

    private LoadingContentView loadingView;
    private ImageView noScaleView;
    private SubsamplingScaleImageView scaleView;
    /**
     * Each state is 0 while pending, 1 when loaded and -1 when failed, and loadImages resets both
     * to 0.
     */
    private int thumbState;
    private int originState;
    /**
     * Info for the image now in the zoom view. onReady takes its size from here, and the
     * decode-error fallback takes its URL.
     */
    private ImageFileInfo currentImage;
    private PreviewSource source;

    /**
     * Each task is cancelled before its next fetch and when the view is destroyed.
     */
    private CancelableConsumer<ImageFileInfo> thumbTask;
    private CancelableConsumer<ImageFileInfo> originTask;

    public void setSource(PreviewSource source) {
        this.source = source;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        loadingView = (LoadingContentView) inflater.inflate(R.layout.layout_image_preview, container, false);
        noScaleView = loadingView.findViewById(R.id.iv_no_scale);
        scaleView = loadingView.findViewById(R.id.iv_scale);
        scaleView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onReady() {
                // Example: a 1080x1920 view with a 2000x1000 landscape image gives scaleW 0.54 and
                // scaleH 1.92, so min 0.54, double-tap 1.92 and max 5.76. A 1000x2000 portrait
                // image gives min 0.96, double-tap 2.16 and max 6.48.
                float vw = scaleView.getWidth();
                float vh = scaleView.getHeight();
                // The fetched info's dimensions are used when known, else the size the zoom view
                // decoded.
                ImageFileInfo image = currentImage;
                float iw;
                float ih;
                if (image == null) {
                    iw = scaleView.getSWidth();
                    ih = scaleView.getSHeight();
                } else {
                    iw = image.width;
                    ih = image.height;
                }
                LogUtils.debug("ImagePreviewFragment onReady image size= " + iw + "x" + ih + ", "
                        + scaleView.getSWidth() + "x" + scaleView.getSHeight());
                // Any zero size, such as a view not yet laid out, keeps the view's default scales.
                if (vw <= 0 || vh <= 0 || iw <= 0 || ih <= 0) {
                    scaleView.resetScaleAndCenter();
                    return;
                }

                boolean landscape = iw > ih;
                float scaleW = vw / iw;
                float scaleH = vh / ih;
                scaleView.setMinScale(Math.min(scaleW, scaleH));
                float doubleTapScale;
                if (landscape) {
                    // scale to fill the view height
                    doubleTapScale = scaleH;
                } else {
                    doubleTapScale = scaleW * 2f;
                }
                scaleView.setDoubleTapZoomScale(doubleTapScale);
                // The max scale is at least three times the double-tap scale and never below the
                // larger fill scale.
                float max = Math.max(doubleTapScale * 3f, Math.max(scaleW, scaleH));
                scaleView.setMaxScale(max);
                scaleView.resetScaleAndCenter();
            }

            @Override
            public void onImageLoadError(Exception e) {
                ImageFileInfo info = currentImage;
                LogUtils.warn("ImagePreviewFragment onImageLoadError " + e.getMessage() + ", " + info);
                // Falls back to the plain ImageView with the same URL and the library's default
                // options.
                if (info != null) {
                    ImageLoader.loadRequest(noScaleView, info.url, null);
                    showFallback();
                }
            }
        });
        loadingView.setOnRetryListener(new LoadingContentView.RetryListener() {
            @Override
            public void onRetry() {
                loadImages();
            }
        });
        return loadingView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        loadImages();
    }

    /**
     * Views and states are reset before the new fetches start, so states from an earlier attempt
     * can't gate the new callbacks.
     */
    private void loadImages() {
        resetViews();
        currentImage = null;
        thumbState = 0;
        originState = 0;
        // With no source, both fetches get a null URL.
        PreviewSource source = this.source;
        String thumbnail = source == null ? null : source.getThumbnailUrl();
        String url = source == null ? null : source.getUrl();
        loadThumbnail(thumbnail);
        loadOrigin(url);
    }

    private void loadThumbnail(String url) {
        if (thumbTask != null) {
            thumbTask.cancel();
        }
        thumbTask = new CancelableConsumer<>(new ErrorConsumer<ImageFileInfo>() {
            @Override
            public void onError(int code, String message) {
                LogUtils.warn("ImagePreviewFragment loadThumbnail onError " + code + " " + message);
                thumbState = -1;
                // The error view appears only once both fetches have failed, and a pending
                // original keeps the loading view.
                if (originState == -1) {
                    showError();
                }
            }

            @Override
            public void accept(ImageFileInfo info) {
                LogUtils.info("ImagePreviewFragment loadThumbnail onResult " + info);
                thumbState = 1;
                // The thumbnail shows while the original is pending or has failed, and is ignored
                // if the original already loaded.
                if (originState != 1) {
                    currentImage = info;
                    scaleView.setImage(ImageSource.uri(info.filePath));
                    showImage();
                }
            }
        });
        chk.goo.lib.image.ImageLoader.fetchImageInfo(getContext(), url, thumbTask);
    }

    private void loadOrigin(final String url) {
        if (originTask != null) {
            originTask.cancel();
        }
        originTask = new CancelableConsumer<>(new ErrorConsumer<ImageFileInfo>() {
            @Override
            public void onError(int code, String message) {
                LogUtils.warn("ImagePreviewFragment loadOrigin onError " + code + " " + message);
                originState = -1;
                if (thumbState == -1) {
                    showError();
                }
            }

            @Override
            public void accept(ImageFileInfo info) {
                LogUtils.info("ImagePreviewFragment loadOrigin onResult " + info);
                // The original always replaces whatever the thumbnail put on screen.
                currentImage = info;
                originState = 1;
                // Animated images go to the plain ImageView by URL, since the zoom view shows only
                // still images.
                if (info.animatable) {
                    ImageLoader.loadRequest(noScaleView, url, null);
                    showFallback();
                } else {
                    scaleView.setImage(ImageSource.uri(info.filePath));
                    showImage();
                }
            }
        });
        chk.goo.lib.image.ImageLoader.fetchImageInfo(getContext(), url, originTask);
    }

    private void resetViews() {
        loadingView.showLoading();
        // Recycling frees the zoom view's decoded image before the next attempt.
        scaleView.recycle();
        scaleView.setVisibility(View.GONE);
        noScaleView.setVisibility(View.GONE);
    }

    private void showError() {
        loadingView.showError();
        scaleView.recycle();
        scaleView.setVisibility(View.GONE);
        noScaleView.setVisibility(View.GONE);
    }

    private void showImage() {
        loadingView.showContent();
        scaleView.setVisibility(View.VISIBLE);
        noScaleView.setVisibility(View.GONE);
    }

    private void showFallback() {
        loadingView.showContent();
        scaleView.setVisibility(View.GONE);
        noScaleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (thumbTask != null) {
            thumbTask.cancel();
        }
        if (originTask != null) {
            originTask.cancel();
        }
        // Tasks are cancelled first, then both views drop their images.
        noScaleView.setImageDrawable(null);
        scaleView.recycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
