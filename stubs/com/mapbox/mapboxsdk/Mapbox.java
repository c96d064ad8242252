// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk; its renderer needs a native library):
// keeps the application context and the access token.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static final Mapbox INSTANCE = new Mapbox();
    private static Context context;
    private static String accessToken;

    public static Mapbox getInstance(Context c, String token) {
        context = c.getApplicationContext();
        accessToken = token;
        return INSTANCE;
    }

    public static Context getApplicationContext() { return context; }

    public static String getAccessToken() { return accessToken; }
}
