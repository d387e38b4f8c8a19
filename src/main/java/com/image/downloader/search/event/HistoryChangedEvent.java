/*
 * Empty marker event posted after search history is saved, to trigger refiltering.
 */
package com.image.downloader.search.event;

public class HistoryChangedEvent {
}
