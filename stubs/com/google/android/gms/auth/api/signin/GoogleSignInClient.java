// Stand-in for Google Sign-In (play-services-auth): gives the sign-in screen's Intent and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) { this.options = options; }

    /** The stand-in keeps no signed-in account, so there is nothing to clear. */
    public Task<Void> signOut() { return Tasks.forResult(null); }

    /** The screen is told which server client the id token is for and whether the email is wanted. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.email);
    }
}
