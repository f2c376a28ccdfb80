/*
 * Stand-in for androidx.media3's ProgressiveMediaSource (media3 is not served): a media item read as
 * one stream or file through a data source; nothing is read here.
 */
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.extractor.ExtractorsFactory;

public final class ProgressiveMediaSource implements MediaSource {
    private final MediaItem mediaItem;
    public final DataSource.Factory dataSourceFactory;
    public final ExtractorsFactory extractorsFactory;
    public final LoadErrorHandlingPolicy loadErrorHandlingPolicy;

    private ProgressiveMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory,
                                   ExtractorsFactory extractorsFactory,
                                   LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private final ExtractorsFactory extractorsFactory;
        private LoadErrorHandlingPolicy loadErrorHandlingPolicy;

        /**
         * The extractors factory is left null here, while media3's one-argument Factory uses a
         * DefaultExtractorsFactory.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
            this(dataSourceFactory, null);
        }

        public Factory(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
            this.dataSourceFactory = dataSourceFactory;
            this.extractorsFactory = extractorsFactory;
        }

        /**
         * The policy stays null unless set here, while media3 starts with a
         * DefaultLoadErrorHandlingPolicy and rejects null in this setter.
         */
        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
            loadErrorHandlingPolicy = policy;
            return this;
        }

        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(mediaItem, dataSourceFactory, extractorsFactory, loadErrorHandlingPolicy);
        }
    }
}
