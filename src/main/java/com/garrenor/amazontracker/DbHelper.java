/*
 * Stores tracked products in one SQLite table and copies them to and from a CSV backup file.
 * SQLiteOpenHelper creates the table the first time the database is opened, and drops and
 * recreates it when the version changes. The add, update and read methods map each Product field
 * to one column, and keep the two notification flags as 1 or 0. exportDB reads every row through
 * getAllProducts and writes one comma-separated line per product. importCSV parses a whole file of
 * such lines first, then empties the table through deleteAllProducts and inserts each parsed
 * product with addProduct.
 */
package com.garrenor.amazontracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.ICSVParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database Helper class
 *
 * @see #addProduct(Product)
 * @see #getProduct(int)
 * @see #getAllProducts()
 * @see #getAllScheduledProducts()
 * @see #deleteProduct(int)
 * @see #updateProduct(Product)
 * @see #exportDB()
 * @see #importCSV(String, Context)
 * @see #deleteAllProducts()
 */
public class DbHelper extends SQLiteOpenHelper {

    //database constants
    private static final String DATABASE_NAME = "amazon.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * deletes every stored product.
     */
    private static final int DATABASE_VERSION = 1;

    //products table
    private static final String TABLE_PRODUCTS = "products";

    //common columns
    public static final String KEY_NAME = "name";
    public static final String KEY_LINK = "link";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_PRICE = "price";
    public static final String KEY_WAREHOUSE_PRICE = "ware_house_price";
    public static final String KEY_TARGET_PRICE = "target_price";
    public static final String KEY_RATING = "rating";
    public static final String KEY_RATING_COUNT = "rating_count";
    public static final String KEY_UPDATE_TIME = "last_updated_time";
    /**
     * Both notification columns hold 1 for enabled and 0 otherwise; the read methods treat only
     * the value 1 as true.
     */
    public static final String KEY_NOTIFICATION = "notification_enabled";
    public static final String KEY_WAREHOUSE_NOTIFICATION = "warehouse_notification_enabled";

    // PRODUCT only columns
    private static final String pKEY_PRODUCTID = "product_id";

