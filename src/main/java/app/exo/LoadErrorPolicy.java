/*
 * Load error policy ExoMediaPlayer sets on its progressive HTTP media sources; it keeps the player
 * it belongs to.
 */
package app.exo;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public final class LoadErrorPolicy implements LoadErrorHandlingPolicy {
   public final ExoMediaPlayer player;

   public LoadErrorPolicy(ExoMediaPlayer player) {
      this.player = player;
   }
}
