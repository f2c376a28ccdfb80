/*
 * Unchecked exception that wraps a ClassCastException together with a message.
 */
package app.encoding;

public final class EncodingException extends RuntimeException {

  public EncodingException(String str, ClassCastException e) {
    super(str, e);
  }
}
