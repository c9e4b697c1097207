/*
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient
 * (play-services-auth is not served here): its sign-in intent is Android's account chooser for
 * the device's Google accounts, preselecting the options' account when one is set.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(
            options.getAccount(), null, new String[] {GoogleSignIn.GOOGLE_ACCOUNT_TYPE},
            null, null, null, null);
    }
}
