package com.garrenor.amazontracker;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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

    static Product product(String name, String price, String target) {
        return new Product(0, name, "https://www.amazon.com/dp/" + name, "dummy", "Brand", price, "", target, 4.5, "10", 1, true, false);
    }

    static int add(String name, String price, String target) {
        return (int) new DbHelper(RuntimeEnvironment.getApplication()).addProduct(product(name, price, target));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }
}
