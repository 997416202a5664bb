package id.code.commons.android.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing without the checked exception, for finally blocks.
 */
public class IoUtils {

    /**
     * A null argument or a failing close is ignored. Cursors are Closeable too.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
