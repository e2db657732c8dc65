/*
 * Tests that stored products are fetched again from the shop served by ShopStandIn after reprice
 * edits its products.txt. A fetch is triggered three ways: a row's refresh menu item, pull to
 * refresh, and a direct run of TestJobService's price check. Each test first stores products
 * through AppHost.stored, changes the shop's data, starts MainActivity and then uses await until
 * the asynchronous fetch shows up in the list or the database. The checks cover what a fetch
 * overwrites (the price), what it keeps (the target price and both notification flags), which
 * notifications are posted and that the job schedules its next run.
 */
package com.garrenor.amazontracker;

import static com.garrenor.amazontracker.AppHost.await;
import static com.garrenor.amazontracker.AppHost.rowText;
import static com.garrenor.amazontracker.AppHost.stored;
import static com.garrenor.amazontracker.AppHost.text;
import static com.garrenor.amazontracker.ShopStandIn.reprice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Stored products fetched again from the shop stand-in after its prices change. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    @Test
    public void rowRefreshStoresTheNewPriceAndKeepsTheUsersSettings() throws Exception {
        // The arguments are read back below as target price "$20.00", notifications off and
        // warehouse notification on.
        Product p = stored("B000TEST01", "$20.00", false, true);
        // The empty third argument leaves the warehouse price field of products.txt blank.
        reprice("B000TEST01", "$22.49", "");
        MainActivity main = AppHost.start();
        // Waits for the fetch made at start to fill the row, so the next wait can only succeed
        // through the menu refresh.
        await(() -> rowText(main, 0, R.id.tvPrice) != null);
        AppHost.rowMenu(main.findViewById(R.id.rvProducts), R.id.action_refresh);
        await(() -> "$22.49".equals(rowText(main, 0, R.id.tvPrice)));
        assertEquals("$20.00", rowText(main, 0, R.id.tvTargetPrice));
        // With one product, the current-value total equals its new price.
        assertEquals("$22.49", text(main, R.id.tvCurrentValue));
        Product s = new DbHelper(main).getProduct(p.getProductID());
        assertEquals("$22.49", s.getPrice());
        assertEquals("$20.00", s.getTargetPrice());
        assertFalse(s.isNotificationEnabled());
        assertTrue(s.isWareHouseProductNotification());
    }

    @Test
    public void pullToRefreshFetchesEveryProduct() throws Exception {
        stored("B000TEST02", "$30.00", false, false);
        stored("B000TEST03", "$10.00", true, false);
        reprice("B000TEST03", "$14.99", "");
        MainActivity main = AppHost.start();
        SwipeRefreshLayout pull = main.findViewById(R.id.swipeRefreshLayout);
        // setRefreshing(true) reproduces the spinner state a pull leaves, so the last assertion
        // shows the app turns it off. The listener is read by reflection from the field mListener
        // and called directly, in place of a pull gesture.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // Row 1 is the repriced B000TEST03. Row 0 gets "$39.00" from the shop's data files, which
        // reprice did not touch.
        await(() -> "$14.99".equals(rowText(main, 1, R.id.tvPrice)));
        assertEquals("Cast Iron Pan 26 cm", rowText(main, 0, R.id.tvProductName));
        assertEquals("$39.00", rowText(main, 0, R.id.tvPrice));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void priceCheckNotifiesAtTargetAndSchedulesTheNextRun() throws Exception {
        // All five products have notifications on. soldOut and unpriced are not repriced, so what
        // happens to them depends on the shop's data files.
        Product soldOut = stored("B000TEST04", "$50.00", true, false);
        Product unpriced = stored("B000TEST05", "$50.00", true, false);
        Product reached = stored("B000TEST01", "$20.00", true, false);
        Product over = stored("B000TEST02", "$30.00", true, false);
        Product warehouse = stored("B000TEST03", "$12.00", true, true);
        // B000TEST01 is priced exactly at its target, so a price equal to the target counts as
        // reached. B000TEST03's price of $15.49 is above its $12.00 target, but its warehouse
        // price of $11.99 is below it and its warehouse flag is set.
        reprice("B000TEST01", "$20.00", "");
        reprice("B000TEST03", "$15.49", "$11.99");
        MainActivity main = AppHost.start();
        JobScheduler scheduler = main.getSystemService(JobScheduler.class);
        scheduler.cancelAll(); // a job runs once: the system takes it off the pending list
        TestJobService service = Robolectric.buildService(TestJobService.class).create().get();
        // The JobParameters are built with null and zero arguments. onStartJob returning true
        // means the work goes on after the call returns, hence the wait on getIsJobFinished.
        assertTrue(service.onStartJob(new JobParameters(null, null, 0, null, null, null, 0, false, false, false, null, null, null)));
        await(() -> shadowOf(service).getIsJobFinished());
        assertEquals("$20.00", new DbHelper(main).getProduct(reached.getProductID()).getPrice());
        // After cancelAll, a pending job with id 0 can only come from the run scheduling its next
        // one.
        assertNotNull(scheduler.getPendingJob(0));
        NotificationManager manager = main.getSystemService(NotificationManager.class);
        assertNull(shadowOf(manager).getNotification(over.getProductID()));
        assertNull(shadowOf(manager).getNotification(unpriced.getProductID()));
        // The stored price of the product expected to be sold out becomes "$1.00".
        assertEquals("$1.00", new DbHelper(main).getProduct(soldOut.getProductID()).getPrice());
        assertNotNull(shadowOf(manager).getNotification(warehouse.getProductID()));
        assertTrue(new DbHelper(main).getProduct(warehouse.getProductID()).isWareHouseProductNotification());
        Notification n = shadowOf(manager).getNotification(reached.getProductID());
        assertEquals("AMAZON_TRACKING", n.getChannelId());
        assertEquals("Target price reached", n.extras.getString(Notification.EXTRA_TITLE));
        // The content intent holds two intents: first MainActivity, then one that opens
        // ViewProductActivity for the product whose name is checked below.
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), opens[0].getComponent().getClassName());
        ViewProductActivity view = Robolectric.buildActivity(ViewProductActivity.class, opens[1]).setup().get();
        assertEquals("Steel Kettle 1.7 L", text(view, R.id.tvProductName));
    }
}
