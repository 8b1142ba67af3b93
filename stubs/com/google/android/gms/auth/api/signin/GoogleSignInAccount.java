// Stand-in for Google sign-in: the account picked in the host's account picker. The picker gives
// only the address, so the name shown is the part of it before the '@'.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
    }

    public String getGivenName() {
        return getDisplayName();
    }

    public boolean isExpired() {
        return false;
    }
}
