// Stand-in for the Google Sign-In client: silent sign-in answers the current state, sign-out
// signs out, and the sign-in screen is a plain intent that nothing here answers.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.getSignedInAccountFromIntent(null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        return new Task<>(null, null);
    }

    public Intent getSignInIntent() {
        return new Intent("stubs.signin.SIGN_IN");
    }
}
