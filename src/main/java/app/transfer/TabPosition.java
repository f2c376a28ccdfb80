/*
 * Tab placements, bottom and top, with int codes 0 and 1.
 */
package app.transfer;

public enum TabPosition {
    Bottom(0),
    Top(1);

    public final int value;

    TabPosition(int v) {
        value = v;
    }
}
