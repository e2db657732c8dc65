/*
 * Walks one product through ViewProductActivity: the product is opened from the first row of the
 * list, then its target price is updated, its monitoring is turned off, it is opened for buying
 * and it is deleted. Each step is checked both in the views and in the database through DbHelper.
 */
package com.garrenor.amazontracker;

import static com.garrenor.amazontracker.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewProductActivityTest {

    @Test
    public void tappedRowOpensProductToUpdateMonitorBuyAndDelete() {
        // add returns the database id, which the test uses to read the product back after each
        // step.
        int id = AppHost.add("A", "$50.00", "$30.00");
        MainActivity main = AppHost.start();
        idleMainLooper();
        ((RecyclerView) main.findViewById(R.id.rvProducts)).getChildAt(0).performClick();
        // Robolectric records the started activity without launching it, so the activity is built
        // from the captured intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        ViewProductActivity v = Robolectric.buildActivity(ViewProductActivity.class, open).setup().get();
        DbHelper db = new DbHelper(v);
        assertEquals("A", text(v, R.id.tvProductName));

        v.findViewById(R.id.btnUpdateProduct).performClick();
        // The input "12.5" is stored and shown as "$12.50", formatted as currency.
        enterTarget("12.5");
        assertEquals("$12.50", db.getProduct(id).getTargetPrice());
        assertEquals("$12.50", text(v, R.id.tvTargetPrice));
        v.findViewById(R.id.btnUpdateProduct).performClick();
        // "." is not a number, so the stored target stays unchanged.
        enterTarget(".");
        assertEquals("$12.50", db.getProduct(id).getTargetPrice());

        ImageButton monitor = v.findViewById(R.id.btnStopMonitor);
        assertEquals(R.drawable.ic_notifications_active_black_24dp, shadowOf(monitor.getDrawable()).getCreatedFromResId());
        // A job is pending while this product is monitored. After monitoring is turned off there
        // is none, because it is the only product.
        assertFalse(v.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
        monitor.performClick();
        assertFalse(db.getProduct(id).isNotificationEnabled());
        assertEquals(R.drawable.ic_notifications_off_black_24dp, shadowOf(monitor.getDrawable()).getCreatedFromResId());
        assertTrue(v.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());

        v.findViewById(R.id.btnBuyProduct).performClick();
        Intent buy = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // Buying opens the product's amazon.com link with ACTION_VIEW.
        assertEquals("https://www.amazon.com/dp/A", buy.getDataString());

        v.findViewById(R.id.btnDeleteProduct).performClick();
        assertNull(db.getProduct(id));
        assertTrue(v.isFinishing());
        // Reopening with the same intent after the delete shows the "unable to fetch product"
        // error, because the id no longer exists.
        ViewProductActivity gone = Robolectric.buildActivity(ViewProductActivity.class, open).setup().get();
        assertEquals(v.getString(R.string.unable_to_fetch_product), text(gone, R.id.tvError));
    }
}
