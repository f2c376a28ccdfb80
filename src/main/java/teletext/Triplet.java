/*
 * A page link found on a teletext page: the page it names (first), and the column (second) and
 * row (third) where it stands.
 */
package teletext;

public final class Triplet {
    public final int first;
    public final int second;
    public final int third;

    public Triplet(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
