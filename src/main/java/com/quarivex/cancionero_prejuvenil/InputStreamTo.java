/*
 * Reads an input stream to its end in 1 KB chunks and returns the collected bytes as a String.
 */
package com.quarivex.cancionero_prejuvenil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamTo {

    public static String string(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }
        // Decodes with the platform default charset. The stream is not closed here, so the caller
        // must close it.
        return result.toString();
    }

}
