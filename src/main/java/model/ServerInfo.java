/*
 * The answer of Tvheadend's /api/serverinfo as far as the app uses it: the API version, which
 * the connection check stores as the server's web interface version ("webif"). A non-null
 * ServerInfo also means the server is reachable.
 */
package model;

public final class ServerInfo {
    public String apiVersion;
}
