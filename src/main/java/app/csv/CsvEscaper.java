/*
 * Writes one CSV field to a StringWriter. Text containing a comma, double quote, carriage return
 * or line feed is wrapped in double quotes, and its content is passed through f_2.d1 along with a
 * single quote and a doubled quote. Any other text is written unchanged. Only a start index of 0
 * is accepted, and the return value is the number of code points in the whole input.
 */
package app.csv;

import java.io.IOException;
import java.io.StringWriter;

import v3.f_2;

public final class CsvEscaper extends b5.b {

    public static final String quote;
    public static final char[] separators;

    /**
     * Initialise escaper constants
     */
    static {
        quote = String.valueOf((char) '"');
        separators = new char[]{(char) ',', (char) '"', (char) '\r', (char) '\n'};
    }

    /*===========[ PUBLIC METHODS ]=============================================*/

    /**
     * Method contains how should escaper behave
     * @param charSequence string for escaping
     * @param charsRead index of begining
     * @param writer writter
     * @return size of string
     * @throws IOException
     */
    @Override
    public final int a(final CharSequence charSequence, final int charsRead, final StringWriter writer) throws IOException {
        // Any other start index throws, so callers must hand over the whole field in a single
        // call.
        if (charsRead != 0)
            throw new IllegalStateException("CsvEscaper should never reach the [1] index");
        else {
            String text = charSequence.toString();
            // plain stays true only if none of the separators occurs in the text
            boolean plain;
            search: {
                if (text != null) {
                    char[] searchChars = separators;
                    if (searchChars != null) {
                        int textLength = text.length();
                        int lastTextIndex = textLength - 1;
                        int charsLength = searchChars.length;
                        int lastCharIndex = charsLength - 1;
                        for (int textIndex = 0; textIndex < textLength; textIndex++) {
                            char current = text.charAt(textIndex);
                            for (int charIndex = 0; charIndex < charsLength; charIndex++) {
                                // None of the separators is a high surrogate, so for them the
                                // surrogate test always passes and a plain character match
                                // decides. Example: "a,b" matches the comma at index 1, which sets
                                // plain to false.
                                if (searchChars[charIndex] == current && (!Character.isHighSurrogate(current) || charIndex == lastCharIndex
                                        || textIndex < lastTextIndex && searchChars[charIndex + 1] == text.charAt(textIndex + 1))) {
                                    plain = false;
                                    break search;
                                }
                            }
                        }
                    }
                }
                plain = true;
            }

            if (plain) {
                writer.write(charSequence.toString());
            } else {
                // 34 is the double-quote character, written before and after the processed value.
                writer.write(34);
                String value = charSequence.toString();
                String quoteString = quote;
                writer.write(f_2.d1(value, quoteString, quoteString + quoteString));
                writer.write(34);
            }

            // Counts the original input, not what was written: "a,b" returns 3.
            return Character.codePointCount(charSequence, 0, charSequence.length());
        }
    }
}
