/*
 * A recording from the Android TV provider (TvContract.RecordedPrograms) as the player reads it:
 * title, TV input, start and end time and recorded duration. RecordedProgramProjection lists the
 * provider's columns in the order the reader indexes them.
 */
package epg;

public final class RecordedProgram {
    public static final String[] RecordedProgramProjection = {"_id", "audio_language", "broadcast_genre", "canonical_genre", "channel_id",
            "content_rating", "end_time_utc_millis", "episode_display_number", "episode_title", "input_id", "internal_provider_data",
            "long_description", "poster_art_uri", "recording_data_bytes", "recording_data_uri", "recording_duration_millis",
            "recording_expire_time_utc_millis", "searchable", "season_display_number", "season_title", "short_description",
            "start_time_utc_millis", "thumbnail_uri", "title", "version_number", "video_height", "video_width"};

    public String title;
    public String inputId;
    public long startTimeMillis;
    public long endTimeMillis;
    public long durationMillis;
}
