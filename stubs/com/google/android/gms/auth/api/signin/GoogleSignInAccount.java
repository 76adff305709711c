// Stand-in for a Google Sign-In account. The app only tests it for null and hands it on.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    GoogleSignInAccount() {
    }
}
