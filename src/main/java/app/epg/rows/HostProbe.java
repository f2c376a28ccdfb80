/*
 * One host of the setup wizard's network scan (BackgroundTask kind 9, ConnectionSetupFragment): a
 * host that answers goes to hosts; one that also accepts a connection on the server port (9981,
 * the connection setup's default) goes to devices and is posted as NETWORK_DEVICE_DISCOVERED.
 */
package app.epg.rows;

import android.app.Activity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;

import app.AppUtils;

public final class HostProbe implements Callable {
    public final String host;
    public final List devices;
    public final Activity activity;
    public final List hosts;
    public final int kind;

    public HostProbe(String host, List devices, Activity activity, List hosts, int kind) {
        this.host = host;
        this.devices = devices;
        this.activity = activity;
        this.hosts = hosts;
        this.kind = kind;
    }

    @Override
    public Object call() {
        try {
            if (InetAddress.getByName(host).isReachable(500)) {
                hosts.add(host);
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(host, 9981), 500);
                socket.close();
                devices.add(host);
                AppUtils.getController(activity).sendEvent(host, "NETWORK_DEVICE_DISCOVERED");
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
