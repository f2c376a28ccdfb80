/*
 * Task named "Restart" that adds no behaviour of its own.
 */
package app.action;

/** Restart App */
public final class RestartTask extends Action2 {

    public RestartTask() {
        super("Restart", 4);
    }

}
