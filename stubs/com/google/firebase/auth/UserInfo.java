// Stand-in for Firebase Auth's UserInfo (Firebase Auth is not served): one provider's view of a user.
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();

    String getDisplayName();
}
