// Stand-in for Google Sign-In: there is no account service here, so the app starts signed out.
// Only a test's own call to setSignedInForTest signs in; the client's signOut signs out again.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    /** For tests only: signs in (with a new account) or out. */
    public static void setSignedInForTest(boolean signedIn) {
        account = signedIn ? new GoogleSignInAccount() : null;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The sign-in screen's answer: the signed-in account, else a failure. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return new Task<>(account, account != null ? null : new ApiException("Not signed in"));
    }

    static void signOut() {
        account = null;
    }
}
