/*
 * User name of an HTTP digest authentication (RFC 2617), kept by DigestAuth.
 */
package digest;

public final class DigestCredentials {
    public String username;

    public final void setUsername(String username) {
        this.username = username;
    }
}
