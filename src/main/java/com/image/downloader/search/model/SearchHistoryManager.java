/*
 * Keeps up to 20 recent search keywords, newest first, in memory and persists them as a JSON list
 * in SharedPreferences. The list is loaded once when the singleton is created; every change
 * rewrites the whole list and posts a HistoryChangedEvent.
 */
package com.image.downloader.search.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import chk.goo.lib.bus.EventBus;
import chk.goo.lib.json.JsonUtils;
import chk.goo.lib.lifecycle.BaseApplication;
import chk.goo.lib.log.LogUtils;

import com.image.downloader.search.event.HistoryChangedEvent;
import com.image.downloader.search.model.bean.KeywordAssociation;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryManager {
    
    private static SearchHistoryManager instance;
    
    public static SearchHistoryManager getInstance() {
        if (instance == null) {
            synchronized (SearchHistoryManager.class) {
                if (instance == null) {
                    instance = new SearchHistoryManager();
                }
            }
        }
        return instance;
    }
    
    private final SharedPreferences prefs;
    private final List<KeywordAssociation> entries;
    
    /**
     * A missing or empty stored value, or a parse result that is null or empty, leaves the history
     * empty.
     */
    private SearchHistoryManager() {
        entries = new ArrayList<>();
        String keyHistory = "sp_search_history";
        prefs = BaseApplication.getInstance().getSharedPreferences(keyHistory, Context.MODE_PRIVATE);
        String spKeyHistory = "key_history";
        String json = prefs.getString(spKeyHistory, null);
        LogUtils.debug("SearchHistoryManager init, " + json);
        List<KeywordAssociation> list = null;
        if (!TextUtils.isEmpty(json)) {
            list = JsonUtils.fromJsonList(json, KeywordAssociation.class);
        }
        if (list != null && list.size() > 0) {
            entries.addAll(list);
        }
    }
    
    public boolean isEmpty() {
        return entries.isEmpty();
    }
    
    /**
     * Returns a copy of the list, so callers cannot change the history's order or membership
     * through it.
     */
    public List<KeywordAssociation> getEntries() {
        return new ArrayList<>(entries);
    }
    
    /**
     * Saves, and so posts an event, only when something was actually removed.
     */
    public void clear() {
        if (entries.size() > 0) {
            entries.clear();
            save();
        }
    }
    
    /**
     * A new keyword goes to the front, and once there are more than 20 entries the oldest is
     * dropped, so the 21st distinct keyword evicts the last one. An existing keyword, matched
     * exactly and case-sensitively, is moved to the front instead. Every non-empty call saves and
     * notifies, even if the order did not change.
     */
    public void addKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) return;
        
        KeywordAssociation a = null;
        for (KeywordAssociation item : entries) {
            if (TextUtils.equals(keyword, item.association)) {
                a = item;
                break;
            }
        }
        
        int max = 20;
        if (a == null) {
            a = new KeywordAssociation(true, keyword);
            entries.add(0, a);
            if (entries.size() > max) {
                entries.remove(entries.size() - 1);
            }
        } else {
            entries.remove(a);
            entries.add(0, a);
        }
        
        save();
    }
    
    /**
     * apply writes asynchronously, so the event is posted before the write is known to be
     * finished, but the in-memory list already reflects the change.
     */
    private void save() {
        List<KeywordAssociation> list = new ArrayList<>(entries);
        String json = JsonUtils.toJson(list);
        String spKeyHistory = "key_history";
        prefs.edit().putString(spKeyHistory, json).apply();
        postChangedEvent();
    }
    
    private void postChangedEvent() {
        EventBus.getInstance().post(new HistoryChangedEvent());
    }
}
