package app.action;

/** Trigger cleaning of timers */
public final class TimerCleanupTask extends Action2 {

    public TimerCleanupTask() {
        super("Timer Cleanup", 5);
    }

}
