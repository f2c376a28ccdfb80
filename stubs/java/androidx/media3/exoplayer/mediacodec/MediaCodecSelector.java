/*
 * Stand-in for androidx.media3's MediaCodecSelector (media3 is not served): chooses the decoders a
 * player may use for a MIME type.
 */
package androidx.media3.exoplayer.mediacodec;

import java.util.List;

public interface MediaCodecSelector {
    List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException;
}
