/*
 * Posted by PlayerAnalyticsListener two seconds after the first bandwidth estimate of a new source:
 * logs the source with the video and audio format the player has settled on.
 */
package app.exo;

public final class AdapterCallbacks implements Runnable {
   public final PlayerAnalyticsListener listener;

   public AdapterCallbacks(PlayerAnalyticsListener listener) {
      this.listener = listener;
   }

   @Override
   public final void run() {
      ExoMediaPlayer player = listener.player;
      if (player != null)
         listener.logDebug("Source " + listener.lastSource + ": " + player.getResolution() + " " + player.getVideoCodec() + " / " + player.getAudioCodec());
   }
}
