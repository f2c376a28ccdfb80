/*
 * The renderers factory of ExoMediaPlayer: the default renderers, kept with the player that
 * configures them (extension mode, asynchronous queueing, codec selector).
 */
package app.exo;

import android.content.Context;

import androidx.media3.exoplayer.DefaultRenderersFactory;

public final class RendererFactory extends DefaultRenderersFactory {
   public final ExoMediaPlayer player;

   public RendererFactory(Context context, ExoMediaPlayer player) {
      super(context);
      this.player = player;
   }
}
