// Stand-in for Firebase Auth's FirebaseAuth (Firebase Auth and the providers behind it are not served):
// signs in, asynchronously on the main thread, a user whose uid is computed from the provider and the
// device; it fails when there is no activity to show the provider's page in.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public class FirebaseAuth {
    static FirebaseAuth instance;
    FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || activity.isFinishing()) {
                source.setException(new IllegalStateException("no activity to start the " + provider.providerId + " sign-in from"));
                return;
            }
            // Unlike Firebase Auth, which opens the provider's sign-in page and gets the uid from
            // its servers, this stub contacts nothing. It derives the uid from the provider id,
            // ANDROID_ID and the build fingerprint, so every sign-in on one device gives the same
            // user.
            String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.FINGERPRINT;
            String uid = sha256(provider.providerId + "|" + device).substring(0, 28);
            String name = provider.scopes.contains("name") ? provider.providerId + " user " + uid.substring(0, 6) : null;
            currentUser = new FirebaseUser(Arrays.asList(info(uid, null), info(uid.substring(0, 20), name)));
            source.setResult(new AuthResult(currentUser));
        });
        return source.getTask();
    }

    static UserInfo info(String uid, String displayName) {
        return new UserInfo() {
            public String getUid() {
                return uid;
            }

            public String getDisplayName() {
                return displayName;
            }
        };
    }

    static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
