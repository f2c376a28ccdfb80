/*
 * Stand-in for Google Play services' cast framework CastContext (not served): the shared cast
 * context of a device on which no cast devices are ever found. Its state stays
 * CastState.NO_DEVICES_AVAILABLE and its session manager has no session.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public final class CastContext {
    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();
    private final CopyOnWriteArrayList<CastStateListener> listeners = new CopyOnWriteArrayList<>();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public void addCastStateListener(CastStateListener listener) {
        listeners.add(listener);
    }

    public int getCastState() {
        return CastState.NO_DEVICES_AVAILABLE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