    /**
     * Constructor
     *
     * @param context context
     */
    public DbHelper(Context context) {
        // Passing null as the cursor factory makes queries return the platform's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Prices and the rating count are stored as TEXT, while the target price and rating are REAL.
     * Under SQLite column affinity, a numeric text target price such as "5" is stored as 5.0 and
     * read back by getString as "5.0". The flags default to 0 when an insert leaves them out.
     */
    private static final String CREATE_PRODUCT_TABLE = "CREATE TABLE " + TABLE_PRODUCTS + " ("
            + pKEY_PRODUCTID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_NAME + " TEXT NOT NULL,"
            + KEY_LINK + " TEXT NOT NULL,"
            + KEY_IMAGE + " TEXT NOT NULL,"
            + KEY_BRAND + " TEXT NOT NULL,"
            + KEY_PRICE + " TEXT NOT NULL,"
            + KEY_WAREHOUSE_PRICE + " TEXT NOT NULL,"
            + KEY_TARGET_PRICE + " REAL NOT NULL,"
            + KEY_RATING + " REAL NOT NULL,"
            + KEY_RATING_COUNT + " TEXT NOT NULL,"
            + KEY_UPDATE_TIME + " INTEGER NOT NULL,"
            + KEY_NOTIFICATION + " INTEGER NOT NULL DEFAULT 0,"
            + KEY_WAREHOUSE_NOTIFICATION + " INTEGER NOT NULL DEFAULT 0"
            + ");";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database file does not exist yet.
        db.execSQL(CREATE_PRODUCT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: the table is dropped with all its rows and then built again
        // empty by onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTS);
        onCreate(db);
    }


    //**********************Product related methods*************************\\

    /**
     * Adds a new product to database
     *
     * @param product new product
     * @return new added product_id
     */
    public long addProduct(Product product) {
        // The product id is never put into the values, so SQLite's AUTOINCREMENT assigns a new id
        // on every insert, whatever id the Product object carries.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, product.getName());
        values.put(KEY_LINK, product.getLink());
        values.put(KEY_IMAGE, product.getImage());
        values.put(KEY_BRAND, product.getBrand());
        values.put(KEY_PRICE, product.getPrice());
        values.put(KEY_WAREHOUSE_PRICE, product.getWare_house_price());
        values.put(KEY_TARGET_PRICE, product.getTargetPrice());
        values.put(KEY_RATING, product.getRating());
        values.put(KEY_RATING_COUNT, product.getRatingCount());
        values.put(KEY_UPDATE_TIME, product.getLastUpdateTime());
        values.put(KEY_NOTIFICATION, product.isNotificationEnabled() ? 1 : 0);
        values.put(KEY_WAREHOUSE_NOTIFICATION, product.isWareHouseProductNotification() ? 1 : 0);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // when a NOT NULL column gets a null value.
        return this.getWritableDatabase().insert(TABLE_PRODUCTS, null, values);
    }

    /**
     * Returns a product of given product_id
     *
     * @param pId product_id of product
     * @return corresponding product for given product_id .. returns null if not found
     */
    public Product getProduct(int pId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // pId is an int, so it can be joined into the SQL text without quotes; at most one row
        // matches because product_id is the primary key.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PRODUCTS + " WHERE " + pKEY_PRODUCTID + "=" + pId, null);
        // moveToFirst is false when no row has this id, which leads to the null return below.
        if (cursor.moveToFirst()) {
            Product p = new Product();
            p.setProductID(cursor.getInt(cursor.getColumnIndex(pKEY_PRODUCTID)));
            p.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
            p.setImage(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
            p.setLink(cursor.getString(cursor.getColumnIndex(KEY_LINK)));
            p.setBrand(cursor.getString(cursor.getColumnIndex(KEY_BRAND)));
            p.setPrice(cursor.getString(cursor.getColumnIndex(KEY_PRICE)));
            p.setWare_house_price(cursor.getString(cursor.getColumnIndex(KEY_WAREHOUSE_PRICE)));
            // The target price column is REAL, but it is read with getString, so the Product
            // receives the number in text form.
            p.setTargetPrice(cursor.getString(cursor.getColumnIndex(KEY_TARGET_PRICE)));
            p.setRating(cursor.getDouble(cursor.getColumnIndex(KEY_RATING)));
            p.setRatingCount(cursor.getString(cursor.getColumnIndex(KEY_RATING_COUNT)));
            p.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex(KEY_UPDATE_TIME)));
            // Any stored value other than 1 reads as false.
            p.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION)) == 1);
            p.setWareHouseProductNotification(cursor.getInt(cursor.getColumnIndex(KEY_WAREHOUSE_NOTIFICATION)) == 1);
            cursor.close();
            return p;
        }
        // The cursor is closed on this path too before null is returned.
        Log.i("mytag", "can not move to first in db");
        cursor.close();
        return null;
    }

    /**
     * Returns an array list of all available products
     * @return all products
     */
    public ArrayList<Product> getAllProducts() {
        ArrayList<Product> products = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows come back in ascending product id order, which for AUTOINCREMENT ids is the order
        // they were inserted.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PRODUCTS + " ORDER BY " + pKEY_PRODUCTID, null);
        while (cursor.moveToNext()) {
            Product p = new Product();
            p.setProductID(cursor.getInt(cursor.getColumnIndex(pKEY_PRODUCTID)));
            p.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
            p.setImage(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
            p.setLink(cursor.getString(cursor.getColumnIndex(KEY_LINK)));
            p.setBrand(cursor.getString(cursor.getColumnIndex(KEY_BRAND)));
            p.setPrice(cursor.getString(cursor.getColumnIndex(KEY_PRICE)));
            p.setWare_house_price(cursor.getString(cursor.getColumnIndex(KEY_WAREHOUSE_PRICE)));
            p.setTargetPrice(cursor.getString(cursor.getColumnIndex(KEY_TARGET_PRICE)));
            p.setRating(cursor.getDouble(cursor.getColumnIndex(KEY_RATING)));
            p.setRatingCount(cursor.getString(cursor.getColumnIndex(KEY_RATING_COUNT)));
            p.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex(KEY_UPDATE_TIME)));
            p.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION)) == 1);
            p.setWareHouseProductNotification(cursor.getInt(cursor.getColumnIndex(KEY_WAREHOUSE_NOTIFICATION)) == 1);
            products.add(p);
        }
        cursor.close();
        return products;
    }

    /**
     * Returns all scheduled products
     * @return available scheduled products
     */
    public ArrayList<Product> getAllScheduledProducts() {
        ArrayList<Product> products = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Only rows whose main notification flag is 1 are returned; the warehouse notification
        // flag plays no part in the filter.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PRODUCTS + " WHERE " + KEY_NOTIFICATION + " = 1" + " ORDER By " + pKEY_PRODUCTID, null);
        while (cursor.moveToNext()) {
            Product p = new Product();
            p.setProductID(cursor.getInt(cursor.getColumnIndex(pKEY_PRODUCTID)));
            p.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
            p.setImage(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
            p.setLink(cursor.getString(cursor.getColumnIndex(KEY_LINK)));
            p.setBrand(cursor.getString(cursor.getColumnIndex(KEY_BRAND)));
            p.setPrice(cursor.getString(cursor.getColumnIndex(KEY_PRICE)));
            p.setWare_house_price(cursor.getString(cursor.getColumnIndex(KEY_WAREHOUSE_PRICE)));
            p.setTargetPrice(cursor.getString(cursor.getColumnIndex(KEY_TARGET_PRICE)));
            p.setRating(cursor.getDouble(cursor.getColumnIndex(KEY_RATING)));
            p.setRatingCount(cursor.getString(cursor.getColumnIndex(KEY_RATING_COUNT)));
            p.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex(KEY_UPDATE_TIME)));
            p.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION)) == 1);
            p.setWareHouseProductNotification(cursor.getInt(cursor.getColumnIndex(KEY_WAREHOUSE_NOTIFICATION)) == 1);
            products.add(p);
        }
        cursor.close();
        return products;
    }

    /**
     * Deletes a product from Database for given pID
     *
     * @param pID product_id of product
     * @return number of effected rows .. return 0 if failed
     */
    public int deleteProduct(int pID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows were removed: 1 when the id exists and 0 when it does not.
        return db.delete(TABLE_PRODUCTS, pKEY_PRODUCTID + "=?", new String[]{String.valueOf(pID)});
    }

    /**
     * Updates product info
     * @param p product to be updated
     * @return number of rows effected
     */
    public int updateProduct(Product p) {
        ContentValues val = new ContentValues();
        val.put(KEY_NAME, p.getName());
        val.put(KEY_LINK, p.getLink());
        val.put(KEY_IMAGE, p.getImage());
        val.put(KEY_BRAND, p.getBrand());
        val.put(KEY_PRICE, p.getPrice());
        val.put(KEY_WAREHOUSE_PRICE, p.getWare_house_price());
        val.put(KEY_TARGET_PRICE, p.getTargetPrice());
        val.put(KEY_RATING, p.getRating());
        val.put(KEY_RATING_COUNT, p.getRatingCount());
        val.put(KEY_UPDATE_TIME, p.getLastUpdateTime());
        val.put(KEY_NOTIFICATION, p.isNotificationEnabled() ? 1 : 0);
        val.put(KEY_WAREHOUSE_NOTIFICATION, p.isWareHouseProductNotification() ? 1 : 0);
        // The row is matched on the Product's id. A product whose id is not in the table changes
        // nothing, and the method returns 0.
        return this.getWritableDatabase().update(TABLE_PRODUCTS, val, pKEY_PRODUCTID + "=?", new String[]{String.valueOf(p.getProductID())});
    }
    //*************************End Product related methods*************************************\\

    /**
     * Creates database backup CSV file
     * @return true if backup created successfully, otherwise false
     */
    public boolean exportDB() {
        //create folder
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/AmazonTrackerBackup");
        // success becomes true only when this call creates the folder; it stays false when the
        // folder already exists, and it is used only in the log line below.
        boolean success = false;
        if (!folder.exists()) {
            success = folder.mkdir();
        }
        Log.d("CSC_TAG", "exportcvs" + success);
        //create db file in folder
        String csvFile = folder.toString() + "/" + "Time2BuyBackup";
        ArrayList<Product> products = getAllProducts();
        // The writer is closed also when a write fails.
        try (FileWriter fw = new FileWriter(csvFile)) {
            // Each product becomes one line with 13 fields in a fixed order, which importCSV reads
            // back as indexes 0 to 12. With no products the file is created empty.
            for (int i = 0; i < products.size(); i++) {
                // commas inside text values are written as "symbol" so they don't break the CSV columns
                fw.append(products.get(i).getProductID() + "");
                fw.append(',');
                fw.append(products.get(i).getName().replace(",", "symbol") + "");
                fw.append(',');
                fw.append(products.get(i).getLink().replace(",", "symbol") + "");
                fw.append(',');
                fw.append(products.get(i).getImage().replace(",", "symbol") + "");
                fw.append(',');
                fw.append(products.get(i).getBrand().replace(",", "symbol") + "");
                fw.append(',');
                fw.append(products.get(i).getPrice().replace(",", "symbol") + "");
                fw.append(',');
                fw.append(products.get(i).getWare_house_price().replace(",", "symbol") + "");
                fw.append(',');
                fw.append(products.get(i).getTargetPrice().replace(",", "symbol") + "");
                fw.append(',');
                // Numeric fields are written with string concatenation, so a rating of 4.5 becomes
                // "4.5" and parses back through Double.parseDouble.
                fw.append(products.get(i).getRating() + "");
                fw.append(',');
                fw.append(products.get(i).getRatingCount().replace(",", "symbol") + "");
                fw.append(',');
                fw.append(products.get(i).getLastUpdateTime() + "");
                fw.append(',');
                // Flags are written as "true" or "false", not the 1 or 0 stored in the table;
                // importCSV parses them with Boolean.parseBoolean.
                fw.append(products.get(i).isNotificationEnabled() + "");
                fw.append(',');
                fw.append(products.get(i).isWareHouseProductNotification() + "");
                fw.append('\n');
            }
            fw.flush();
            fw.close();
            Log.d("status", "exported");
            // Returns true only after every line has been written and flushed; any IOException,
            // including one from opening the file, leads to false instead.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("status", e.getMessage());
            return false;
        }
    }

    /**
     * Imports database from backup for given file path
     * @param filename filename to import
     * @param context context of app
     * @return true if imported successfully
     */
    public boolean importCSV(String filename, Context context) {
        // filename is used as a path to the backup file, not as a name inside the backup folder.
        File fl = new File(filename);
        List<Product> newProducts;
        CSVReader reader;
        String[] line;
        newProducts = new ArrayList<>();
        // When the file is missing the method returns false without touching the table.
        if (fl.exists()) {
            try {
                // exportDB quotes nothing and writes commas as "symbol", so every other
                // character, such as a double quote, is read as it stands.
                reader = new CSVReaderBuilder(new FileReader(fl.getAbsolutePath())).withCSVParser(new CSVParserBuilder()
                        .withQuoteChar(ICSVParser.NULL_CHARACTER).withEscapeChar(ICSVParser.NULL_CHARACTER).build()).build();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("status", "not found");
                return false;
            }
            try {
                while (true) {
                    // readNext returns null at the end of the file, which ends the loop.
                    if ((line = reader.readNext()) == null) break;
                    Log.d("line", line.toString());
                    // A line with fewer than 13 fields, or a number field that does not parse,
                    // throws here. The catch below then returns false before the table has been
                    // changed, because deleting only starts after every line has been read.
                    int pId = Integer.parseInt(line[0]);
                    String name = line[1];
                    String link = line[2];
                    String image = line[3];
                    String brand = line[4];
                    String price = line[5];
                    String ware_house_price = line[6];
                    String target_price = line[7];
                    double rating = Double.parseDouble(line[8]);

                    String rating_count = line[9];
                    // Only the text before the first space is parsed, so "123 abc" gives 123,
                    // while a value with nothing before the space, such as " 123", throws.
                    long last_updated_time = Long.parseLong(line[10].split(" ")[0]);
                    // Boolean.parseBoolean gives true only for "true" in any letter case; every
                    // other value, including "1", gives false.
                    boolean notificationEnabled = Boolean.parseBoolean(line[11]);
                    boolean warehouseNotification = Boolean.parseBoolean(line[12]);

                    Product p = new Product();
                    p.setProductID(pId);
                    // This reverses exportDB's comma substitution, so a name exported as "A symbol
                    // B" comes back as "A , B".
                    p.setName(name.replace("symbol", ","));
                    p.setLink(link.replace("symbol", ","));
                    p.setImage(image.replace("symbol", ","));
                    p.setBrand(brand.replace("symbol", ","));
                    p.setPrice(price.replace("symbol", ","));
                    p.setWare_house_price(ware_house_price.replace("symbol", ","));
                    p.setTargetPrice(target_price.replace("symbol", ","));
                    p.setRating(rating);
                    p.setRatingCount(rating_count.replace("symbol", ","));
                    p.setLastUpdateTime(last_updated_time);
                    p.setNotificationEnabled(notificationEnabled);
                    p.setWareHouseProductNotification(warehouseNotification);
                    newProducts.add(p);
                }
                // The table is emptied and then refilled. Because addProduct ignores the id,
                // imported products get fresh AUTOINCREMENT ids. For example, rows with ids 3 and
                // 7 in the file come back with ids above the highest id the table has ever used.
                // An empty file leaves the table empty and still returns true.
                deleteAllProducts();//remove all
                for (Product p : newProducts) {
                    addProduct(p);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("status", "not found");
                return false;
            } finally {
                try {
                    // The reader is closed on both the success path and the failure path; an error
                    // while closing is only printed and does not change the result.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d("status", "backup not exists");
            return false;
        }
        // Reached only when the file exists, parses, and the delete and reinsert steps throw
        // nothing.
        return true;
    }

    /**
     * Removes all previous database data before importing
     */
    public void deleteAllProducts() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The delete runs inside a transaction, and endTransaction commits it only if
        // setTransactionSuccessful was reached.
        db.beginTransaction();
        try {
            // Passing a null where clause removes every row. AUTOINCREMENT ids are not reset by
            // this, so later inserts keep counting upward.
            db.delete(TABLE_PRODUCTS, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // If the delete throws, the empty catch hides the error and the transaction is rolled
            // back, so the caller sees a normal return while the rows are still there.
            db.endTransaction();
        }
    }
}
