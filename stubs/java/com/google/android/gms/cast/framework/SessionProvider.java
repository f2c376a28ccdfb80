/*
 * Stand-in for Google Play services' cast framework SessionProvider (not served): a provider of
 * sessions of another kind than cast; the app adds none.
 */
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
