/*
 * Reads one CSV field back. Input that starts and ends with a double quote, and whose inner text
 * contains a comma, quote, carriage return or line feed, loses its outer quotes, and the inner
 * text is passed to f_2.d1 with a doubled quote and a single quote. Any other input, including
 * quoted text without such characters, is written unchanged along with its quotes. As in the
 * escaper, only a start index of 0 is accepted, and the code-point count of the full input is
 * returned.
 */
package app.csv;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Array;

import v3.f_2;

public final class CsvUnescaper extends b5.b {

	public static final String quote;
	public static final char[] separators;

	/**
	 * Initialise unescaper constants
	 */
	static {
		quote = String.valueOf((char) '"');
		separators = new char[]{(char) ',', (char) '"', (char) '\r', (char) '\n'};
	}

	/*===========[ PUBLIC METHODS ]=============================================*/

	/**
	 * Method contains how should unescaper behave
	 * @param charSequence string for unescaping
	 * @param charsRead index of begining
	 * @param writer writter
	 * @return size of string
	 * @throws IOException
	 */
	@Override
	public final int a(final CharSequence charSequence, final int charsRead, final StringWriter writer) throws IOException {
		if (charsRead != 0)
			throw new IllegalStateException("CsvUnescaper should never reach the [1] index");
		else {
			boolean containsSpecial;
			// Reads the first character, so the input must not be empty.
			if (charSequence.charAt(0) == '"' && charSequence.charAt(charSequence.length() - 1) == '"') {
				String unquoted = charSequence.subSequence(1, charSequence.length() - 1).toString();
				String content = unquoted;
				boolean separatorsMissing = false;
				boolean found;
				// When f_2.D0 returns true for the inner text, no search is made and the input is
				// written as it is.
				if (!f_2.D0(unquoted)) {
					char[] searchChars = separators;
					found = false;
					// A null or a zero-length separator array both skip the search; with the fixed
					// four-entry array neither case occurs.
					if (searchChars == null) {
						separatorsMissing = true;
					}

					boolean nothingToSearch = separatorsMissing;
					if (!separatorsMissing) {
						nothingToSearch = Array.getLength(searchChars) == 0;
					}

					if (!nothingToSearch) {
						String text = unquoted;
						char[] chars = separators;
						int textLength = text.length();
						int charsLength = chars.length;
						int lastTextIndex = textLength - 1;
						int lastCharIndex = charsLength - 1;
						int textIndex = 0;

						while (true) {
							if (textIndex >= textLength) {
								containsSpecial = false;
								break;
							}

							char current = text.charAt(textIndex);
							int charIndex = 0;

							while (true) {
								if (charIndex >= charsLength) {
									containsSpecial = false;
									break;
								}

								// Same test as in CsvEscaper: no separator is a high surrogate, so
								// a direct character match decides.
								if (chars[charIndex] == current && (!Character.isHighSurrogate(current) || charIndex == lastCharIndex || textIndex < lastTextIndex && chars[charIndex + 1] == text.charAt(textIndex + 1))) {
									containsSpecial = true;
									break;
								}

								++charIndex;
							}

							// The inner loop ends either on a match or after trying every
							// separator; only a match stops the outer scan.
							if (containsSpecial) {
								containsSpecial = true;
								break;
							}

							++textIndex;
						}

						if (containsSpecial) {
							found = true;
						}
					}

					containsSpecial = found;
				} else {
					containsSpecial = false;
				}

				if (containsSpecial) {
					String quoteString = quote;
					// Example: "\"a,b\"" gives content "a,b", which contains a comma, so the outer
					// quotes are not written back.
					writer.write(f_2.d1(content, quoteString + quoteString, quoteString));
				} else {
					writer.write(charSequence.toString());
				}

				// The count includes the outer quotes: "\"a,b\"" returns 5.
				return Character.codePointCount(charSequence, 0, charSequence.length());
			} else {
				writer.write(charSequence.toString());
				return Character.codePointCount(charSequence, 0, charSequence.length());
			}
		}
	}
}
