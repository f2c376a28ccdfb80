/*
 * Stand-in for Google Play services' cast framework CastSession (not served): a session with a cast
 * device. None is ever made here.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

public final class CastSession {
    private final CastDevice device;

    CastSession(CastDevice device) {
        this.device = device;
    }

    public CastDevice getCastDevice() {
        return device;
    }
}
