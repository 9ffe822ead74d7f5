/*
 * Pairs a song identifier with a download status; the status is fixed at construction, while the
 * song identifier can be reassigned.
 */
package com.quarivex.cancionero_prejuvenil.media.events;

import com.quarivex.cancionero_prejuvenil.media.downloadqueue.DownloadQueueItemStatus;

public class DownloadCompleteEvent {

    private Integer songId;
    /**
     * Final, so unlike songId it has no setter.
     */
    private final DownloadQueueItemStatus status;

    public DownloadCompleteEvent(Integer songId, DownloadQueueItemStatus status) {
        this.songId = songId;
        this.status = status;
    }

    public Integer getSongId() {
        return songId;
    }

    public void setSongId(Integer songId) {
        this.songId = songId;
    }

    public DownloadQueueItemStatus getStatus() {
        return status;
    }
}
