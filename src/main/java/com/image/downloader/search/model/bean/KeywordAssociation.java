/*
 * Bean for one keyword row in the suggestion list, marked as a history entry or not.
 */
package com.image.downloader.search.model.bean;

/**
 * A history entry or an online suggestion. text is the association as shown, with the typed
 * keyword in bold; it is transient, so only isHistory and association are saved as JSON.
 */
public class KeywordAssociation {

    public boolean isHistory;
    public String association;
    /**
     * It is built for display and never saved, so after loading from JSON it stays null until it
     * is set again.
     */
    public transient CharSequence text;

    /**
     * Used when the saved history is read back from JSON.
     */
    public KeywordAssociation() {
    }

    public KeywordAssociation(boolean isHistory, String association) {
        this.isHistory = isHistory;
        this.association = association;
    }
}
