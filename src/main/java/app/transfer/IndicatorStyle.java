/*
 * Indicator styles, each with a fixed int code from 0 to 2.
 */
package app.transfer;

public enum IndicatorStyle {
    None(0),
    Triangle(1),
    Underline(2);

    public final int value;

    IndicatorStyle(int v) {
        value = v;
    }
}
