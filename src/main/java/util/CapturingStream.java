/*
 * Bundled Glide: an input stream wrapper that keeps the IOException a read threw
 * (ExceptionCatchingInputStream shape).
 */
package util;

import java.io.IOException;

public final class CapturingStream {
    public IOException exception;
}
