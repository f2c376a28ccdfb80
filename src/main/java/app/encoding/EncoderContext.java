/*
 * Lets an encoder write named fields as objects or longs; each call returns the context for
 * chaining.
 */
package app.encoding;

import java.io.IOException;

public interface EncoderContext {

  EncoderContext encode(FieldDescriptor descriptor, Object obj) throws IOException;

  EncoderContext encodeLong(FieldDescriptor descriptor, long value) throws IOException;
}
