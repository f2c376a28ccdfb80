/*
 * Stand-in for androidx.media3's DeviceInfo (media3 is not served): the device that plays (local or remote). The app only passes it on.
 */
package androidx.media3.common;

public final class DeviceInfo {
}
