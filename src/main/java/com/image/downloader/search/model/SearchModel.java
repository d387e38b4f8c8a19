/*
 * Runs paged image searches against the search host and accumulates their results. search builds a
 * URL from the query and current page number, fetches the HTML with a desktop browser User-Agent
 * and retries empty or very short responses. It then splits the page on rg_meta divs and parses
 * each JSON object into an ImageResult off the main thread. Results are appended and listeners
 * notified on the main thread. A new search or reset cancels the request in flight, and
 * loadNextPage repeats the stored query at the next page.
 */
package com.image.downloader.search.model;

import android.text.TextUtils;

import chk.goo.lib.callback.CancelableConsumer;
import chk.goo.lib.callback.ErrorConsumer;
import chk.goo.lib.http.HttpClient;
import chk.goo.lib.http.UrlUtils;
import chk.goo.lib.json.JsonUtils;
import chk.goo.lib.log.LogUtils;
import chk.goo.lib.thread.ThreadUtil;

import com.image.downloader.search.model.bean.ImageResult;
import com.image.downloader.search.model.bean.SearchResultGoogle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class SearchModel {
    
    private static SearchModel instance;
    
    public static SearchModel getInstance() {
        if (instance == null) {
            synchronized (SearchModel.class) {
                instance = new SearchModel();
            }
        }
        return instance;
    }
    
    /**
     * Registered callbacks, kept free of duplicates and notified in registration order.
     */
    private final List<SearchCallback> listeners = new ArrayList<>();
    /**
     * Every result across loaded pages, in page order; appended on the main thread and emptied
     * only by reset.
     */
    private final List<ImageResult> results = new ArrayList<>();
    
    private String query;
    /**
     * The page the next search requests. It advances only when a page yields results, so an empty
     * or failed page is requested again by the next call.
     */
    private int page;
    private CancelableConsumer<String> currentRequest;
    
    private SearchModel() {}
    
    public void addListener(SearchCallback listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    public void removeListener(SearchCallback listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
    
    public List<ImageResult> getResults() {
        return new ArrayList<>(results);
    }
    
    /**
     * Returns -1 for null or for an item not in the accumulated results.
     */
    public int indexOfResult(ImageResult item) {
        if (item == null) return -1;
        return results.indexOf(item);
    }
    
    /**
     * Returns null rather than throwing for an out-of-range index.
     */
    public ImageResult getResult(int idx) {
        if (idx < 0 || idx >= results.size()) return null;
        return results.get(idx);
    }
    
    public int getPage() {
        return page;
    }
    
    /**
     * Clears results and page but keeps the query, so a later loadNextPage restarts the same query
     * from page 0.
     */
    public void reset() {
        page = 0;
        results.clear();
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        notifyReset();
    }
    
    public void loadNextPage() {
        // Uses the current page, because search never resets page; a new query should follow reset
        // to start at page 0.
        search(query);
    }
    
    public void search(String query) {
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        
        // The raw query is stored before encoding, so loadNextPage re-encodes from the original
        // text.
        this.query = query;
        query = UrlUtils.encode(query, true);
        LogUtils.debug("SearchModel doSearch query=" + query);
        
        // Captured so the outcome is reported for, and advances from, the page this request asked
        // for.
        final int pageNo = page;
        final String url = String.format(Locale.US,
                                         "%s/search?tbm=isch&ijn=%d&q=%s",
                                         getHost(), pageNo, query);
        
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_5) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.100 Safari/537.36");
        
        // HTTP outcomes go through callback into this wrapper, and the isCancelled checks below
        // drop parsing and delivery once a later search or reset cancels it.
        final CancelableConsumer<String> cancelable = new CancelableConsumer<>();
        
        ErrorConsumer<String> callback = new ErrorConsumer<String>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                cancelable.onError(errorCode, errorMsg);
            }
            
            @Override
            public void accept(String data) {
                cancelable.accept(data);
            }
        };
        
        cancelable.setConsumer(new ErrorConsumer<String>() {
            
            // Lives in this consumer, so each search call starts with zero retries.
            private int retryCount;
            
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.warn("SearchModel errorCode=" + errorCode + " " + errorMsg);
                notifyError(pageNo, errorCode, errorMsg);
            }
            
            @Override
            public void accept(final String result) {
                LogUtils.debug("SearchModel onResult " + result);
                
                // Retry at most twice when the response is empty or too short
                if (retryCount < 2 && (TextUtils.isEmpty(result) || result.length() < 20)) {
                    LogUtils.debug("SearchModel onResult empty, retry " + retryCount);
                    // A retry uses the same URL and headers and delivers through the cancelable
                    // wrapper, like the first attempt.
                    HttpClient.getInstance().get(url, headers, callback);
                    // For example, two short responses in a row trigger two refetches, and a third
                    // short one is parsed as is.
                    ++retryCount;
                    return;
                }
                
                ThreadUtil.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Stops before parsing if a search or reset happened meanwhile.
                        if (cancelable.isCancelled()) return;
                        
                        final List<ImageResult> list = new ArrayList<>();
                        if (!TextUtils.isEmpty(result)) {
                            long start = System.currentTimeMillis();
                            // Each image's metadata is a JSON object inside an rg_meta div
                            String startContent = "<div class=\"rg_meta notranslate\">";
                            String regStartContent = Pattern.quote(startContent);
                            // Pattern.quote makes split match the tag literally, and pieces not
                            // starting with '{' are skipped below.
                            String[] pieces = result.split(regStartContent);
                            LogUtils.debug("SearchModel " + pieces.length + " " +
                                           (System.currentTimeMillis() - start));
                            if (pieces != null) {
                                for (String piece : pieces) {
                                    if (TextUtils.isEmpty(piece) || !piece.startsWith("{")) {
                                        continue;
                                    }
                                    
                                    // The JSON ends at the closing tag of the div. A piece
                                    // without one, as in a truncated page, is skipped.
                                    int end = piece.indexOf("</div>");
                                    if (end < 0) continue;
                                    String jsonStr = piece.substring(0, end);
                                    // Entries that parse to null or have no URL are skipped.
                                    SearchResultGoogle image = JsonUtils.fromJson(jsonStr, SearchResultGoogle.class);
                                    if (image != null && !TextUtils.isEmpty(image.getUrl())) {
                                        list.add(image);
                                    }
                                }
                            }
                        }
                        
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because a cancel can happen while this runnable
                                // waits for the main thread.
                                if (cancelable.isCancelled()) return;
    
                                LogUtils.debug("SearchModel result=" + list);
                                // Listeners receive only this page's new items, while results
                                // keeps every page.
                                if (list.size() > 0) {
                                    page = pageNo + 1;
                                    results.addAll(list);
                                    notifyResults(pageNo, list);
                                } else {
                                    notifyEmpty(pageNo);
                                }
                            }
                        });
                    }
                });
            }
        });
        
        // Set before the request starts, so a reset or the next search can cancel it.
        currentRequest = cancelable;
        
        HttpClient.getInstance().get(url, headers, callback);
    }
    
    /**
     * The search service's base URL, set by the system property search.host.
     */
    static String getHost() {
        // The property is read on each call, so changing it affects later requests; the default
        // applies when it is unset.
        return System.getProperty("search.host", "https://www.google.com");
    }
    
    /**
     * The notifiers iterate the listener list directly, so adding or removing a listener from
     * inside a callback throws ConcurrentModificationException.
     */
    private void notifyReset() {
        for (SearchCallback listener : listeners) {
            listener.onReset();
        }
    }
    
    private void notifyEmpty(int page) {
        for (SearchCallback listener : listeners) {
            listener.onEmpty(page);
        }
    }
    
    private void notifyError(int page, int errorCode, String errorMsg) {
        for (SearchCallback listener : listeners) {
            listener.onError(page, errorCode, errorMsg);
        }
    }
    
    private void notifyResults(int page, List<ImageResult> results) {
        for (SearchCallback listener : listeners) {
            listener.onResults(page, results);
        }
    }
    
    /**
     * Every callback except onReset carries the page number the request asked for; onResults and
     * onEmpty arrive on the main thread.
     */
    public interface SearchCallback {
        
        void onError(int page, int errorCode, String errorMsg);
        
        void onResults(int page, List<ImageResult> results);
        
        void onEmpty(int page);
        
        void onReset();
    }
}
