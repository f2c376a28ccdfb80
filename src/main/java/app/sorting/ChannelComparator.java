/*
 * Orders the items of a list, by kind: 2 sorts the channels of a list by their name (label),
 * 3 sorts the page links of one teletext row by their column. The owner is the screen that sorts.
 */
package app.sorting;

import java.util.Comparator;

import app.epg.EventHolder;
import teletext.Triplet;

public final class ChannelComparator implements Comparator<Object> {
    public final Object owner;
    public final int mode;

    public ChannelComparator(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.mode) {
            case 2:
                return ((EventHolder) a).label.compareToIgnoreCase(((EventHolder) b).label);
            default:
                return Integer.compare(((Triplet) a).second, ((Triplet) b).second);
        }
    }
}
