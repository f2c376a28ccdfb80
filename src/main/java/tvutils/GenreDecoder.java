/*
 * Helpers of the TV input over the TV provider (TvContractUtils shape): setup reads the map of the
 * input's channels (row id to display name), decodeGenre turns the provider's content rating text
 * into ratings.
 */
package tvutils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.tv.TvContentRating;
import android.media.tv.TvContract;

import java.util.HashMap;

public final class GenreDecoder {
    public static final HashMap<Long, String> channelMap = new HashMap<>();

    private GenreDecoder() {
    }

    public static void setup(ContentResolver resolver, String inputId) {
        HashMap<Long, String> channels = new HashMap<>();
        try (Cursor cursor = resolver.query(TvContract.buildChannelsUriForInput(inputId),
                new String[]{TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NAME}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                channels.put(cursor.getLong(0), cursor.getString(1));
            }
        } catch (Exception e) {
            return;
        }
        synchronized (channelMap) {
            channelMap.clear();
            channelMap.putAll(channels);
        }
    }

    public static TvContentRating[] decodeGenre(String ratings) {
        if (ratings == null || ratings.isEmpty()) {
            return new TvContentRating[0];
        }
        String[] parts = ratings.split("\\s*,\\s*");
        TvContentRating[] result = new TvContentRating[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = TvContentRating.unflattenFromString(parts[i]);
        }
        return result;
    }
}
