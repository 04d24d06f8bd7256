// Stand-in for Firebase Auth's AuthResult (Firebase Auth is not served): the result of a sign-in.
package com.google.firebase.auth;

public class AuthResult {
    final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
