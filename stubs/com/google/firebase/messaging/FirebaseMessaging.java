// Stand-in for com.google.firebase.messaging.FirebaseMessaging: real tokens come only through Google Play services and Google's servers; this gives a token made once per process on this device.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TOKEN = "local-" + UUID.randomUUID();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        // Completed at once; Firebase's completes asynchronously.
        return Tasks.forResult(TOKEN);
    }
}
