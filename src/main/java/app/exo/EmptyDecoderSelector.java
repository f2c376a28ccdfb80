/*
 * Reports an empty decoder list for every MIME type, so a renderer given this selector has no
 * codec it can use.
 */
package app.exo;

import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import java.util.ArrayList;
import java.util.List;

public final class EmptyDecoderSelector implements MediaCodecSelector {
   public EmptyDecoderSelector() {
   }

   public List getDecoderInfos(String mimeType, boolean secure, boolean tunneling) {
      return new ArrayList();
   }
}
