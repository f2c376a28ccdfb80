/*
 * Task named "Clean old EPG data" that adds no behaviour of its own.
 */
package app.action;

public final class CleanOldEpgTask extends Action2 {

    public CleanOldEpgTask() {
        super("Clean old EPG data", 5);
    }

}
