/*
 * Robolectric tests that drive the whole adding flow the way a user does, through AppHost helpers.
 * Each test starts MainActivity, enters a link in a dialog or opens the browser, then builds the
 * activity that was started from its intent with AppHost.next. Because the product lookups run in
 * the background and post results to the main looper, checks on loaded content wait through await
 * before asserting. Saved results are checked both in DbHelper and in the product list shown
 * afterwards.
 */
package com.garrenor.amazontracker;

import static com.garrenor.amazontracker.AppHost.await;
import static com.garrenor.amazontracker.AppHost.rowText;
import static com.garrenor.amazontracker.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Adding products from the shop stand-in: by link, from a wishlist, by browsing. */
@RunWith(RobolectricTestRunner.class)
public class AddProductTest {

    /**
     * Both buttons must open a link dialog with the same checks, so each case runs once per
     * button.
     */
    @Test
    public void bothLinkDialogsCheckTheLink() {
        MainActivity main = AppHost.start();
        for (int button : new int[]{R.id.fab, R.id.fabLink}) {
            // The toast count is reset per button so that the empty-link check proves that this
            // button showed no toast.
            ShadowToast.reset();
            AppHost.addLink(main, button, "");
            assertEquals(0, ShadowToast.shownToastCount());
            AppHost.addLink(main, button, "https://www.amazon.de/dp/B000TEST01");
            // No country is set here, so the default shop is used and a link from the German shop
            // is refused.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Link must be from amazon.com"));
            // Without a scheme the link fails the URL check, which gives a different message from
            // the domain check.
            AppHost.addLink(main, button, "www.amazon.com/dp/B000TEST01");
            assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
            AppHost.addLink(main, button, "https://www.amazon.com/dp/B000TEST01");
            // Only the valid link starts AddProductActivity, carrying the link unchanged in the
            // AMAZON_LINK extra.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(AddProductActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("https://www.amazon.com/dp/B000TEST01", started.getStringExtra("AMAZON_LINK"));
        }
    }

    @Test
    public void lookupShowsTheProductAndSavesItWithItsTarget() throws Exception {
        MainActivity main = AppHost.start();
        AppHost.addLink(main, R.id.fab, "https://www.amazon.com/dp/B000NOSUCH");
        AddProductActivity add = AppHost.next(main, AddProductActivity.class);
        // A product id with no page first puts the screen in its error state; the search field
        // must still work from there.
        await(() -> add.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        ((SearchView) add.findViewById(R.id.searchView)).setQuery("https://www.amazon.com/Steel-Kettle/dp/B000TEST01", true);
        await(() -> add.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertEquals("Steel Kettle 1.7 L", text(add, R.id.tvProductName));
        assertEquals("$25.99", text(add, R.id.tvPrice));
        assertEquals("Brand: Acme", text(add, R.id.tvBrand));
        assertEquals("1,234 ratings", text(add, R.id.tvRatingCount));
        assertEquals(4.5f, ((RatingBar) add.findViewById(R.id.rbRating)).getRating(), 0.01f);
        EditText target = add.findViewById(R.id.etTargetPrice);
        add.findViewById(R.id.btnAddProduct).performClick();
        assertEquals("Enter a target price", target.getError().toString());
        // A lone dot is text but no number, so it must be refused like the empty field.
        target.setText(".");
        // Clearing the error first makes the next assertion prove that the dot set the error
        // again.
        target.setError(null);
        add.findViewById(R.id.btnAddProduct).performClick();
        assertEquals("Enter a target price", target.getError().toString());
        // Neither refused entry may store anything.
        assertTrue(new DbHelper(add).getAllProducts().isEmpty());
        target.setText("20");
        add.findViewById(R.id.btnAddProduct).performClick();
        // The entry 20 is stored with the shop's currency sign and two decimals, as "$20.00".
        assertEquals("$20.00", new DbHelper(add).getAllProducts().get(0).getTargetPrice());
        // Saving starts MainActivity, whose list loads in the background, so the row is awaited.
        MainActivity list = AppHost.next(add, MainActivity.class);
        await(() -> "Steel Kettle 1.7 L".equals(rowText(list, 0, R.id.tvProductName)));
    }

    @Test
    public void wishlistSavesEachItemWithItsTargetOrShowsTheError() throws Exception {
        MainActivity main = AppHost.start();
        // A shop link without a wishlist path must end in the error state with the progress bar
        // hidden, not a spinner left running.
        AppHost.addLink(main, R.id.fab, "https://www.amazon.com/?ref_=wl_share");
        AddProductActivity none = AppHost.next(main, AddProductActivity.class);
        await(() -> none.findViewById(R.id.errorLayout).isShown());
        assertFalse(none.findViewById(R.id.progressBar).isShown());
        AppHost.addLink(main, R.id.fab, "https://www.amazon.com/hz/wishlist/ls/3TESTLIST1?ref_=wl_share");
        AddProductActivity add = AppHost.next(main, AddProductActivity.class);
        // The wishlist's items are shown one at a time; each Add saves the shown item and moves on
        // to the next, so the loop waits for each name before entering its target.
        for (String[] item : new String[][]{{"Cast Iron Pan 26 cm", "30"}, {"Desk Lamp", "12.5"}}) {
            await(() -> item[0].equals(text(add, R.id.tvProductName)));
            ((EditText) add.findViewById(R.id.etTargetPrice)).setText(item[1]);
            add.findViewById(R.id.btnAddProduct).performClick();
        }
        List<Product> saved = new DbHelper(add).getAllProducts();
        // 12.5 is stored as "$12.50"; the two products keep the list's order in storage and on
        // screen.
        assertEquals("$30.00", saved.get(0).getTargetPrice());
        assertEquals("$12.50", saved.get(1).getTargetPrice());
        MainActivity list = AppHost.next(add, MainActivity.class);
        await(() -> "Desk Lamp".equals(rowText(list, 1, R.id.tvProductName)));
        assertEquals("Cast Iron Pan 26 cm", rowText(list, 0, R.id.tvProductName));
    }

    @Test
    public void browseOpensTheChosenShopAndAddsThePageShownOrOffersRetry() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("amazon_country", "amazon.co.uk").commit();
        MainActivity main = AppHost.start();
        main.findViewById(R.id.fabBrowse).performClick();
        AmazonBrowserActivity browser = AppHost.next(main, AmazonBrowserActivity.class);
        WebView web = browser.findViewById(R.id.webView);
        assertEquals("https://www.amazon.co.uk", shadowOf(web).getLastLoadedUrl());
        browser.findViewById(R.id.btnAddProduct).performClick();
        // The start page is no product page, so the added screen shows its main layout with the
        // price failure text and a retry button, not the error layout.
        AddProductActivity home = AppHost.next(browser, AddProductActivity.class);
        await(() -> home.findViewById(R.id.mainLayout).isShown());
        assertEquals("Failed to get the price", text(home, R.id.tvPrice));
        assertTrue(home.findViewById(R.id.btnRetry).isShown());
        // The browser's button sends the link of the page loaded last, so the later lookup finds
        // the product.
        web.loadUrl("https://www.amazon.co.uk/dp/B000TEST03");
        browser.findViewById(R.id.btnAddProduct).performClick();
        AddProductActivity add = AppHost.next(browser, AddProductActivity.class);
        await(() -> "Desk Lamp".equals(text(add, R.id.tvProductName)));
    }
}
