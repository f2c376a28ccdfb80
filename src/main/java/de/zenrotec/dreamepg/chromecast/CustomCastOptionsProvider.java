/*
 * Supplies the Google Cast framework with its session options: a fixed receiver application id, a
 * request to stop the receiver app when a session ends, and no additional session providers.
 */
package de.zenrotec.dreamepg.chromecast;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.Collections;
import java.util.List;

public final class CustomCastOptionsProvider implements OptionsProvider {
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(@NonNull Context context) {
        // An empty list means the framework gets no extra session providers from this app.
        return Collections.emptyList();
    }

    @Override
    public CastOptions getCastOptions(@NonNull Context context) {
        return new CastOptions.Builder()
                .setReceiverApplicationId("CC1AD845")
                .setStopReceiverApplicationWhenEndingSession(true)
                .build();
    }
}
