/*
 * Enumerates how media is obtained: none, downloaded, or streamed.
 */
package com.quarivex.cancionero_prejuvenil.media.types;

public enum MediaType {
    NONE,
    DOWNLOAD,
    STREAMING;
}
