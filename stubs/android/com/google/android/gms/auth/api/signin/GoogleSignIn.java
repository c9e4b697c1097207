/*
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn
 * (play-services-auth is not served here): a plain sign-in through the device's own Google
 * accounts. The sign-in intent is Android's account chooser for accounts of type "com.google";
 * the chosen account comes back as a GoogleSignInAccount (the real class from play-services-base)
 * carrying its e-mail and an account id. Google's account ids and ID tokens are issued by Google's
 * servers and cannot be had here: the id is computed from the account (the same account always
 * gets the same id) and the ID token stays unset.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.UUID;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Reads the account chosen in the sign-in intent's result. No data or no account name (the
     * chooser was cancelled) fails the task with a cancelled status.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        Account account = new Account(name, type == null ? GOOGLE_ACCOUNT_TYPE : type);
        String id = Long.toUnsignedString(UUID.nameUUIDFromBytes(
            (account.type + ":" + account.name).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits());
        // zab is the real class's only public factory taking an id: (id, idToken, email, displayName,
        // givenName, familyName, photoUrl, expirationTimeSecs, obfuscatedIdentifier, grantedScopes)
        return Tasks.forResult(GoogleSignInAccount.zab(
            id, null, account.name, null, null, null, null, 0L, account.name, new HashSet<>()));
    }
}
