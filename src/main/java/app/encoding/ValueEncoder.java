/*
 * Writes one value into an encoder-specific context object, possibly throwing IOException.
 */
package app.encoding;

import java.io.IOException;

public interface ValueEncoder {

  void write(Object value, Object context) throws IOException;
}
