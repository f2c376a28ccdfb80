/*
 * Stand-in for androidx.media3's DefaultExtractorsFactory (media3 is not served): the extractors of
 * container formats, with the flags of the MPEG-TS extractor.
 */
package androidx.media3.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    public int tsExtractorFlags;

    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        tsExtractorFlags = flags;
        return this;
    }
}
