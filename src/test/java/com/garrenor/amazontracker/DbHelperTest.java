/*
 * Tests DbHelper's storage calls directly, using the test products that AppHost builds.
 */
package com.garrenor.amazontracker;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    /**
     * Opened on the application context, the same database the app screens use.
     */
    private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

    @Test
    public void addGetUpdateDelete() {
        int id = (int) db.addProduct(AppHost.product("A", "$50.00", "$30.00"));
        Product p = db.getProduct(id);
        assertEquals("https://www.amazon.com/dp/A", p.getLink());
        assertEquals("$30.00", p.getTargetPrice());
        assertTrue(p.isNotificationEnabled());
        p.setPrice("$45.00");
        p.setWareHouseProductNotification(true);
        // updateProduct returns the number of rows changed, one for an existing id.
        assertEquals(1, db.updateProduct(p));
        assertEquals("$45.00", db.getProduct(id).getPrice());
        assertTrue(db.getProduct(id).isWareHouseProductNotification());
        assertEquals(1, db.deleteProduct(id));
        assertNull(db.getProduct(id));
        // A second delete of the same id changes no row and returns 0, and getProduct returns null
        // for it.
        assertEquals(0, db.deleteProduct(id));
    }

    @Test
    public void scheduledProductsAreOnlyMonitoredOnes() {
        Product off = AppHost.product("B", "$5.00", "$4.00");
        off.setNotificationEnabled(false);
        // The warehouse flag alone must not make a product scheduled.
        off.setWareHouseProductNotification(true);
        db.addProduct(off);
        AppHost.add("A", "$5.00", "$4.00");
        ArrayList<Product> scheduled = db.getAllScheduledProducts();
        assertEquals(1, scheduled.size());
        assertEquals("A", scheduled.get(0).getName());
    }

    @Test
    public void rejectedInsertReturnsMinusOne() {
        // A product without a name is refused: addProduct returns -1 and nothing is stored.
        Product p = AppHost.product(null, "$5.00", "$4.00");
        assertEquals(-1, db.addProduct(p));
        assertTrue(db.getAllProducts().isEmpty());
    }
}
