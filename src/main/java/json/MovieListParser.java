/*
 * Reads a JSON object with a "movies" array and a "directory" string into a list of RecordingInfo
 * records. parseList walks the top-level keys and passes each array element to parseMovie. Once
 * the whole object is read, it copies the directory value into the tags field of every movie.
 * parseMovie maps each known key onto one RecordingInfo field, unescaping XML entities in the text
 * fields, and skips every other key. Read errors are logged rather than thrown, so callers get
 * whatever movies were parsed before the failure.
 */
package json;

import app.AppUtils;

import android.util.JsonReader;
import android.util.JsonToken;

import app.epg.ProgramEvent;
import app.epg.RecordingInfo;

import app.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MovieListParser extends JsonFieldParser {
    /**
     * Last value read for the "directory" key; it is null until one is read and is not reset
     * between parseList calls on the same instance.
     */
    public String directory;
    /**
     * True once a "directory" key has been read, whatever its value.
     */
    public boolean directoryFound = false;

    @Override
    public final List parseList(JsonReader reader) {
        List movies = new ArrayList();
        try {
            // Consume the opening JSON object
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken tempJsonToken = reader.peek();
                if (JsonToken.NAME.equals(tempJsonToken)) {
                    String key = reader.nextName();
                    if ("movies".equals(key)) {
                        try {
                            // consume an array token
                            reader.beginArray();
                            while (reader.hasNext()) {
                                movies.add(parseMovie(reader));
                            }
                            // consume the closing array token
                            reader.endArray();
                        } catch (Exception e) {
                            // A failure inside the array skips the value at the reader's current
                            // position; movies already added stay in the list.
                            reader.skipValue();
                        }
                    } else if ("directory".equals(key)) {
                        directory = readString(reader);
                        directoryFound = true;
                    } else {
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
            // Consume the token closing the JSON object.
            reader.endObject();
            reader.close();
        } catch (Exception exception) {
            AppUtils.logError("JSON Exception Complete ", exception);
        }
        // This runs after the key loop, so "directory" may come before or after "movies"; if no
        // directory key was read, every tags field gets null or the value kept from an earlier
        // call.
        for (Object it : movies) {
            ((RecordingInfo) it).tags = directory;
        }
        return movies;
    }

    public RecordingInfo parseMovie(JsonReader reader) throws IOException {
        RecordingInfo movie = new RecordingInfo();

        reader.beginObject();
        try {
            while (reader.hasNext()) {
                if (JsonToken.NAME.equals(reader.peek())) {
                    String key = reader.nextName();
                    // Per-key guard: a failed read is logged with the key and one value is
                    // skipped, so the movie keeps its other fields.
                    try {
                        if ("eventname".equals(key)) {
                            movie.title = ProgramEvent.unescapeXml(readString(reader));
                        } else if ("serviceref".equals(key)) {
                            movie.channel = readString(reader);
                        } else if ("servicename".equals(key)) {
                            movie.description = ProgramEvent.unescapeXml(readString(reader));
                        } else if ("description".equals(key)) {
                            movie.extended = ProgramEvent.unescapeXml(readString(reader));
                        } else if ("descriptionExtended".equals(key)) {
                            movie.eventId = ProgramEvent.unescapeXml(readString(reader));
                        } else if ("recordingtime".equals(key)) {
                            movie.timestamp = readString(reader);
                        } else if ("length".equals(key)) {
                            movie.length = readString(reader);
                        } else if ("filename".equals(key)) {
                            movie.fileName = readString(reader);
                        } else if ("tags".equals(key)) {
                            movie.filePath = readString(reader);
                        } else if ("filesize".equals(key)) {
                            movie.fileSize = readString(reader);
                        } else if ("lastseen".equals(key)) {
                            movie.recorder = readString(reader);
                        } else {
                            reader.skipValue();
                        }
                    } catch (Exception e) {
                        AppUtils.logWarning("JSON Exception: " + key + " " + e.getMessage(), false, false, false);
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            // A failure in hasNext or skipValue ends the key loop; the movie keeps the fields set
            // so far.
            StringUtils.logException(e, new StringBuilder("JSON Exception HasNext: "), false, false, false);
        }
        // The object is closed even after such a failure so the next array element can be read; if
        // the reader is not at the object's end, this throws and the movies-array catch in
        // parseList handles it.
        reader.endObject();
        return movie;
    }
}
