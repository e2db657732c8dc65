package com.garrenor.amazontracker;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.function.BooleanSupplier;

import cat.ereza.customactivityoncrash.provider.CaocInitProvider;

/**
 * The host's part of starting the app, as a device does it: the declared content providers are
 * created, then the launcher activity is started from the manifest's launcher intent. Also the
 * user's and the system's steps the tests share.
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

    /** Enters a target price in the dialog shown last, and presses its positive button. */
    static void enterTarget(String price) {
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.etTargetPrice)).setText(price);
        ok(d);
    }

    /** Picks the item of the popup menu shown last. */
    static void pick(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idleMainLooper();
    }

    /** Picks the item of the first row's menu. */
    static void rowMenu(RecyclerView rv, int item) {
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivMenu).performClick();
        pick(item);
    }

    /** Runs the main looper until the condition holds, as the app's background work posts to it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the activity that the given one started last, as the system does. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Enters a link in the dialog that the given button opens, and presses Add. */
    public static void addLink(Activity activity, int button, String link) {
        activity.findViewById(button).performClick();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.etLink)).setText(link);
        ok(dialog);
    }

    /** A stored product, last fetched long ago. */
    public static Product stored(String asin, String target, boolean monitored, boolean warehouse) {
        Product p = new Product(0, "old", "https://www.amazon.com/dp/" + asin, "dummy", "", "$1.00", "",
                target, 0, "", 0, monitored, warehouse);
        p.setProductID((int) new DbHelper(RuntimeEnvironment.getApplication()).addProduct(p));
        return p;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of a view in row i of the product list, or null while the row is not laid out. */
    public static String rowText(Activity activity, int i, int id) {
        RecyclerView.ViewHolder row = ((RecyclerView) activity.findViewById(R.id.rvProducts)).findViewHolderForAdapterPosition(i);
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
