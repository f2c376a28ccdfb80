package app.action;

/** Trigger Widget Updates */
public final class WidgetRefreshTriggerTask extends Action2 {

    /**
     * Task named "Widget Refresh Trigger" that adds no behaviour of its own.
     */
    public WidgetRefreshTriggerTask() {
        super("Widget Refresh Trigger", 5);
    }

}
