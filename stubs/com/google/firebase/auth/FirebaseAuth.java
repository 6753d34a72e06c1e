// Stand-in for Firebase Auth: signs in with a credential that carries an id token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.idToken == null || credential.idToken.trim().isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The credential has no id token."));
        }
        return Tasks.forResult(new AuthResult() {});
    }
}
