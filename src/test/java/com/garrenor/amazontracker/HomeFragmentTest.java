/*
 * Robolectric tests of the product list on the home tab: its rows, the totals above it, the row
 * menu, the sort menu and the background check it schedules. Products are stored through AppHost
 * before MainActivity starts, and the looper is idled so the list and totals have loaded before
 * assertions. Dialog and popup steps go through AppHost's dialog, ok, enterTarget, pick and
 * rowMenu helpers.
 */
package com.garrenor.amazontracker;

import static com.garrenor.amazontracker.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void listsProductsWithTotalsAndSchedulesCheck() {
        // Settings are written before the start, since the totals read them. An income of 3000
        // over 150 hours makes 20 per hour.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("amazon_country", "amazon.co.uk").putString("monthly_revenue", "3000").putString("hours_in_month", "150").commit();
        AppHost.add("A", "£50.00", "£30.00");
        AppHost.add("B", "£40.00", "£25.00");
        MainActivity a = AppHost.start();
        idleMainLooper();
        View root = a.getWindow().getDecorView();
        RecyclerView rv = a.findViewById(R.id.rvProducts);
        // Rows follow storage order, so B is the second child.
        assertEquals(2, rv.getChildCount());
        assertEquals("B", text(rv.getChildAt(1), R.id.tvProductName));
        // Current total is 50 + 40 = 90 and target total is 30 + 25 = 55.
        assertEquals("£90.00", text(root, R.id.tvCurrentValue));
        assertEquals("£55.00", text(root, R.id.tvTargetValue));
        // 90 / 20 per hour = 4.5 hours, shown as "04:30:00"; 55 / 20 = 2.75 hours, shown as
        // "02:45:00".
        assertEquals("04:30:00", text(root, R.id.tvCurrentTime));
        assertEquals("02:45:00", text(root, R.id.tvTargetTime));
        assertEquals(View.GONE, a.findViewById(R.id.tvError).getVisibility());
        JobScheduler js = a.getSystemService(JobScheduler.class);
        // Having products leaves a check pending with TestJobService.
        assertEquals(TestJobService.class.getName(), js.getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void infoDialogExplainsTotalsAndOkCloses() {
        AppHost.add("A", "$5.00", "$4.00");
        MainActivity a = AppHost.start();
        a.findViewById(R.id.ivInfo).performClick();
        Dialog d = dialog();
        assertTrue(text(d.getWindow().getDecorView(), R.id.tvInfo).contains(a.getString(R.string.target_time_message)));
        d.findViewById(R.id.tvOk).performClick();
        idleMainLooper();
        assertFalse(d.isShowing());
    }

    @Test
    public void rowMenuEditsTargetSetsWarehouseFlagAndDeletes() {
        int id = AppHost.add("A", "$50.00", "$30.00");
        AppHost.add("B", "$40.00", "$25.00");
        MainActivity a = AppHost.start();
        idleMainLooper();
        RecyclerView rv = a.findViewById(R.id.rvProducts);
        DbHelper db = new DbHelper(a);
        rowMenu(rv, R.id.action_edit);
        // An empty entry and a lone dot leave the stored target unchanged.
        enterTarget("");
        assertEquals("$30.00", db.getProduct(id).getTargetPrice());
        rowMenu(rv, R.id.action_edit);
        enterTarget(".");
        assertEquals("$30.00", db.getProduct(id).getTargetPrice());
        rowMenu(rv, R.id.action_edit);
        enterTarget("12.5");
        assertEquals("$12.50", db.getProduct(id).getTargetPrice());
        // The accepted target shows in the row at once and changes the target total to 12.50 + 25
        // = 37.50.
        assertEquals("$12.50", text(rv.getChildAt(0), R.id.tvTargetPrice));
        assertEquals("$37.50", text(a, R.id.tvTargetValue));
        rowMenu(rv, R.id.action_wareHouse_notification);
        AlertDialog d = dialog();
        d.findViewById(R.id.rb_enable).performClick();
        ok(d);
        assertTrue(db.getProduct(id).isWareHouseProductNotification());
        // Deleting row 0 removes A; B then becomes row 0, so the second delete removes the last
        // product.
        rowMenu(rv, R.id.action_delete);
        assertNull(db.getProduct(id));
        assertEquals(1, rv.getAdapter().getItemCount());
        rowMenu(rv, R.id.action_delete);
        assertTrue(db.getAllProducts().isEmpty());
        // With no products left, the error text replaces the main layout and no check remains
        // pending.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvError).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mainLayout).getVisibility());
        assertTrue(a.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    /**
     * Opens the sort menu, picks the item and returns the names of the laid-out rows from top to
     * bottom.
     */
    private static String sort(MainActivity a, int item) {
        a.findViewById(R.id.nav_filter).performClick();
        pick(item);
        RecyclerView rv = a.findViewById(R.id.rvProducts);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) names.append(text(rv.getChildAt(i), R.id.tvProductName));
        return names.toString();
    }

    @Test
    public void sortMenuReordersList() {
        AppHost.add("A", "$30.00", "$20.00");
        AppHost.add("B", "$10.00", "$15.00");
        AppHost.add("C", "$20.00", "$25.00");
        MainActivity a = AppHost.start();
        idleMainLooper();
        // By price: B 10, C 20, A 30, and the reverse for higher price.
        assertEquals("BCA", sort(a, R.id.menu_lower_price));
        assertEquals("ACB", sort(a, R.id.menu_higher_price));
        assertEquals("CBA", sort(a, R.id.menu_target_price));
        // 32 more reached products, every other one at its target: sorting them must not fail.
        for (int i = 0; i < 32; i++) AppHost.add("P" + i, "$10.00", i % 2 == 0 ? "$10.00" : "$12.00");
        // A fresh start loads all 35 products; the expected beginning puts C first, then P0 and
        // P2, two of the products priced at their target.
        assertTrue(sort(AppHost.start(), R.id.menu_target_price).startsWith("CP0P2"));
    }
}
