/*
 * Holds the session id that XmlSimpleParser kind 5 reads from e2sessionid.
 */
package api;

public final class SessionIdResult {
    public String sessionId;
}
