/*
 * Robolectric tests of MainActivity's start-up and its bottom navigation. Each test builds the
 * activity through AppHost, drives its views and then checks the system services, views and
 * fragments that remain. One test covers start-up effects with no stored product. One changes the
 * country in settings and checks the home total and which links are accepted. One checks the HTML
 * of the about page.
 */
package com.garrenor.amazontracker;

import static com.garrenor.amazontracker.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import cat.ereza.customactivityoncrash.config.CaocConfig;
import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsEmptyProductList() {
        Context app = RuntimeEnvironment.getApplication();
        JobScheduler js = app.getSystemService(JobScheduler.class);
        // A job with id 0 is pending before start, so the last assertion shows that start-up with
        // no products leaves no pending job.
        js.schedule(new JobInfo.Builder(0, new ComponentName(app, TestJobService.class)).setOverrideDeadline(1).build());
        MainActivity activity = AppHost.start();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("AMAZON_TRACKING"));
        assertEquals(CaocConfig.BACKGROUND_MODE_SILENT, CustomActivityOnCrash.getConfig().getBackgroundMode());
        // Only the class-name prefix is checked, which is enough to show that the crash library's
        // handler is installed as the default.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("cat.ereza"));
        // With no products stored, the error text is visible and the main layout is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvError).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mainLayout).getVisibility());
        assertTrue(js.getAllPendingJobs().isEmpty());
    }

    @Test
    public void settingsCountryChangesTotalsCurrencyAndAcceptedLinks() {
        // The expected home total below is this price reformatted with a non-breaking space before
        // the euro sign.
        AppHost.add("A", "50,00 €", "40,00 €");
        MainActivity a = AppHost.start();
        a.findViewById(R.id.nav_settings).performClick();
        idleMainLooper();
        SettingsFragment s = (SettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (String key : new String[]{"amazon_country", "monthly_revenue", "hours_in_month"}) assertNotNull(s.findPreference(key));
        // Clicks the first settings row and then picks item 3 in the dialog it opens. The euro
        // total and the accepted amazon.de link afterwards show the effect of that pick.
        s.getListView().getChildAt(0).performClick();
        shadowOf(dialog().getListView()).performItemClick(3);
        idleMainLooper();
        a.findViewById(R.id.nav_home).performClick();
        idleMainLooper();
        assertEquals("50,00\u00a0€", text(a, R.id.tvCurrentValue));
        addLink(a, R.id.fab, "https://www.amazon.de/dp/B1");
        // The link passes validation for the new country, so the FAB flow starts
        // AddProductActivity.
        assertEquals(AddProductActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsPageInWebView() {
        MainActivity a = AppHost.start();
        a.findViewById(R.id.nav_about).performClick();
        idleMainLooper();
        // Robolectric's shadow records the last loadDataWithBaseURL call, so its MIME type and
        // HTML can be read back.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertEquals("text/html", page.mimeType);
        // The page refers to a bundled font by its asset URL.
        assertTrue(page.data.contains("file:///android_asset/fonts/custom.otf"));
    }
}
