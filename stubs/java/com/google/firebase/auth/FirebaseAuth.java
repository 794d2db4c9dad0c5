// Stand-in for Firebase Auth (a sign-in service, not rebuilt): a Google credential whose id token the
// sign-in stand-in handed out makes that account the current user until signOut.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Task<AuthResult> task = new Task<>();
        GoogleSignInAccount account = GoogleSignIn.accountForIdToken(credential.idToken);
        if (account == null) {
            // The real call fails with FirebaseAuthInvalidCredentialsException instead.
            task.complete(null, new IllegalArgumentException("The credential is malformed or has expired."));
        } else {
            currentUser = new FirebaseUser(account.getId(), account.getEmail());
            task.complete(new AuthResult() {
            }, null);
        }
        return task;
    }

    public void signOut() {
        currentUser = null;
    }
}
