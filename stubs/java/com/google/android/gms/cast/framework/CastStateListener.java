/*
 * Stand-in for Google Play services' cast framework CastStateListener (not served): told of changes
 * of the CastState.
 */
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
