/*
 * Narrows the platform decoder list for a MIME type to codecs flagged software-only, logging every
 * candidate through the player. Renderers using this selector are therefore offered no
 * hardware-only decoders.
 */
package app.exo;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SoftwareDecoderSelector implements MediaCodecSelector {
   public final ExoMediaPlayer player;

   public SoftwareDecoderSelector(ExoMediaPlayer player) {
      this.player = player;
   }

   public List getDecoderInfos(String mimeType, boolean secure, boolean tunneling) throws MediaCodecUtil.DecoderQueryException {
      // A DecoderQueryException from the platform query propagates unchanged to the caller.
      List<MediaCodecInfo> list = MediaCodecUtil.getDecoderInfos(mimeType, secure, tunneling);
      ArrayList<MediaCodecInfo> res = new ArrayList();
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         MediaCodecInfo codec = (MediaCodecInfo)iterator.next();
         this.player.log("DECODER: " + codec.name + " / " + codec.mimeType + " / " + codec.codecMimeType + " / " + codec.hardwareAccelerated + " / " + codec.softwareOnly);
         // The platform's order is kept; if no software-only decoder exists, the result is empty
         // and the format has no usable decoder.
         if (codec.softwareOnly) {
            res.add(codec);
         }
      }

      return res;
   }
}
