/*
 * Supplies one fixed user name and password to the java.net authentication callback for every
 * challenge; pwd must be non-null because it is converted to a char array on each call.
 */
package com.talrilia.report.network;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class BasicAuthenticator extends Authenticator {

    private String username = "";

    private String password = "";

    public BasicAuthenticator(String userName, String pwd) {
        this.username = userName;
        this.password = pwd;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password.toCharArray());
    }
}
