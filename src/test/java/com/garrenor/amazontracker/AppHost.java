package com.garrenor.amazontracker;

import android.content.Context;
import android.content.Intent;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cat.ereza.customactivityoncrash.provider.CaocInitProvider;

/**
 * The host's part of starting the app, as a device does it: the declared content providers are
 * created, then the launcher activity is started from the manifest's launcher intent.
 */
public class AppHost {

    public static MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
        Robolectric.setupContentProvider(CaocInitProvider.class, context.getPackageName() + ".customactivityoncrashinitprovider");
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher);
        return controller.setup().get();
    }
}
