/*
 * A plain data holder for one tracked product, filled through the full constructor or through the
 * no-argument constructor and setters. The adapter reads its name, prices and image to draw a row,
 * and the tests store it with DbHelper and read it back with getters. Every field is also a
 * database column, so a field added here only survives storage if DbHelper handles it too.
 */
package com.garrenor.amazontracker;

/**
 * A stored product: the details read from its shop page, the user's target price, and whether
 * the price check and the warehouse price check notify for it. Prices are kept as the shop's
 * currency text.
 */
public class Product {
    /**
     * Stays 0 until the product is stored: the tests set it from the id that DbHelper.addProduct
     * returns, and rows pass it on as the PRODUCT_ID extra.
     */
    private int productID;
    private String name;
    private String link;
    private String image;
    private String brand;
    private String price;
    /**
     * May be the empty string, as the stored test products use "", when no warehouse price was
     * read.
     */
    private String ware_house_price;
    /**
     * Kept formatted like the other prices, for example the entry 20 is expected back as "$20.00".
     */
    private String targetPrice;
    private double rating;
    /**
     * Text as shown by the shop, such as "1,234 ratings", not a number.
     */
    private String ratingCount;
    private long lastUpdateTime;
    /**
     * Only products with this flag set are returned by getAllScheduledProducts, whatever the
     * warehouse flag says.
     */
    private boolean notificationEnabled;
    private boolean wareHouseProductNotification;

    public Product() {
    }

    /**
     * Six of the arguments are strings in a row, so swapping price, ware_house_price and
     * targetPrice still compiles; keep the order the tests and DbHelper use.
     */
    public Product(int productID, String name, String link, String image, String brand, String price,
                   String ware_house_price, String targetPrice, double rating, String ratingCount,
                   long lastUpdateTime, boolean notificationEnabled, boolean wareHouseProductNotification) {
        this.productID = productID;
        this.name = name;
        this.link = link;
        this.image = image;
        this.brand = brand;
        this.price = price;
        this.ware_house_price = ware_house_price;
        this.targetPrice = targetPrice;
        this.rating = rating;
        this.ratingCount = ratingCount;
        this.lastUpdateTime = lastUpdateTime;
        this.notificationEnabled = notificationEnabled;
        this.wareHouseProductNotification = wareHouseProductNotification;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getWare_house_price() {
        return ware_house_price;
    }

    public void setWare_house_price(String ware_house_price) {
        this.ware_house_price = ware_house_price;
    }

    public String getTargetPrice() {
        return targetPrice;
    }

    public void setTargetPrice(String targetPrice) {
        this.targetPrice = targetPrice;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(String ratingCount) {
        this.ratingCount = ratingCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public boolean isWareHouseProductNotification() {
        return wareHouseProductNotification;
    }

    public void setWareHouseProductNotification(boolean wareHouseProductNotification) {
        this.wareHouseProductNotification = wareHouseProductNotification;
    }
}
