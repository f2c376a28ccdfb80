/*
 * Stand-in for androidx.media3's ExtractorsFactory (media3 is not served): what makes the
 * extractors of a progressive media source.
 */
package androidx.media3.extractor;

public interface ExtractorsFactory {
}
