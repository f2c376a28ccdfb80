package json;

import app.AppUtils;

import android.util.JsonReader;
import android.util.JsonToken;

import app.epg.ParseSource;

import java.io.IOException;
import java.util.List;

/**
 * Base class for parsers that read a list of objects from a JSON response,
 * with helpers to read single values.
 */
public abstract class JsonFieldParser implements ParseSource {
    /**
     * @param reader reader to read the JSON
     * @return a list of objects
     */
    public abstract List parseList(JsonReader reader);

    /**
     * @param reader JsonReader
     * @return text "True" if boolean value is true, Text "False" otherwise
     * @throws IOException if the read operation fails for any reason.
     */
    public static String readBooleanText(JsonReader reader) throws IOException {
        boolean isTrue = false;
        if (JsonToken.BOOLEAN.equals(reader.peek())) {
            isTrue = reader.nextBoolean();
        } else if (JsonToken.NUMBER.equals(reader.peek())) {
            isTrue = reader.nextInt() == 1;
        } else if (JsonToken.STRING.equals(reader.peek())) {
            return reader.nextString();
        } else {
            reader.skipValue();
        }
        return isTrue ? "True" : "False";
    }

    /**
     * @param reader JsonReader
     * @return string value or empty string
     * @throws IOException if the read operation fails for any reason.
     */
    public static String readString(JsonReader reader) throws IOException {
        if (JsonToken.STRING.equals(reader.peek())) {
            return AppUtils.normalize(reader.nextString());
        }
        if (JsonToken.NUMBER.equals(reader.peek())) {
            return AppUtils.normalize(String.valueOf(reader.nextString()));
        }
        if (JsonToken.NULL.equals(reader.peek())) {
            reader.skipValue();
        } else if (JsonToken.NAME.equals(reader.peek())) {
            return AppUtils.normalize(reader.nextName());
        } else if (JsonToken.BOOLEAN.equals(reader.peek())) {
            return Boolean.valueOf(reader.nextBoolean()).toString();
        } else {
            AppUtils.logUnknown("Unknown JSON type " + reader.peek());
            reader.skipValue();
        }
        return "";
    }

    /**
     * @param reader JsonReader
     * @return unescaped string value or empty string
     * @throws IOException if the read operation fails for any reason.
     */
    public static String readUnescapedString(JsonReader reader) throws IOException {
        String msg = readString(reader);
        return msg == null ? "" : msg.replace("\\\"", "\"")
                .replace("\\n", "");
    }


    /**
     * @param reader JsonReader
     * @return int value if present or null
     */
    public static Integer readOptionalInt(JsonReader reader) {
        Integer intValue = null;
        try {
            if (JsonToken.STRING.equals(reader.peek())) {
                intValue = Integer.valueOf(AppUtils.normalize(reader.nextString()));
            } else if (JsonToken.NUMBER.equals(reader.peek())) {
                intValue = Integer.valueOf(AppUtils.normalize(String.valueOf(reader.nextString())));
            } else if (JsonToken.NULL.equals(reader.peek())) {
                reader.skipValue();
            } else {
                AppUtils.logUnknown("Unknown JSON type " + reader.peek());
                reader.skipValue();
            }
        } catch (Exception e) {
            //NOP Stick with the default value
        }
        return intValue;
    }

}
