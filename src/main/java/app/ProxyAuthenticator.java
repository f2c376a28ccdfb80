/*
 * Authenticator that answers HTTP authentication requests with the receiver's user and password
 * (set as default when basic authentication is on).
 */
package app;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public final class ProxyAuthenticator extends Authenticator {
    public final WebifConnection connection;
    public final String user;
    public final String password;
    public final int kind;

    public ProxyAuthenticator(WebifConnection connection, String user, String password, int kind) {
        this.connection = connection;
        this.user = user;
        this.password = password;
        this.kind = kind;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password != null ? password.toCharArray() : new char[0]);
    }
}
