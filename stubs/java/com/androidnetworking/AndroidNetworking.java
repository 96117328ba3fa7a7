/*
 * Stand-in for com.androidnetworking.AndroidNetworking of the Fast Android Networking library,
 * which no registry reachable here serves. Only the member the app calls is here: initialize keeps
 * the application context and the OkHttp client that later requests would use.
 */
package com.androidnetworking;

import android.content.Context;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static Context sContext;
    private static OkHttpClient sHttpClient;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
        sHttpClient = new OkHttpClient();
    }
}
