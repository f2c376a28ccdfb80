/*
 * Immutable pair of an integer mode id and its text label.
 */
package app.player;

public final class DisplayModeInfo {
    public final int modeId;
    public final String label;

    public DisplayModeInfo(int modeId, String label) {
        this.modeId = modeId;
        this.label = label;
    }
}
