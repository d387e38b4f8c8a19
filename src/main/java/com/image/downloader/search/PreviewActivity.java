/*
 * Shows a full-screen swipeable preview of the shared search results, with a horizontal thumbnail
 * strip kept in step with it, plus download and share actions. Both the ViewPager and the
 * thumbnail adapter are filled from SearchModel's result list and share data indices, and
 * selectPage is the single point that syncs the pager, the strip and currentIndex. Later pages
 * arrive through the SearchModel callbacks and are appended to both lists. Download and share both
 * go through downloadImage, which fetches the original URL, falls back to the thumbnail URL, then
 * copies the fetched file on a background thread and reports back on the main thread through a
 * cancelable consumer tied to a loading dialog.
 */
package com.image.downloader.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chk.goo.lib.bus.EventBus;
import chk.goo.lib.callback.CancelableConsumer;
import chk.goo.lib.callback.ErrorConsumer;
import chk.goo.lib.util.StatusBarUtil;
import chk.goo.lib.file.FileUtils;
import chk.goo.lib.hash.Md5Util;
import chk.goo.lib.http.UrlUtils;
import chk.goo.lib.image.ImageLoader;
import chk.goo.lib.lifecycle.BaseActivity;
import chk.goo.lib.log.LogUtils;
import chk.goo.lib.recycler.HeaderFooterAdapter;
import chk.goo.lib.recycler.StatefulHolder;
import chk.goo.lib.thread.ThreadUtil;

