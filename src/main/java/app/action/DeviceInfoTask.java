/*
 * Task named "DeviceInfo" that adds no behaviour of its own.
 */
package app.action;

/** Device info retrieved */
public final class DeviceInfoTask extends Action2 {

    public DeviceInfoTask() {
        super("DeviceInfo", 4);
    }

}
