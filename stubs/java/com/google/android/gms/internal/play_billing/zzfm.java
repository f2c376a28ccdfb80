/*
 * Stand-in for Google Play billing's internal record zzfm (not served): the client that logs, by its
 * package name and billing library version.
 */
package com.google.android.gms.internal.play_billing;

public final class zzfm {
    public final String packageName;
    public final String libraryVersion;

    public zzfm(String packageName, String libraryVersion) {
        this.packageName = packageName;
        this.libraryVersion = libraryVersion;
    }

    @Override
    public String toString() {
        return packageName + " (billing " + libraryVersion + ")";
    }
}
