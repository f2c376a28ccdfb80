/*
 * Holds the server's wait time before the next log upload and reads it from a JSON response body.
 * parse is the only path that fills the field from input, and the value methods compare and print
 * that one number.
 */
package app.logging;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Defines the response of LogRequest.
 */
public final class LogResponse {

  public final long nextRequestWaitMillis;

  public LogResponse(long nextRequestWaitMillis) {
    this.nextRequestWaitMillis = nextRequestWaitMillis;
  }

  /**
   * Parses an {@link LogResponse} from a reader.
   */
  public static LogResponse parse(BufferedReader reader)
      throws IOException {
    JsonReader jsonReader = new JsonReader(reader);
    try {
      jsonReader.beginObject();
      while (jsonReader.hasNext()) {
        // Other keys are skipped with skipValue, and the method returns at the first
        // nextRequestWaitMillis, so keys after it are never read; for
        // {"a":1,"nextRequestWaitMillis":"5000"} the result holds 5000.
        switch (jsonReader.nextName()) {
          case "nextRequestWaitMillis":
            // Check whether the next series of digits is a String or a long.
            if (jsonReader.peek() == JsonToken.STRING) {
              String waitTimeString = jsonReader.nextString();
              // A non-numeric string throws NumberFormatException, which is not an IOException.
              return new LogResponse(Long.parseLong(waitTimeString));
            }
            return new LogResponse(jsonReader.nextLong());
          default:
            jsonReader.skipValue();
        }
      }

      throw new IOException("Response is missing nextRequestWaitMillis field.");
    } finally {
      // Closing the JsonReader also closes the reader passed in, on success and on every failure.
      jsonReader.close();
    }
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LogResponse) {
      LogResponse that = (LogResponse) o;
      return ((this.nextRequestWaitMillis == that.nextRequestWaitMillis));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (this.nextRequestWaitMillis >>> 32) ^ this.nextRequestWaitMillis;
    return h;
  }

  @Override
  public final String toString() {
    return "LogResponse{"
      + "nextRequestWaitMillis=" + nextRequestWaitMillis
      + "}";
  }
}
