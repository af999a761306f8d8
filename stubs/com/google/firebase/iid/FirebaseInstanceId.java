/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID): the messaging
 * token is issued by the Firebase server, which is not here, so there is never a token (the real
 * SDK also answers null until one has been issued).
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
