/*
 * Stand-in for libVLC's IMedia (the served libVLC holds only Android-native code that cannot load on
 * this JVM): the kinds of a media's elementary streams (audio 0, video 1, text 2) with what the app
 * reads of them, and the listener of a media's events.
 */
package org.videolan.libvlc.interfaces;

public interface IMedia {

    class Track {
        public static final int AUDIO = 0;
        public static final int VIDEO = 1;
        public static final int TEXT = 2;

        public final int type;
        public final String codec;

        public Track(int type, String codec) {
            this.type = type;
            this.codec = codec;
        }
    }

    class AudioTrack extends Track {
        public final int channels;

        public AudioTrack(String codec, int channels) {
            super(AUDIO, codec);
            this.channels = channels;
        }
    }

    class VideoTrack extends Track {
        public final int width;
        public final int height;
        public final int orientation;
        public final int frameRateNum;
        public final int frameRateDen;

        public VideoTrack(String codec, int width, int height, int orientation, int frameRateNum, int frameRateDen) {
            super(VIDEO, codec);
            this.width = width;
            this.height = height;
            this.orientation = orientation;
            this.frameRateNum = frameRateNum;
            this.frameRateDen = frameRateDen;
        }
    }

    /** An event of a media: its type, MetaChanged 0 … ParsedChanged 3. */
    class Event {
        public static final int MetaChanged = 0;
        public static final int SubItemAdded = 1;
        public static final int DurationChanged = 2;
        public static final int ParsedChanged = 3;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    interface EventListener {
        void onEvent(Event event);
    }
}
