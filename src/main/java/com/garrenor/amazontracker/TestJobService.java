package com.garrenor.amazontracker;

import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Job run by JobScheduler under job id 0. Each run checks the stored products against their live
 * pages. If any product still wants monitoring, it then schedules the next one-off run itself.
 */
public class TestJobService extends JobService {

    /**
     * Returning true tells the system the work goes on in the AsyncTask thread. The job stays held
     * until jobFinished is called from onDone.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        ScrapperTask scrapperTask = new ScrapperTask(TestJobService.this, false, new OnDoneListener() {
            @Override
            public void onDone(ArrayList<Product> scheduledProducts) {
                // Passing false asks the system not to retry. The next run comes from scheduleJob
                // below, which sets up a fresh one-off job instead.
                jobFinished(params, false);
                // we need to reschedule the job only if the previous job had any products to reschedule.
                if (scheduledProducts != null && scheduledProducts.size() > 0) {
                    Utils.scheduleJob(TestJobService.this);
                }
            }
        });
        scrapperTask.execute();
        return true;
    }

    /**
     * Returning true asks the system to reschedule the job when it stops it early, since the task
     * may not have reached onDone.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("mytag", "testjobservice on stop");
        return true;
    }

    /**
     * Static, so the task holds no implicit reference to an enclosing service. The caller supplies
     * the context and gets the loaded products back through onDone.
     */
    public static class ScrapperTask extends AsyncTask<Void, Void, Void> {

        private boolean forceRefreshAll;
        private OnDoneListener onDoneListener;
        private Context context;
        /**
         * Read in onPostExecute, so it passes on whatever list doInBackground loaded.
         */
        private ArrayList<Product> scheduledProducts;

        public ScrapperTask(Context context, boolean forceRefreshAll, OnDoneListener onDoneListener) {
            this.forceRefreshAll = forceRefreshAll;
            this.context = context;
            this.onDoneListener = onDoneListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DbHelper dbHelper = new DbHelper(context);
            // either refresh all the products or just the one with the active notification.
            if (forceRefreshAll) {
                scheduledProducts = dbHelper.getAllProducts();
            } else {
                scheduledProducts = dbHelper.getAllScheduledProducts();
            }
            for (int i = 0; i < scheduledProducts.size(); i++) {
                try {
                    // Example: last update at 1,000,000 ms and now 1,004,000 ms gives 4,000, which
                    // is not over 5,000, so the product is left alone.
                    Product localProduct = scheduledProducts.get(i);
                    // skip products that were updated within the last 5 seconds.
                    if (System.currentTimeMillis() - localProduct.getLastUpdateTime() > 5000) {
                        Log.i("mytag", "ScrapperService checking product: " + scheduledProducts.get(i).getName());
                        // just connect to the url and retrieve the page of the product.
                        Document doc = Jsoup.connect(scheduledProducts.get(i).getLink()).ignoreContentType(true)
                                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/86.0.4240.75 Safari/537.36")
                                .get();
                        AmazonScrapper amazonScrapper = new AmazonScrapper();
                        Product productFromAmazon = amazonScrapper.processAmazonResponse(context, doc, localProduct.getLink());
                        // keep the id, target price and both notification settings of the stored product.
                        productFromAmazon.setProductID(localProduct.getProductID());
                        productFromAmazon.setTargetPrice(localProduct.getTargetPrice());
                        productFromAmazon.setNotificationEnabled(localProduct.isNotificationEnabled());
                        productFromAmazon.setWareHouseProductNotification(localProduct.isWareHouseProductNotification());
                        // A page without a price or name skips only this product.
                        if (productFromAmazon.getPrice().isEmpty() || productFromAmazon.getName().isEmpty()) {
                            continue;
                        }
                        // update the product in the database, either changing the price or the last update time.
                        Log.i("mytag", "updating product with id: " + productFromAmazon.getProductID());
                        if (dbHelper.updateProduct(productFromAmazon) > 0) {
                            Log.i("mytag", "product updated successfully in db");
                        } else {
                            Log.i("mytag", "product not updated successfully in db");
                        }
                        // convert the target price and the actual price to double, parsed in the current locale.
                        double targetPrice = 0;
                        double currentPrice = 0;
                        // currencyToDouble gives 0 for a price it cannot parse, so a price of 0
                        // is not compared with the target below.
                        try {
                            targetPrice = Utils.currencyToDouble(context, productFromAmazon.getTargetPrice());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            currentPrice = Utils.currencyToDouble(context, productFromAmazon.getPrice());
                            // check warehouse price, if it is present and compare it with the standard price.
                            if (!TextUtils.isEmpty(productFromAmazon.getWare_house_price())) {
                                double warehouseProductPrice = Utils.currencyToDouble(context, productFromAmazon.getWare_house_price());
                                // inform the user when the warehouse price is bigger than the standard one.
                                if (warehouseProductPrice > currentPrice) {
                                    // doInBackground runs off the main thread, so the toast is
                                    // posted to the main looper.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "Warehouse prices are bigger than the standard one.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // only when the warehouse price is lower than the target notify the user.
                                } else if (warehouseProductPrice > 0 && warehouseProductPrice <= targetPrice) {
                                    if (localProduct.isWareHouseProductNotification()) {
                                        // The product id doubles as the notification id, so this
                                        // notification and the standard price one below replace
                                        // each other for the same product.
                                        TestJobService.displayNotification(context, productFromAmazon.getProductID(), productFromAmazon.getLink(), context.getString(R.string.target_price_reached), productFromAmazon.getName() + context.getString(R.string.target_price_message));
                                    }
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // check if the price is lower than the desired one.
                        if (currentPrice > 0 && currentPrice <= targetPrice) {
                            // if the notification is enabled, display it.
                            if (localProduct.isNotificationEnabled()) {
                                // Checked on its own, even when the warehouse branch above has
                                // already notified.
                                TestJobService.displayNotification(context, productFromAmazon.getProductID(), productFromAmazon.getLink(), context.getString(R.string.target_price_reached), productFromAmazon.getName() + context.getString(R.string.target_price_message));
                            }
                        }
                    }
                } catch (IOException e) {
                    // A failed fetch skips only this product, and the loop moves on to the next
                    // one.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground returns.
            onDoneListener.onDone(scheduledProducts);
        }
    }



    private static void displayNotification(Context context, int productID, String amazonLink, String contentTitle, String contentText) {

        // Placed first in the array, so it sits under ViewProductActivity in the back stack and
        // backing out of the product lands in MainActivity.
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // we add the product id to identify the product we opened and so we can refresh its status by fetching it using its id.
        Intent viewProductActivity = new Intent(context, ViewProductActivity.class);
        // a distinct action per product keeps the pending intents of different notifications apart.
        viewProductActivity.setAction("action_" + productID);
        viewProductActivity.putExtra("PRODUCT_ID", productID);
        viewProductActivity.putExtra("AMAZON_LINK", amazonLink);
        // Every product uses request code 0, so only the per-product action keeps these pending
        // intents apart.
        final PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{mainActivityIntent, viewProductActivity}, 0);


        // On Android 8.0 and later the notification is shown only if a channel with this id has
        // been created.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "AMAZON_TRACKING")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                // show the whole content text even if it is long.
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // the product ID is used as notification id, so a new notification replaces the previous one of the same product.
        notificationManager.notify(productID, builder.build());
    }

    /**
     * Called on the main thread with the product list the task loaded.
     */
    interface OnDoneListener {
        void onDone(ArrayList<Product> productArrayList);
    }


}
