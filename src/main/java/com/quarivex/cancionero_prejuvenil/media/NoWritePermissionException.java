/*
 * Checked throwable that startDownload raises without storage write permission.
 */
package com.quarivex.cancionero_prejuvenil.media;

public class NoWritePermissionException extends Throwable {
}
