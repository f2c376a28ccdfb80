/*
 * Data sources for ExoMediaPlayer's progressive HTTP streams: DefaultHttpDataSource with the
 * player's user agent, 8 s timeouts and cross-protocol redirects, like PlayerDataSourceFactory
 * builds them for HLS.
 */
package app.exo;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;

public final class HttpDataSourceFactory implements DataSource.Factory {
   public final ExoMediaPlayer player;
   public final Uri uri;

   public HttpDataSourceFactory(ExoMediaPlayer player, Uri uri) {
      this.player = player;
      this.uri = uri;
   }

   @Override
   public DataSource createDataSource() {
      return new DefaultHttpDataSource.Factory().setUserAgent(player.buildUserAgent()).setConnectTimeoutMs(8000).setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true).createDataSource();
   }
}
