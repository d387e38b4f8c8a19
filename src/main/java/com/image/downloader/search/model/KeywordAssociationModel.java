/*
 * Keeps the keyword suggestions shown while typing: local history entries that contain the
 * keyword, followed by suggestions fetched from the search host's autocomplete endpoint.
 * updateKeyword cancels any pending fetch, refilters history and starts a new fetch. Both lists
 * are filtered off the main thread and swapped in on the main thread, after which an
 * AssociationsChangedEvent tells readers to call getAssociations. Between register and unregister,
 * history changes also trigger a refilter, and results for a keyword that is no longer current are
 * discarded.
 */
package com.image.downloader.search.model;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import chk.goo.lib.bus.EventBus;
import chk.goo.lib.bus.Subscribe;
import chk.goo.lib.callback.CancelableConsumer;
import chk.goo.lib.callback.ErrorConsumer;
import chk.goo.lib.http.HttpClient;
import chk.goo.lib.http.UrlUtils;
import chk.goo.lib.lifecycle.BaseApplication;
import chk.goo.lib.log.LogUtils;
import chk.goo.lib.thread.ThreadUtil;
import chk.goo.lib.util.StatusBarUtil;

import com.alibaba.fastjson.JSONArray;

import com.image.downloader.search.event.AssociationsChangedEvent;
import com.image.downloader.search.event.HistoryChangedEvent;
import com.image.downloader.search.model.bean.KeywordAssociation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeywordAssociationModel {
    
    private final Map<String, List<KeywordAssociation>> cache = new HashMap<>();
    
    /**
     * Both lists are only replaced on the main thread inside filterInto; getAssociations puts
     * history matches before fetched suggestions.
     */
    private final List<KeywordAssociation> historyItems = new ArrayList<>();
    private final List<KeywordAssociation> suggestions = new ArrayList<>();
    
    /**
     * The keyword the lists should reflect; filter results computed for any other keyword are
     * dropped.
     */
    private String keyword;
    /**
     * Wraps the in-flight suggestion fetch and is cancelled whenever the keyword changes or on
     * unregister.
     */
    private CancelableConsumer<List<KeywordAssociation>> loader;
    
    public void register() {
        EventBus.getInstance().register(this);
    }
    
    @Subscribe
    public void onHistoryChanged(HistoryChangedEvent e) {
        filterHistory();
    }
    
    public void unregister() {
        if (loader != null) loader.cancel();
        EventBus.getInstance().unregister(this);
    }
    
    public void updateKeyword(String keyword) {
        // An empty keyword starts no fetch and shows all history unfiltered. A new non-empty
        // keyword refilters history and fetches suggestions, and repeating the same keyword does
        // nothing.
        if (TextUtils.isEmpty(keyword)) {
            if (loader != null) loader.cancel();
            this.keyword = keyword;
            // Cleared without an event of its own; the filterHistory call below posts one once
            // history is refiltered.
            suggestions.clear();
            filterHistory();
        } else if (!TextUtils.equals(keyword, this.keyword)) {
            if (loader != null) loader.cancel();
            this.keyword = keyword;
            
            filterHistory();
            
            loader = new CancelableConsumer<>(
                    new ErrorConsumer<List<KeywordAssociation>>() {
                        @Override
                        public void accept(List<KeywordAssociation> result) {
                            // Suggestions keep every entry (filterNoMatch true), bolding the
                            // keyword only where it occurs. The keyword captured here is the one
                            // this fetch was for, so filterInto drops the result if the keyword
                            // has changed since.
                            filterInto(true, keyword, result, suggestions);
                        }
                        
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // A failed fetch clears the earlier keyword's suggestions.
                            accept(new ArrayList<KeywordAssociation>());
                        }
                    });
            loadAssociations(keyword, loader);
        }
    }
    
    public List<KeywordAssociation> getAssociations() {
        // Returns a fresh list, so callers can hold it while the model's lists are replaced.
        List<KeywordAssociation> all = new ArrayList<>();
        all.addAll(historyItems);
        all.addAll(suggestions);
        return all;
    }
    
    private void filterHistory() {
        // History uses filterNoMatch false, so with a non-empty keyword only entries containing it
        // stay.
        filterInto(false, keyword, SearchHistoryManager.getInstance().getEntries(), historyItems);
    }
    
    /**
     * Sends an HTTP GET to the search host with the language from StatusBarUtil and the
     * URL-encoded keyword. The response is parsed on a background thread and the list is delivered
     * on the main thread. A parse failure delivers whatever was collected before it, possibly
     * nothing, rather than an error.
     */
    private static void loadAssociations(final String keyword,
                                         final ErrorConsumer<List<KeywordAssociation>> consumer) {
        final String content = UrlUtils.encode(keyword, true);
        final String lang = StatusBarUtil.getLanguage(BaseApplication.getInstance());
        LogUtils.debug("KeywordAssociationModel loadAssociation lang=" + lang + " keyword=" + content);
        
        String url = String.format("%s/complete/search?client=psy-ab&hl=%s&q=%s", SearchModel.getHost(), lang, content);
        ErrorConsumer<String> callback = new ErrorConsumer<String>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.warn("KeywordAssociationModel errorCode=" + errorCode + " " + errorMsg);
                consumer.onError(errorCode, errorMsg);
            }
            
            @Override
            public void accept(final String result) {
                LogUtils.debug("KeywordAssociationModel onResult " + result);
                ThreadUtil.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        final List<KeywordAssociation> list = new ArrayList<>();
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                // Suggestions are the second element of the response array
                                JSONArray jresult = JSONArray.parseArray(result);
                                LogUtils.debug("KeywordAssociationModel onResult JSONArray " + jresult);
                                if (jresult.size() > 1) {
                                    JSONArray arr = jresult.getJSONArray(1);
                                    if (arr.size() > 0) {
                                        for (int i = 0; i < arr.size(); ++i) {
                                            // Each suggestion is an array whose first element is
                                            // its text; Html.fromHtml turns any markup into plain
                                            // text, and if that throws, the raw text is kept.
                                            JSONArray item = arr.getJSONArray(i);
                                            if (item != null && item.size() > 0) {
                                                String text = item.getString(0);
                                                if (!TextUtils.isEmpty(text)) {
                                                    try {
                                                        text = Html.fromHtml(text).toString();
                                                    } catch (Exception e) {
                                                        LogUtils.warn(e);
                                                    }
                                                    list.add(new KeywordAssociation(false, text));
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.warn(e);
                            }
                        }
                        
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                consumer.accept(list);
                            }
                        });
                    }
                });
            }
        };
        
        HttpClient.getInstance().get(url, callback);
    }
    
    private void filterInto(boolean filterNoMatch, final String keyword,
                                   final List<KeywordAssociation> src,
                                   final List<KeywordAssociation> dst) {
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                final List<KeywordAssociation> list = new ArrayList<>();
                
                if (TextUtils.isEmpty(keyword)) {
                    list.addAll(src);
                    for (KeywordAssociation a : list) {
                        a.text = a.association;
                    }
                } else {
                    String lowerKeyword = keyword.toLowerCase();
                    for (KeywordAssociation a : src) {
                        // Entries with no association text cannot be matched and are left out.
                        if (a == null || a.association == null) continue;
                        
                        int idx = a.association.toLowerCase().indexOf(lowerKeyword);
                        if (idx >= 0) {
                            SpannableStringBuilder text = new SpannableStringBuilder();
                            text.append(a.association);
                            text.setSpan(new StyleSpan(Typeface.BOLD), idx, idx + keyword.length(),
                                         Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            a.text = text;
                            list.add(a);
                        } else if (filterNoMatch) {
                            a.text = a.association;
                            list.add(a);
                        }
                    }
                }
                
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaced in one main-thread step, so main-thread readers never see a
                        // half-filled list. A filter for a keyword that has since changed is dropped.
                        if (!TextUtils.equals(keyword, KeywordAssociationModel.this.keyword)) return;
                        dst.clear();
                        dst.addAll(list);
                        notifyChanged();
                    }
                });
            }
        });
    }
    
    /**
     * Static, so the posted event carries no reference to which model changed.
     */
    static void notifyChanged() {
        postChangedEvent();
    }
    
    private static void postChangedEvent() {
        EventBus.getInstance().post(new AssociationsChangedEvent());
    }
}
