/*
 * Empty marker event that KeywordAssociationModel posts whenever its suggestion lists change.
 */
package com.image.downloader.search.event;

public class AssociationsChangedEvent {
}
