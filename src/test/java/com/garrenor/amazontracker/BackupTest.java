/*
 * Round-trip tests for the backup and restore entries of the settings screen, working through the
 * real preferences and the toasts they show. Each test opens the settings tab of a started app,
 * keeps a DbHelper on the same database and the file path that export writes and import reads.
 * Stored products are compared as text rows of their fields, so a restore counts as correct when
 * every field comes back.
 */
package com.garrenor.amazontracker;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Read from the fragment container after the tab switch; clicks on its preferences run the
     * real export and import handlers.
     */
    private SettingsFragment settings;
    private DbHelper db;
    /**
     * The same Downloads path that the settings screen restores from.
     */
    private File backup;

    @Before
    public void openSettings() {
        MainActivity activity = AppHost.start();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        // The fragment replace is committed asynchronously; idling the looper lets it run before
        // findFragmentById looks for the fragment.
        ShadowLooper.idleMainLooper();
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        db = new DbHelper(activity);
        // On a device the Downloads folder exists.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Export writes into this folder, which the test environment does not create on its own.
        downloads.mkdirs();
        backup = new File(downloads, "AmazonTrackerBackup/Time2BuyBackup");
    }

    /**
     * Returns the toast that the click produced, which is how success and failure are reported.
     */
    private String click(String key) {
        settings.findPreference(key).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The id is left out because restored rows may get new ids; every other field is joined with
     * "|" so a single lost or altered column fails the comparison.
     */
    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        for (Product p : db.getAllProducts()) {
            rows.add(String.join("|", p.getName(), p.getLink(), p.getImage(), p.getBrand(), p.getPrice(),
                    p.getWare_house_price(), p.getTargetPrice(), p.getRating() + "", p.getRatingCount(),
                    p.getLastUpdateTime() + "", p.isNotificationEnabled() + "", p.isWareHouseProductNotification() + ""));
        }
        return rows;
    }

    @Test
    public void exportThenImportBringsTheProductsBack() {
        // A comma in the name and in the price, and a quote in the second name, test that field
        // separators and quotes inside values survive the file.
        db.addProduct(new Product(0, "Kettle, steel", "https://www.amazon.com/dp/B000TEST01", "https://img/1.jpg",
                "Acme", "$1,010.00", "$8.00", "$9.00", 4.5, "1,234 ratings", 1000L, true, false));
        db.addProduct(new Product(0, "Lamp 12\" shade", "https://www.amazon.com/dp/B000TEST02", "dummy",
                "Lux", "$20.00", "", "$15.50", 3.0, "7 ratings", 2000L, false, true));
        List<String> before = stored();
        assertEquals("Backup saved", click("export_db"));
        // One product is deleted after the export, so an equal list afterwards shows the restore
        // brought it back without duplicating the other.
        db.deleteProduct(db.getAllProducts().get(0).getProductID());
        assertEquals("Backup restored", click("import_db"));
        assertEquals(before, stored());
    }

    @Test
    public void malformedBackupIsRefusedAndProductsStay() throws Exception {
        db.addProduct(new Product(0, "Lamp", "https://www.amazon.com/dp/B000TEST02", "dummy",
                "Lux", "$20.00", "", "$15.50", 3.0, "7 ratings", 2000L, false, true));
        List<String> before = stored();
        backup.getParentFile().mkdirs();
        // A line with only three fields written in place of a backup.
        try (FileWriter writer = new FileWriter(backup)) {
            writer.write("1,Kettle,https://www.amazon.com/dp/B000TEST01\n");
        }
        // The short line must be refused as a whole and the stored product must remain as it was.
        assertEquals("Restore failed", click("import_db"));
        assertEquals(before, stored());
    }

    @Test
    public void importWithoutBackupFails() {
        // No backup is written in this test, so the import has no file and reports failure.
        assertEquals("Restore failed", click("import_db"));
    }
}