import com.image.downloader.R;
import com.image.downloader.common.ads.AdManager;
import com.image.downloader.common.preview.ImagePreviewFragment;
import com.image.downloader.common.view.LoadMoreFactory;
import com.image.downloader.common.view.Toolbar;
import com.image.downloader.common.view.dialog.LoadingDialog;
import com.image.downloader.search.event.IndexedImage;
import com.image.downloader.search.holder.ImageViewHolder;
import com.image.downloader.search.model.SearchModel;
import com.image.downloader.search.model.bean.ImageResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, SearchModel.SearchCallback {

    /**
     * Holds the one permission needed to save into the public Pictures folder; requestDownload
     * checks element 0 and requests the array with request code 0.
     */
    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private LinearLayout bottomContainer;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private PreviewPagerAdapter pagerAdapter;
    private HeaderFooterAdapter<ImageResult> previewAdapter;

    private StatefulHolder listLoader;

    /**
     * Tracks the state the bars are moving to, not whether an animation has finished; showBars and
     * hideBars flip it as soon as they start.
     */
    private boolean barsShown = false;

    private ViewPropertyAnimator bottomAnimator;
    private ViewPropertyAnimator toolbarAnimator;

    /**
     * -1 means nothing is selected yet, so the first selectPage call always passes its index !=
     * currentIndex guard; thumbnail holders read it through getSelectedPosition to draw the
     * highlight.
     */
    private int currentIndex = -1;

    /**
     * Opens the preview at the given result index; FLAG_ACTIVITY_NEW_TASK is added because Android
     * requires it when starting an activity from a non-Activity context such as the application
     * context.
     */
    public static void start(Context context, int index) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("index", index);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up edge-to-edge drawing: content lays out under a transparent status bar, and the
        // light-status-bar flag switches the status bar icons to dark.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        // The listener is registered before the empty check, but onDestroy still runs after
        // finish(), so it is removed on that path as well.
        SearchModel.getInstance().addListener(this);
        List<ImageResult> results = SearchModel.getInstance().getResults();
        // With no results there is nothing to page through, so the user is sent back to the search
        // screen instead.
        if (results.isEmpty()) {
            finish();
            startActivity(new Intent(this, SearchActivity.class));
            return;
        }
        int index = 0;
        Intent intent = getIntent();
        if (intent != null) {
            index = intent.getIntExtra("index", 0);
            // An out-of-range extra falls back to the first item; for example, index 5 with 3
            // results becomes 0.
            if (index < 0 || index >= results.size()) {
                index = 0;
            }
        }
        setContentView(R.layout.activity_preview);
        bottomContainer = findViewById(R.id.ll_bottom_container);
        viewPager = findViewById(R.id.view_pager);
        recyclerView = findViewById(R.id.recycler_view);
        toolbar = findViewById(R.id.toolbar);

        previewAdapter = new HeaderFooterAdapter<>(this);
        // Every item resolves to view type 0, so any other view type the strip reports comes from
        // the adapter's own extra rows, not from the data.
        previewAdapter.setItemFactory(new HeaderFooterAdapter.DefaultItemFactory<>(new HeaderFooterAdapter.DefaultItemFactory.ItemTypeResolver<ImageResult>() {
            @Override
            public int resolveType(List<ImageResult> items, int position) {
                return 0;
            }
        })
                .register(0, R.layout.view_holder_preview_sample, ImageViewHolder.class, new ImageViewHolder.SelectionProvider() {
                    @Override
                    public void onItemClick(int index, ImageResult result) {
                        selectPage(index, false, true);
                    }

                    @Override
                    public int getSelectedPosition() {
                        return currentIndex;
                    }
                }));
        // The load-more row in the thumbnail strip; its retry asks the model for the next page,
        // whose outcome comes back through onResults, onError or onEmpty.
        listLoader = LoadMoreFactory.createHorizontalLoadMore(previewAdapter, new StatefulHolder.RetryListener() {
            @Override
            public void onRetry() {
                SearchModel.getInstance().loadNextPage();
            }
        });
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // One dp converted to pixels, used as the gap between thumbnails.
        final int padding = StatusBarUtil.dpToPx(this, 1.0F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Data thumbnails get the gap on the right only, so adjacent items are separated
                // by one gap; any other view type gets it on both sides.
                if (previewAdapter.getItemViewType(position) == 0) {
                    outRect.right = padding;
                } else {
                    outRect.left = padding;
                    outRect.right = padding;
                }
            }
        });
        // With no item animator, the notifyItemChanged calls in selectPage rebind the highlight at
        // once instead of running the default change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(previewAdapter);

        // The strip and the pager must both be filled before selectPage below, or the requested
        // index would not exist in either.
        previewAdapter.appendItems(results);

        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position, true, true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The adapter is attached before its items are added; setItems then calls
        // notifyDataSetChanged so the pager picks up the count.
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setItems(results);

        viewPager.setOnClickListener(this);
        toolbar.setRightVisible(true);
        toolbar.setRightButton2Visible(true);
        toolbar.setActionListener(new Toolbar.ActionListener() {
            @Override
            public void onBackClick() {
                PreviewActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick() {
                requestDownload();
            }

            @Override
            public void onRightButton2Click() {
                shareCurrent();
            }
        });
        // notifyListener is false, so opening the activity does not post a selection event; if the
        // pager calls back through onPageSelected, the index guard in selectPage stops the repeat.
        selectPage(index, false, false);

        // About 700 ms after creation the bars animate to their resting position, and 1000 ms
        // after that a banner ad is requested into the bottom container.
        ThreadUtil.runOnMainThreadDelayed(700, new Runnable() {
            @Override
            public void run() {
                showBars();
                ThreadUtil.runOnMainThreadDelayed(1000, new Runnable() {
                    @Override
                    public void run() {
                        AdManager.getInstance().showBannerAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", bottomContainer);
                    }
                });
            }
        });
    }

    /**
     * Moves both views to a data index. userSelection chooses smooth scrolling, and notifyListener
     * chooses whether a selection event is posted.
     */
    private void selectPage(int index, boolean userSelection, boolean notifyListener) {
        // currentIndex is set before viewPager.setCurrentItem because that call can fire
        // onPageSelected, which calls back in here; the updated index makes the nested call a
        // no-op. Without this, each thumbnail tap would run the update twice and post two events.
        if (index != currentIndex) {
            // The old position is captured before currentIndex changes so its highlight can be
            // cleared once the new one is drawn.
            int lastAdapterPosition = previewAdapter.toAdapterPosition(currentIndex);
            currentIndex = index;
            // 跳转到指定位置
            viewPager.setCurrentItem(index, userSelection);
            int adapterPosition = previewAdapter.toAdapterPosition(index);
            // A swipe or a thumbnail tap scrolls the strip smoothly, while the initial selection
            // in onCreate jumps straight there.
            if (userSelection) {
                recyclerView.smoothScrollToPosition(adapterPosition);
            } else {
                recyclerView.scrollToPosition(adapterPosition);
            }
            // 更新被选中position
            if (adapterPosition >= 0 && adapterPosition < previewAdapter.getItemCount()) {
                previewAdapter.notifyItemChanged(adapterPosition);
            }
            // Skipped when the old position equals the new one or is out of range, for example on
            // the first call while currentIndex is still -1.
            if (lastAdapterPosition != adapterPosition && lastAdapterPosition >= 0 && lastAdapterPosition < previewAdapter.getItemCount()) {
                previewAdapter.notifyItemChanged(lastAdapterPosition);
            }

            if (notifyListener) {
                // Posts the new index together with the model's result at that index on the app
                // event bus.
                EventBus.getInstance().post(new IndexedImage(index, SearchModel.getInstance().getResult(index)));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate so the model singleton does not keep calling into a
        // destroyed activity.
        SearchModel.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_pager:
                // Tapping the pager toggles the toolbar and bottom container.
                if (barsShown) {
                    hideBars();
                } else {
                    showBars();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //申请存储权限
        if (grantResults != null
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LogUtils.debug("PreviewActivity onRequestPermissionsResult granted");
            downloadCurrent();
        } else {
            LogUtils.debug("PreviewActivity onRequestPermissionsResult denied");
            Toast.makeText(PreviewActivity.this, R.string.toast_download_no_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears a private cache folder, downloads the current image into it, then hands the file to
     * the system share sheet. Cancelling the dialog marks the consumer cancelled, which stops the
     * chain at its next isCancelled check.
     */
    private void shareCurrent() {
        final ImageResult result = previewAdapter.getItem(currentIndex);
        LogUtils.debug("tryShare searchResult=" + result);
        if (result != null) {
            final LoadingDialog dialog = new LoadingDialog.Builder()
                    .setMessageRes(R.string.waiting)
                    .setCloseable(true)
                    .build(this);
            dialog.show();
            final CancelableConsumer<File> consumer = new CancelableConsumer<>(new ErrorConsumer<File>() {
                @Override
                public void onError(int code, String message) {
                    dialog.dismiss();
                    Toast.makeText(PreviewActivity.this, R.string.toast_share_failed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void accept(File file) {
                    dialog.dismiss();
                    shareFile(file);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    LogUtils.warn("share cancel");
                    consumer.cancel();
                }
            });
            ThreadUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // share_cache is emptied before each share, so only the most recently shared
                    // image remains in it; this runs in the background because clearing touches
                    // the disk.
                    final File cacheDir = new File(getCacheDir(), "share_cache");
                    FileUtils.clearDirectory(cacheDir);
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The download is started back on the main thread, and only if the
                            // user has not dismissed the dialog during the cleanup.
                            if (!consumer.isCancelled()) {
                                downloadImage(result, cacheDir, consumer);
                            }
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this, R.string.toast_share_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareFile(File file) {
        LogUtils.debug("shareInner file=" + file);
        try {
            // FileProvider turns the private cache file into a content URI that other apps can
            // read. getUriForFile throws if the authority or the configured paths do not cover the
            // file, which the catch turns into a failure toast.
            Uri uri = FileProvider.getUriForFile(this,
                    "com.image.downloader" + "file_provider", file);
            LogUtils.debug("shareInner uri=" + uri);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            // Grants the receiving app temporary read access to the content URI; without it the
            // target could not open the image.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
        } catch (Exception e) {
            LogUtils.warn(e);
            Toast.makeText(this, R.string.toast_share_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If storage permission is already granted the download starts at once; otherwise the system
     * prompt is shown and onRequestPermissionsResult resumes or reports the denial.
     */
    private void requestDownload() {
        if (ContextCompat.checkSelfPermission(this, storagePermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            LogUtils.debug("PreviewActivity permission granted");
            downloadCurrent();
        } else {
            LogUtils.debug("PreviewActivity permission denied");
            ActivityCompat.requestPermissions(this, storagePermissions, 0);
        }
    }

    /**
     * Saves the current image into the shared Pictures directory behind a cancelable loading
     * dialog.
     */
    private void downloadCurrent() {
        final ImageResult result = previewAdapter.getItem(currentIndex);
        LogUtils.debug("tryDownload searchResult=" + result);
        if (result != null) {
            final LoadingDialog dialog = new LoadingDialog.Builder()
                    .setMessageRes(R.string.downloading_image)
                    .setCloseable(true)
                    .build(this);
            dialog.show();
            final CancelableConsumer<File> consumer = new CancelableConsumer<>(new ErrorConsumer<File>() {
                @Override
                public void onError(int code, String message) {
                    dialog.dismiss();
                    Toast.makeText(PreviewActivity.this, R.string.toast_download_failed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void accept(File file) {
                    dialog.dismiss();
                    // The media scanner broadcast makes the new file visible to gallery apps; the
                    // toast shows where it was written.
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    sendBroadcast(intent);
                    Toast.makeText(PreviewActivity.this, getResources().getString(R.string.toast_download_success, file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    LogUtils.warn("Download cancel");
                    consumer.cancel();
                }
            });
            downloadImage(result, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), consumer);
        } else {
            Toast.makeText(this, R.string.toast_download_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries the full-size URL first. On failure, and only if not cancelled, the thumbnail URL is
     * tried instead; a thumbnail failure goes to the consumer's onError, and either success moves
     * on to copyToStorage.
     */
    private void downloadImage(final ImageResult result, final File directory, final CancelableConsumer<File> consumer) {
        final String url = result.getUrl();
        ImageLoader.fetchImageInfo(this, url, new ErrorConsumer<ImageLoader.ImageFileInfo>() {
            @Override
            public void onError(int code, String message) {
                LogUtils.warn("Download origin fail " + code + " " + message + " " + url);
                if (!consumer.isCancelled()) {
                    // origin url failed, try thumbnail url
                    String thumbnailUrl = result.getThumbnailUrl();
                    ErrorConsumer<ImageLoader.ImageFileInfo> thumbnailConsumer = new ErrorConsumer<ImageLoader.ImageFileInfo>() {
                        @Override
                        public void onError(int code, String message) {
                            LogUtils.warn("Download thumbnail fail " + code + " " + message + " " + url);
                            consumer.onError(code, message);
                        }

                        @Override
                        public void accept(ImageLoader.ImageFileInfo file) {
                            LogUtils.debug("Download thumbnail onResult, " + file);
                            // Cancellation is checked again because the user may have closed the
                            // dialog while the thumbnail was being fetched.
                            if (!consumer.isCancelled()) {
                                copyToStorage(file.url, file.filePath, directory, consumer);
                            }
                        }
                    };
                    ImageLoader.fetchImageInfo(PreviewActivity.this, thumbnailUrl, thumbnailConsumer);
                }
            }

            @Override
            public void accept(ImageLoader.ImageFileInfo file) {
                LogUtils.debug("Download origin onResult, " + file);
                if (!consumer.isCancelled()) {
                    copyToStorage(file.url, file.filePath, directory, consumer);
                }
            }
        });
    }

    /**
     * Copies the fetched local file into the target directory on a background thread and always
     * reports on the main thread, so callbacks can safely touch the dialog and show toasts.
     */
    private void copyToStorage(final String url, final String filePath, final File directory, final ErrorConsumer<File> consumer) {
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(filePath);
                    String pathMd5 = Md5Util.md5(filePath);
                    String originName = UrlUtils.getFileName(url);
                    LogUtils.debug("PreviewActivity copyToStorage pathMd5=" + pathMd5 + ", originName=" + originName);
                    // The name is the MD5 of the cached path, an underscore, then the URL's file
                    // name, for example hash_cat.png; with no file name it becomes hash_.jpg. The
                    // same cached file therefore always maps to the same target name.
                    String fileName = pathMd5 + "_" + (TextUtils.isEmpty(originName) ? ".jpg" : originName);
                    final File target = new File(directory, fileName);
                    FileUtils.copyFile(file, target);
                    // on main thread
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            consumer.accept(target);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.warn(e);
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            consumer.onError(0, "Fail to copy");
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns early if the bars are already showing. Otherwise it cancels any running slide, so a
     * quick second tap reverses from the current position, then slides both bars back to
     * translation 0 over 200 ms.
     */
    private void showBars() {
        if (barsShown) {
            return;
        }
        if (bottomAnimator != null) {
            bottomAnimator.cancel();
        }
        if (toolbarAnimator != null) {
            toolbarAnimator.cancel();
        }
        bottomAnimator = bottomContainer.animate().translationY(0).setDuration(200);
        bottomAnimator.start();
        toolbarAnimator = toolbar.animate().translationY(0).setDuration(200);
        toolbarAnimator.start();
        barsShown = true;
    }

    private void hideBars() {
        if (!barsShown) {
            return;
        }
        if (bottomAnimator != null) {
            bottomAnimator.cancel();
        }
        if (toolbarAnimator != null) {
            toolbarAnimator.cancel();
        }
        // Hiding moves the bottom container down and the toolbar up by their own heights, just off
        // the screen edges.
        bottomAnimator = bottomContainer.animate().translationY(bottomContainer.getHeight()).setDuration(200);
        bottomAnimator.start();
        toolbarAnimator = toolbar.animate().translationY(-toolbar.getHeight()).setDuration(200);
        toolbarAnimator.start();
        barsShown = false;
    }

    /**
     * On reset the pager and strip still hold the old list and their indices no longer match the
     * model, so the activity closes.
     */
    @Override
    public void onReset() {
        finish();
    }

    @Override
    public void onResults(int page, List<ImageResult> newResults) {
        // Each new page is appended to both the pager and the thumbnail strip, so the two stay the
        // same length and share indices. page is not used.
        pagerAdapter.setItems(newResults);
        previewAdapter.appendItems(newResults);
        // After a successful page the load-more row is returned to its initial state, replacing
        // any earlier error or empty display.
        listLoader.showInitial();
    }

    @Override
    public void onError(int page, int errorCode, String message) {
        // Shows the error state in the load-more row; its retry calls loadNextPage again.
        listLoader.showError();
    }

    @Override
    public void onEmpty(int page) {
        listLoader.showEmpty();
    }

    /**
     * Builds a new ImagePreviewFragment per page from an append-only list. As a
     * FragmentStatePagerAdapter it removes off-screen fragments and keeps only their saved state.
     */
    public static class PreviewPagerAdapter extends FragmentStatePagerAdapter {
        private List<ImageResult> items = new ArrayList<>();

        public PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Despite its name this appends: null or empty input is ignored, and anything else is
         * added to the end before the pager is notified, matching how onCreate and onResults use
         * it.
         */
        public void setItems(List<ImageResult> newItems) {
            if (newItems != null && newItems.size() > 0) {
                items.addAll(newItems);
                notifyDataSetChanged();
            }
        }

        @Override
        public Fragment getItem(int position) {
            ImagePreviewFragment fragment = new ImagePreviewFragment();
            fragment.setSource(items.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
