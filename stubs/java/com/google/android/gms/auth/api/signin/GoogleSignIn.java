// Stand-in for Google Sign-In's GoogleSignIn (a sign-in service, not rebuilt). It reads the account
// from the sign-in screen's result and remembers it by its id token, for FirebaseAuth's stand-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignIn {
    private static final Map<String, GoogleSignInAccount> signedIn = new HashMap<>();

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<>();
        GoogleSignInAccount account =
                data == null ? null : (GoogleSignInAccount) data.getSerializableExtra("googleSignInAccount");
        if (account == null) {
            // Every failure reports 12501 here; the real call also gives other status codes.
            task.complete(null, new ApiException("12501: sign-in cancelled"));
        } else {
            signedIn.put(account.getIdToken(), account);
            task.complete(account, null);
        }
        return task;
    }

    /** The account that signed in with this id token, or null. */
    public static GoogleSignInAccount accountForIdToken(String idToken) {
        return signedIn.get(idToken);
    }
}
