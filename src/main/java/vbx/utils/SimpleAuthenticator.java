package vbx.utils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers every authentication request, such as a proxy's, with the given credentials.
 */
public class SimpleAuthenticator extends Authenticator {

    private String user;
    private String pass;

    public SimpleAuthenticator(String user, String pass) {
        this.user = user;
        this.pass = pass;
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, pass.toCharArray());
    }
}
