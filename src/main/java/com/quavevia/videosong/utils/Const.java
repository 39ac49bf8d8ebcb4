/*
 * Names the shared preferences file and keeps two flags in it, a rating status and a
 * user-agreement boolean. It also holds static key fields that start empty and are filled at run
 * time. isNetworkAvailable reports whether the active network is connected.
 */
package com.quavevia.videosong.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * App-wide settings: the preferences file, the flags kept in it, and the keys that
 * MainActivity.getKeys loads from the server.
 */
public class Const {

    public static final String SHAREDPREFERENCE = "videosong_prefs";
    private static final String RATING_GIVEN = "RATING_GIVEN";
    private static final String USER_AGREEMENT = "USER_AGREEMENT";

    /**
     * Mutable statics: they stay empty until assigned and keep their value for the whole process,
     * which is why tests clear YoutubeApiKey before waiting on it.
     */
    public static String YoutubeApiKey = "";
    public static String AboutUsUrl = "";
    public static String AdsAppId = "";
    public static String AdsInterstitialId = "";
    public static String AdsInterstitialExitId = "";
    public static int AdsVisibility = 0;

    /**
     * Returns false when there is no ConnectivityManager, no active network, or an active network
     * that is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns 0 until saveRatingGivenStatus has stored another value.
     */
    public static int getRatingGiven(Context context) {
        return context.getSharedPreferences(SHAREDPREFERENCE, Context.MODE_PRIVATE).getInt(RATING_GIVEN, 0);
    }

    public static void saveRatingGivenStatus(Context context, int status) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // following get sees the new value.
        context.getSharedPreferences(SHAREDPREFERENCE, Context.MODE_PRIVATE).edit().putInt(RATING_GIVEN, status).apply();
    }

    public static boolean getUserAgreement(Context context) {
        // Returns false until saveUserAgreement stores true.
        return context.getSharedPreferences(SHAREDPREFERENCE, Context.MODE_PRIVATE).getBoolean(USER_AGREEMENT, false);
    }

    public static void saveUserAgreement(Context context, boolean agreed) {
        context.getSharedPreferences(SHAREDPREFERENCE, Context.MODE_PRIVATE).edit().putBoolean(USER_AGREEMENT, agreed).apply();
    }
}
