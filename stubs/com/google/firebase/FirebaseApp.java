// Stand-in for Firebase's FirebaseApp (Firebase can't be had here): initializeApp makes the one app instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
            System.out.println("[Firebase] initializeApp");
        }
        return instance;
    }
}
