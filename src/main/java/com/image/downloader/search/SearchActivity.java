/*
 * Runs an image search screen whose results fill a two-column staggered grid. Text typed into the
 * search box is debounced into keyword association lookups. Their results arrive as a bus event
 * and fill a drop-down popup under the search bar. Submitting a query records it in history,
 * resets the shared SearchModel singleton and asks it for results. SearchModel then calls back
 * with a page number: page 0 replaces the grid and later pages are appended, with ad rows mixed
 * in. Listeners registered in onCreate are removed in onDestroy, which also resets the shared
 * model.
 */
package com.image.downloader.search;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import chk.goo.lib.bus.EventBus;
import chk.goo.lib.bus.Subscribe;
import chk.goo.lib.util.StatusBarUtil;
import chk.goo.lib.log.LogUtils;
import chk.goo.lib.thread.ThreadUtil;
import chk.goo.lib.lifecycle.BaseActivity;
import chk.goo.lib.recycler.HeaderFooterAdapter;
import chk.goo.lib.recycler.StatefulHolder;
import chk.goo.lib.view.LoadingContentView;
import chk.goo.lib.view.StatefulView;

import com.image.downloader.R;
import com.image.downloader.about.AboutActivity;
import com.image.downloader.common.ads.AdManager;
import com.image.downloader.common.view.LoadMoreFactory;
import com.image.downloader.common.view.dialog.ConfirmDialog;
import com.image.downloader.search.event.AssociationsChangedEvent;
import com.image.downloader.search.event.IndexedImage;
import com.image.downloader.search.holder.AdViewHolder;
import com.image.downloader.search.holder.ImageSizeViewHolder;
import com.image.downloader.search.holder.KeywordViewHolder;
import com.image.downloader.search.model.KeywordAssociationModel;
import com.image.downloader.search.model.SearchHistoryManager;
import com.image.downloader.search.model.SearchModel;
import com.image.downloader.search.model.bean.AdItem;
import com.image.downloader.search.model.bean.ImageResult;
import com.image.downloader.search.model.bean.KeywordAssociation;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchModel.SearchCallback{
    private EditText searchInput;
    private View searchContainer;
    private StatefulHolder loadMoreFooter;
    private RecyclerView contentView;
    private HeaderFooterAdapter<ImageResult> resultAdapter;
    private LoadingContentView loadingView;
    private View moreButton;
    private PopupWindow morePopup;
    private PopupWindow associationPopup;
    private RecyclerView associationView;
    private HeaderFooterAdapter<KeywordAssociation> associationAdapter;
    private View clearHistoryButton;

    /**
     * Set by the first back press and cleared one second later, so only a second press inside that
     * window closes the screen.
     */
    private boolean exitPending;
    private KeywordAssociationModel associationModel;
    /**
     * Last keyword actually searched; search(false) compares against it to skip repeating an
     * identical query.
     */
    private String keyword;
    /**
     * When true, an association update refills the popup's list but does not open it. It is set
     * after a search or the close button and cleared whenever the popup is shown again.
     */
    private boolean suppressAssociation;
    /**
     * Pending debounced lookup, kept so the next keystroke can cancel it before posting a new one.
     */
    private Runnable associationRunnable;
    /**
     * Position in the cycle of three ad view types (0 to 2). It carries across pages so ad types
     * keep rotating, and is reset when page 0 arrives.
     */
    private int adIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        associationModel = new KeywordAssociationModel();
        associationModel.register();

        searchContainer = findViewById(R.id.ll_search_container);
        searchInput = findViewById(R.id.et_search);

        loadingView = findViewById(R.id.loading_content_view);
        loadingView.setOnRetryListener(new LoadingContentView.RetryListener() {
            @Override
            public void onRetry() {
                search(true);
            }
        });

        // A touch on the content area while the association popup is open only closes the popup
        // and keyboard; returning true consumes it so the grid does not react to that same touch.
        loadingView.setOnInterceptTouchEventListener(new StatefulView.OnInterceptTouchEventListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if(associationPopup.isShowing()){
                    dismissAssociationPopup();
                    StatusBarUtil.hideKeyboard(SearchActivity.this);
                    return true;
                }
                return false;
            }
        });

        contentView = findViewById(R.id.content_view);
        resultAdapter = new HeaderFooterAdapter<>(this);
        HeaderFooterAdapter.DefaultItemFactory<ImageResult> factory = new HeaderFooterAdapter.DefaultItemFactory<>(
                new HeaderFooterAdapter.DefaultItemFactory.ItemTypeResolver<ImageResult>() {

                    @Override
                    public int resolveType(List<ImageResult> items, int position) {
                        // Ad rows carry their own view type (100 to 102); every real result uses
                        // type 1.
                        ImageResult item = items.get(position);
                        if(item instanceof AdItem){
                            return ((AdItem) item).viewType;
                        }
                        return 1;
                    }
                }
        );

        factory.register(1, R.layout.view_holder_search_result, ImageSizeViewHolder.class,
                new HeaderFooterAdapter.OnItemClickListener<ImageResult>() {
                    @Override
                    public void onItemClick(int position, ImageResult item) {
                        // The adapter position also counts ad rows, so the preview gets the index
                        // SearchModel reports for this item instead.
                        PreviewActivity.start(SearchActivity.this, SearchModel.getInstance().indexOfResult(item));
                    }
        });

        // Registers types 100, 101 and 102, matching the three values onResults assigns to ad
        // items through adIndex.
        for(int i = 0; i < 3; i++) {
            factory.register(100 + i, R.layout.view_holder_search_ad, AdViewHolder.class);
        }

        resultAdapter.setItemFactory(factory);
        loadMoreFooter = LoadMoreFactory.createLoadMore(resultAdapter, new StatefulHolder.RetryListener() {
            @Override
            public void onRetry() {
                loadResults();
            }
        });

        // Full-span params make the load-more footer stretch across both grid columns instead of
        // taking one cell.
        StaggeredGridLayoutManager.LayoutParams containerParams = new StaggeredGridLayoutManager.LayoutParams(
                StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
        );
        containerParams.setFullSpan(true);
        loadMoreFooter.setContainerLayoutParams(containerParams);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        contentView.setAdapter(resultAdapter);
        contentView.setLayoutManager(layoutManager);

        View popupView = LayoutInflater.from(this).inflate(R.layout.layout_association_popup, null);
        associationPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        associationView = popupView.findViewById(R.id.recycler_view);
        associationView.setLayoutManager(new LinearLayoutManager(this));
        associationAdapter = new HeaderFooterAdapter<>(this);
        KeywordViewHolder.KeywordActionListener keywordActionListener = new KeywordViewHolder.KeywordActionListener() {
            @Override
            public void onItemClick(KeywordAssociation keyword) {
                // setText also fires the text watcher, so a debounced lookup is still posted after
                // this tap. search(false) sets suppressAssociation so that lookup's result does
                // not reopen the popup.
                searchInput.setText(keyword.association);
                searchInput.setSelection(searchInput.getText().length());
                search(false);
            }

            @Override
            public void onAddClick(KeywordAssociation keyword) {
                // Only fills the box without searching, so the user can keep typing; the text
                // change triggers a fresh lookup.
                searchInput.setText(keyword.association);
                searchInput.setSelection(searchInput.getText().length());
            }
        };
        HeaderFooterAdapter.DefaultItemFactory<KeywordAssociation> itemFactory = new HeaderFooterAdapter.DefaultItemFactory<>();
        itemFactory.register(0, R.layout.view_holder_keyword_association, KeywordViewHolder.class, keywordActionListener);
        associationAdapter.setItemFactory(itemFactory);
        associationView.setAdapter(associationAdapter);

        clearHistoryButton = popupView.findViewById(R.id.btn_clear_history);
        clearHistoryButton.setOnClickListener(this);
        View closeButton = popupView.findViewById(R.id.btn_close_association);
        closeButton.setOnClickListener(this);

        View topButton = findViewById(R.id.icon);
        topButton.setOnClickListener(this);
        View searchButton = findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        View clearButton = findViewById(R.id.btn_clear_keyword);
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(this);
        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        searchInput.setOnClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Go and Done keys all submit; returning false for other actions lets the
                // default editor handling proceed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    search(false);
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(searchInput.getText())){
                    clearButton.setVisibility(View.INVISIBLE);
                }else{
                    clearButton.setVisibility(View.VISIBLE);
                }
                // Debounce association lookups while the user is typing
                ThreadUtil.removeMainThreadCallback(associationRunnable);
                associationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        requestAssociations();
                    }
                };
                ThreadUtil.runOnMainThreadDelayed(300, associationRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EventBus.getInstance().register(this);
        SearchModel.getInstance().addListener(this);

        searchContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing itself first makes this run only on the first layout, once the
                // container has a real width.
                searchContainer.removeOnLayoutChangeListener(this);
                // The popup width is copied from the search bar here because the width is zero
                // before layout.
                associationPopup.setWidth(searchContainer.getWidth());
                // After a 200 ms delay, focuses the box, opens the keyboard and requests
                // associations for the current text. This can show suggestions before anything is
                // typed.
                ThreadUtil.runOnMainThreadDelayed(200, new Runnable() {
                    @Override
                    public void run() {
                        searchInput.requestFocus();
                        StatusBarUtil.showKeyboard(searchInput);
                        requestAssociations();
                    }
                });
            }
        });
        AdManager.getInstance().loadNativeAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }

    @Override
    public void onBackPressed() {
        // An open suggestion popup takes the back press; only a press with no popup counts toward
        // exiting.
        if(associationPopup.isShowing()){
            dismissAssociationPopup();
        }else {
            handleBack();
        }
    }

    private void handleBack(){
        if (exitPending) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.toast_press_again, Toast.LENGTH_SHORT).show();
            exitPending = true;

            ThreadUtil.runOnMainThreadDelayed(1000, new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Popups are dismissed here so none is left attached to the destroyed window. The bus,
        // association model and SearchModel listeners are released to match onCreate.
        dismissAssociationPopup();
        dismissMoreOptions();
        EventBus.getInstance().unregister(this);
        associationModel.unregister();
        SearchModel.getInstance().removeListener(this);
        // SearchModel is a shared singleton, so its results and page state are cleared when this
        // screen goes away.
        SearchModel.getInstance().reset();
        AdManager.getInstance().destroyNativeAds("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }

    @Subscribe
    public void onSearchResultSelected(IndexedImage indexed){
        // positionOf looks up the item in the adapter's own list, which includes ad rows, so the
        // scroll lands on the right cell.
        contentView.scrollToPosition(resultAdapter.positionOf(indexed.item));
    }

    @Subscribe
    public void onAssociationChange(AssociationsChangedEvent event){
        // The list is refreshed even when suppressed, so a later tap on the search box can reopen
        // the popup with current entries.
        List<KeywordAssociation> keywords = associationModel.getAssociations();
        associationAdapter.clearItems();
        associationAdapter.appendItems(keywords);
        if(keywords.isEmpty()){
            dismissAssociationPopup();
        }else{
            if(!suppressAssociation){
                showAssociationPopup();
            }
        }
    }

    private void showAssociationPopup(){
        associationPopup.showAsDropDown(searchContainer);
        associationView.scrollToPosition(0);
        // The clear-history button is hidden while history is empty, checked again on each show.
        clearHistoryButton.setVisibility(SearchHistoryManager.getInstance().isEmpty() ? View.GONE : View.VISIBLE);
        // Showing the popup explicitly lifts the suppression that a search or close set.
        suppressAssociation = false;
    }

    private void dismissAssociationPopup(){
        associationPopup.dismiss();
    }

    private void requestAssociations(){
        // Trimmed text is sent, so "  cat " and "cat" produce the same lookup.
        associationModel.updateKeyword(searchInput.getText().toString().trim());
    }

    /**
     * force is true only from the full-screen retry, which reruns the current keyword even though
     * it matches the last search.
     */
    private void search(boolean force){
        String searchText = searchInput.getText().toString().trim();
        if(TextUtils.isEmpty(searchText)){
            Toast.makeText(this, R.string.toast_empty_keyword, Toast.LENGTH_SHORT).show();
        }else{
            // A repeated identical query returns here without hiding the keyboard or popup. Only a
            // changed or forced query reaches the steps below.
            if(TextUtils.equals(searchText, keyword) && !force){
                return;
            }
            keyword = searchText;
            SearchHistoryManager.getInstance().addKeyword(searchText);
            // Reset before loading so the request starts from the first page and the page-0
            // loading view appears.
            SearchModel.getInstance().reset();
            loadResults();
            StatusBarUtil.hideKeyboard(SearchActivity.this);
            // Set before dismissing so the association lookup posted by this text change cannot
            // reopen the popup.
            suppressAssociation = true;
            dismissAssociationPopup();
        }
    }

    /**
     * Also used by the load-more footer's retry. Only the first page shows the full-screen loader;
     * later pages rely on the footer.
     */
    private void loadResults(){
        if(SearchModel.getInstance().getPage() == 0){
            loadingView.showLoading();
        }
        SearchModel.getInstance().search(keyword);
    }

    private void showMoreOptions(){
        // Built lazily on first use and reused afterward, so the option views are inflated only
        // once.
        if(morePopup == null){
            LayoutInflater inflater = LayoutInflater.from(this);
            View popupView = inflater.inflate(R.layout.common_layout_more_options_popup, null);
            LinearLayout container = popupView.findViewById(R.id.ll_item_container);
            String[] options = getResources().getStringArray(R.array.more_options);
            TypedArray icons = getResources().obtainTypedArray(R.array.more_options_icons);
            for(int i = 0; i < options.length; i++){
                View optionItem = inflater.inflate(R.layout.layout_more_options_popup_item, container, false);
                TextView tvItem = optionItem.findViewById(R.id.tv_item);
                ImageView ivItem = optionItem.findViewById(R.id.iv_item);
                tvItem.setText(options[i]);

                // getResourceId returns 0 when the icon array has no resource at index i.
                ivItem.setImageResource(icons.getResourceId(i, 0));

                container.addView(optionItem, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                final int position = i;
                optionItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissMoreOptions();

                        // The last option opens the About screen
                        if(position == options.length - 1){
                            Intent intent = new Intent(SearchActivity.this, AboutActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }

            // The TypedArray is recycled only after every icon has been read, since its entries
            // are not usable afterward.
            icons.recycle();

            morePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Focusable plus outside-touchable lets a tap outside the menu close it.
            morePopup.setFocusable(true);
            morePopup.setOutsideTouchable(true);
        }

        morePopup.showAsDropDown(moreButton);
    }

    private void dismissMoreOptions(){
        if(morePopup != null){
            morePopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.icon){
            if(contentView != null){
                contentView.scrollToPosition(0);
            }
        }else if(id == R.id.btn_search){
            search(false);
        }else if(id == R.id.btn_more){
            showMoreOptions();
        }else if(id == R.id.btn_clear_keyword){
            searchInput.setText("");
        }else if(searchInput == v){
            if(!associationAdapter.isEmpty()) {
                showAssociationPopup();
            }
        }else if(id == R.id.btn_close_association){
            // Suppression keeps later lookups from reopening the popup until the box is tapped
            // again.
            suppressAssociation = true;
            dismissAssociationPopup();
        }else if(id == R.id.btn_clear_history){
            new ConfirmDialog.Builder().setTitleRes(R.string.title_confirm_clear_history)
                    .setMessageRes(R.string.content_confirm_clear_history)
                    .setListener(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Only history is cleared here; the popup's current list stays until
                            // the next association update.
                            SearchHistoryManager.getInstance().clear();
                            Toast.makeText(SearchActivity.this, R.string.toast_history_cleared, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show(this);
        }
    }

    @Override
    public void onReset() {
        LogUtils.debug("SearchActivity onSearchResultClear");
    }

    @Override
    public void onResults(int page, List<ImageResult> results) {
        LogUtils.debug("SearchActivity onSearchResult page=" + page + " size=" + results.size());
        // Page 0 is a new query: the grid is emptied, scrolled to the top and the ad cycle
        // restarted.
        if(page == 0){
            adIndex = 0;
            resultAdapter.clearItems();
            contentView.scrollToPosition(0);
        }
        // Returns the footer to its idle state in case an earlier page left it showing an error or
        // empty state.
        loadMoreFooter.showInitial();

        List<ImageResult> newResults;

        if(results != null) {
            newResults = new ArrayList<>();
            // Interleave ad items, cycling through the three ad view types
            for(int i = 0; i < results.size(); i++){
                newResults.add(results.get(i));
                // On page 0 an ad follows indices 2, 17, 32 and so on. On later pages the first
                // slot is skipped, so ads start after index 17. For a 20-item first page, ads go
                // after items 2 and 17 with types 100 and 101.
                if(i >= (page > 0 ? 15 : 0) && i % 15 == 2){
                    // Wraps the cycle back to the first ad type after 102, so a fourth ad reuses
                    // type 100.
                    if(adIndex >= 3){
                        adIndex = 0;
                    }
                    newResults.add(new AdItem(100 + adIndex, adIndex));
                    adIndex++;
                }
            }
        }else{
            newResults = results;
        }

        resultAdapter.appendItems(newResults);
        loadingView.showContent();
    }

    @Override
    public void onError(int page, int errorCode, String message) {
        LogUtils.warn("SearchActivity onSearchError page=" + page + " " + errorCode + " " + message);
        // Failures on later pages go to the footer so loaded results stay visible. A page-0
        // failure replaces the content with the error view, whose retry calls search(true).
        if(page > 0){
            loadMoreFooter.showError();
        }else{
            loadingView.showError();
        }
    }

    @Override
    public void onEmpty(int page) {
        LogUtils.warn("SearchActivity onSearchEmpty page=" + page);
        // Like errors, an empty later page ends paging in the footer, while an empty page 0 shows
        // the full-screen empty state.
        if(page > 0){
            loadMoreFooter.showEmpty();
        }else {
            loadingView.showEmpty();
        }
    }
}
