/*
 * One teletext page: its number and its 25 rows of text (row 0 the header), control characters
 * kept as they came.
 */
package teletext;

public final class TeletextPage {
    public final Integer number;
    public final String[] rows = new String[25];

    public TeletextPage(int number) {
        this.number = number;
        for (int row = 0; row < rows.length; row++) {
            rows[row] = "";
        }
    }
}
