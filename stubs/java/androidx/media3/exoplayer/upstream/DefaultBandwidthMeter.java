/*
 * Stand-in for androidx.media3's DefaultBandwidthMeter (media3 is not served): estimates the network
 * bandwidth from loads; nothing is loaded here.
 */
package androidx.media3.exoplayer.upstream;

import android.content.Context;

public final class DefaultBandwidthMeter {
    private DefaultBandwidthMeter() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }
}
