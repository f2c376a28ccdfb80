/*
 * Orders teletext pages by page number (kind 0).
 */
package teletext;

import java.util.Comparator;

public final class TeletextComparator implements Comparator<TeletextPage> {
    public final int kind;

    public TeletextComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(TeletextPage a, TeletextPage b) {
        // The Integer page numbers decide the order, so page 100 sorts before 101; kind plays no
        // part in it.
        return a.number.compareTo(b.number);
    }
}
