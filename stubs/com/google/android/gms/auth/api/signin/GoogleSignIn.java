// Stand-in for Google sign-in (a sign-in service, not rebuilt here). The account is the one that
// the host's account picker hands back (on a phone, Android's own chooser); the one picked is kept
// as the last signed in. No account is ever made up.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

public class GoogleSignIn {
    private static final String PREFS = "GoogleSignIn";

    /** The host's account picker, for startActivityForResult. */
    public static Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
    }

    /** The account that the picker's result names, kept as the last signed in; null when none. */
    public static GoogleSignInAccount getSignedInAccountFromIntent(Context context, Intent data) {
        // Returns the account itself, not a Task as the real API does.
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) return null;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("email", email).apply();
        return new GoogleSignInAccount(email);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("email", null);
        return email == null ? null : new GoogleSignInAccount(email);
    }
}
