/*
 * Authenticator that answers HTTP authentication requests of the receiver's own host with the
 * receiver's user and password (set as default when basic authentication is on); a proxy or any
 * other host gets no answer.
 */
package app;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public final class ProxyAuthenticator extends Authenticator {
    public final WebifConnection connection;
    public final String user;
    public final String password;
    public final int kind;
    public final String host;

    public ProxyAuthenticator(WebifConnection connection, String user, String password, int kind, String host) {
        this.connection = connection;
        this.user = user;
        this.password = password;
        this.kind = kind;
        this.host = host;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() != RequestorType.SERVER || host == null || !host.equalsIgnoreCase(getRequestingHost()))
            return null;
        return new PasswordAuthentication(user, password != null ? password.toCharArray() : new char[0]);
    }
}
