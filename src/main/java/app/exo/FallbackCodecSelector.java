/*
 * Codec selector for ExoMediaPlayer with extension renderers and decoder fallback: every decoder
 * the platform lists for the type, hardware ones first, software ones after, each logged.
 */
package app.exo;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

public final class FallbackCodecSelector implements MediaCodecSelector {
   public final ExoMediaPlayer player;

   public FallbackCodecSelector(ExoMediaPlayer player) {
      this.player = player;
   }

   public List getDecoderInfos(String mimeType, boolean secure, boolean tunneling) throws MediaCodecUtil.DecoderQueryException {
      List<MediaCodecInfo> list = MediaCodecUtil.getDecoderInfos(mimeType, secure, tunneling);
      ArrayList<MediaCodecInfo> res = new ArrayList();
      for (MediaCodecInfo codec : list) {
         this.player.log("DECODER: " + codec.name + " / " + codec.mimeType + " / " + codec.hardwareAccelerated);
         if (!codec.softwareOnly) {
            res.add(codec);
         }
      }
      for (MediaCodecInfo codec : list) {
         if (codec.softwareOnly) {
            res.add(codec);
         }
      }
      return res;
   }
}
