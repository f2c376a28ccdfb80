/*
 * Stand-in for androidx.media3's HlsDataSourceFactory (media3 is not served): makes the data source
 * for each kind of HLS data (playlist, media, …).
 */
package androidx.media3.exoplayer.hls;

import androidx.media3.datasource.DataSource;

public interface HlsDataSourceFactory {
    DataSource createDataSource(int dataType);
}
