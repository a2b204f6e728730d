// Stand-in for Firebase's FirebaseInstanceId; the token is a random id made once per process.
package com.google.firebase.iid;

import java.util.UUID;

/** The instance id. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId ourInstance = new FirebaseInstanceId();
    private final String myToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return ourInstance;
    }

    public String getToken() {
        return myToken;
    }
}
