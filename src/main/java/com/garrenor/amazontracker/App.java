/*
 * Runs startup setup and owns the process-wide Volley queue. onCreate registers the notification
 * channel and configures the CustomActivityOnCrash error screen. getVolley lazily creates one
 * RequestQueue in a static field that all callers share.
 */
package com.garrenor.amazontracker;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.HttpURLConnection;

public class App extends Application {

    private static RequestQueue globalRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        // Foreground crashes show an error screen with details and a restart button. A repeat
        // crash within 2000 ms is not shown again.
        CaocConfig.Builder.create()
                .backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT)
                .enabled(true)
                .showErrorDetails(true)
                .showRestartButton(true)
                .logErrorOnRestart(false)
                .trackActivities(true)
                .minTimeBetweenCrashesMs(2000)
                .apply();


    }

    private void createNotificationChannel() {
        // NotificationChannel is only available on API 26+

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications must be posted with this id to use this channel.
            String id = "AMAZON_TRACKING";
            NotificationChannel channel = new NotificationChannel(id, "Amazon Product Tracker Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Notifications for Amazon Product Prices");
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }


    }

    public static RequestQueue getVolley(Context context) {
        HttpURLConnection.setFollowRedirects(true);
        // The first call needs a non-null context. Otherwise the field stays null and getCache
        // throws. The cache is cleared on every call.
        if (globalRequestQueue == null && context != null) {
            globalRequestQueue = Volley.newRequestQueue(context, new HurlStack());
        }
        globalRequestQueue.getCache().clear();

        return globalRequestQueue;
    }
}
