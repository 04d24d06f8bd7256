// Stand-in for Firebase Auth's FirebaseUser (Firebase Auth is not served): a signed-in user whose
// provider data lists the Firebase entry first and the sign-in provider's entry second.
package com.google.firebase.auth;

import java.util.List;

public class FirebaseUser {
    final List<UserInfo> providerData;

    FirebaseUser(List<UserInfo> providerData) {
        this.providerData = providerData;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }
}
