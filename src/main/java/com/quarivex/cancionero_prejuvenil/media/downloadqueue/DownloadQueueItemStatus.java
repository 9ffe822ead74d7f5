/*
 * Lists the states a queued download can be in, from IDLE to ERROR.
 */
package com.quarivex.cancionero_prejuvenil.media.downloadqueue;

public enum DownloadQueueItemStatus {
    IDLE, DOWNLOADING, COMPLETE, ERROR
}
