/*
 * Stand-in for Google Play services' cast framework SessionManager (not served): with no cast
 * devices there is never a current session.
 */
package com.google.android.gms.cast.framework;

public final class SessionManager {
    SessionManager() {
    }

    /** @return the session in progress: none */
    public CastSession getCurrentCastSession() {
        return null;
    }

    /** Ends the current session; there is none. */
    public void endCurrentSession(boolean stopCasting) {
    }
}
