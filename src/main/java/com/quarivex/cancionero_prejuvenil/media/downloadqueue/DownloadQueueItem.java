/*
 * Tracks one queued download by its identifier, with a status that starts at DOWNLOADING and
 * changes only through the setters.
 */
package com.quarivex.cancionero_prejuvenil.media.downloadqueue;

public class DownloadQueueItem {

    /**
     * The IDLE initializer is overwritten by the only constructor, so every new item starts as
     * DOWNLOADING.
     */
    private DownloadQueueItemStatus status = DownloadQueueItemStatus.IDLE;
    private Long downloadId;

    public DownloadQueueItem(Long downloadId) {
        this.downloadId = downloadId;
        this.status = DownloadQueueItemStatus.DOWNLOADING;
    }

    public Long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    public DownloadQueueItemStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadQueueItemStatus status) {
        this.status = status;
    }
}
