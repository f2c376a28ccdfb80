/*
 * Subtype of ValueEncoder that declares no methods of its own.
 */
package app.encoding;

public interface ObjectEncoder extends ValueEncoder {

}
