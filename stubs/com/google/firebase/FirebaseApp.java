// Stand-in for Firebase's FirebaseApp (Firebase can't be had here): initializeApp keeps the context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    public final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
            System.out.println("[Firebase] initializeApp");
        }
        return instance;
    }
}
