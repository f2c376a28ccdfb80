/*
 * Task named "FreeSpaceCheck" that adds no behaviour of its own.
 */
package app.action;

/** Check free space */
public final class FreeSpaceCheckTask extends Action2 {

    public FreeSpaceCheckTask() {
        super("FreeSpaceCheck", 4);
    }

}
