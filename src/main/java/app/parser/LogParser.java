/*
 * Reads the text out of a quoted value as the receiver and the web view give it: a script result
 * of evaluateJavascript is a JSON string (quoted, with backslash escapes), the receiver's timer
 * log entries are its log text. parse returns the unescaped text of a quoted value, any other text
 * as it is.
 */
package app.parser;

import android.util.JsonReader;

import java.io.StringReader;

public final class LogParser {

	public static String parse(String text) {
		if (text == null) {
			return null;
		}
		String trimmed = text.trim();
		if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
			try {
				JsonReader reader = new JsonReader(new StringReader(trimmed));
				reader.setLenient(true);
				return reader.nextString();
			} catch (Exception e) {
				return text;
			}
		}
		return text;
	}
}
