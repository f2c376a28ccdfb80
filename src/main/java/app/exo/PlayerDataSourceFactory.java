/*
 * Builds a new HTTP data source for each HLS request, using the player's user agent, 8-second
 * connect and read timeouts and cross-protocol redirects. Requests of data type 1 (media data)
 * also carry a fixed extra request header.
 */
package app.exo;

import android.content.Context;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.hls.HlsDataSourceFactory;

public final class PlayerDataSourceFactory implements HlsDataSourceFactory {
   public final ExoMediaPlayer player;

   public PlayerDataSourceFactory(ExoMediaPlayer player) {
      this.player = player;
   }

   public DataSource createDataSource(int i) {
      ExoMediaPlayer player = this.player;
      // Calling getClass() here only makes a null player fail at once with a NullPointerException.
      player.getClass();
      DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
      Context context = player.contextRef.get();
      HttpDataSource httpDataSource = httpFactory.setUserAgent(player.buildUserAgent()).setConnectTimeoutMs(8000).setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true).createDataSource();
      if (i == 1) {
         httpDataSource.setRequestProperty("Header", "Value");
      }

      player.views.getClass();
      return httpDataSource;
   }
}
