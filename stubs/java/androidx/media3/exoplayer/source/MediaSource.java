/*
 * Stand-in for androidx.media3's MediaSource (media3 is not served): the source of the media item a
 * player prepares.
 */
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;

public interface MediaSource {
    MediaItem getMediaItem();
}
