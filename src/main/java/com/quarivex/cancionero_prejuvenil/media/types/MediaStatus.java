/*
 * Enumerates the download and readiness states that media can be in.
 */
package com.quarivex.cancionero_prejuvenil.media.types;

public enum MediaStatus {
    NOT_DOWNLOADED,
    DOWNLOADING,
    READY,
    ERROR,
    status,
    NONE
}
