/*
 * Downloads Amazon pages with Volley and scrapes them with Jsoup into Product objects. Each fetch
 * method queues a single GET on the shared queue from App.getVolley, parses the HTML in the
 * success callback and hands the result to a DoneListener. A product page goes through
 * processAmazonResponse to onDone, a wish list page goes through processAmazonListResponse to
 * onWishListDone, and network failures go to onError. The process methods take an already parsed
 * Document, so they can also be used without a network call.
 */
package com.garrenor.amazontracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AmazonScrapper {

    /**
     * Volley delivers both callbacks on the main thread, so parsing the whole page with Jsoup runs
     * there too. Only the error's message reaches the listener, and that message may be null.
     */
    public void fetchWishListProductDetail(final Context context, final String amazonLink, final DoneListener doneListener) {
        StringRequest request = new StringRequest(amazonLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Document doc = Jsoup.parse(response);
                List<Product> products = processAmazonListResponse(context, doc, amazonLink);
                doneListener.onWishListDone(products);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                doneListener.onError(error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Every request sends this desktop browser User-Agent string in place of Volley's
                // default one.
                headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/86.0.4240.75 Safari/537.36");
                return headers;
            }
        };

        // Caching is off, and the policy allows one attempt with a 10000 ms timeout and no
        // retries, so a slow page goes straight to onErrorResponse.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        App.getVolley(context).add(request);
    }

    /**
     * Uses the same request setup as the wish list fetch, but reads the page as a single product
     * and passes it to onDone.
     */
    public void fetchProductDetail(final Context context, final String amazonLink, final DoneListener doneListener) {
        StringRequest request = new StringRequest(amazonLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Document doc = Jsoup.parse(response);
                Product product = processAmazonResponse(context, doc, amazonLink);
                doneListener.onDone(product);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                doneListener.onError(error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/86.0.4240.75 Safari/537.36");
                return headers;
            }
        };

        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        App.getVolley(context).add(request);
    }

    /**
     * Each field whose element is missing keeps its default instead of failing. Price, title,
     * seller and reviews default to an empty string, and rating defaults to 0.0.
     */
    public Product processAmazonResponse(Context context, Document doc, String amazonLink) {
        Element temp;
        // The price comes from the first element id found, in this order: price_inside_buybox,
        // priceblock_ourprice, newBuyBoxPrice, usedBuySection, price, buyNewSection. The element
        // text is stored as is and is not parsed into a number.
        String price = "";
        temp = doc.getElementById("price_inside_buybox");
        if (temp != null) {
            price = temp.text();
        } else {
            Log.i("mytag", "price_inside_buybox not found");
            temp = doc.getElementById("priceblock_ourprice");
            if (temp != null) {
                price = temp.text();
            } else {
                Log.i("mytag", "priceblock_ourprice not found");

                temp = doc.getElementById("newBuyBoxPrice");
                if (temp != null) {
                    price = temp.text();
                } else {
                    temp = doc.getElementById("usedBuySection");
                    if (temp != null) {
                        // Drops the label, so "Buy used: 12,99" keeps only "12,99".
                        price = temp.text().replace("Buy used: ", "");
                    } else {
                        temp = doc.getElementById("price");
                        if (temp != null) {
                            price = temp.text();
                        } else {
                            temp = doc.getElementById("buyNewSection");
                            if (temp != null) {
                                price = temp.text();
                            }
                        }
                    }
                }
            }
        }

        temp = doc.getElementById("title");
        String title = "";
        if (temp != null) {
            title = temp.text();
        }


        // Jsoup returns an empty string when the selector matches nothing, so no null check is
        // needed.
        String warehouse = doc.select("#olp_feature_div > div.a-section.a-spacing-small.a-spacing-top-small > span > a > span.a-size-base.a-color-price").text();
        Log.d("warehouse", "" + warehouse);


        temp = doc.getElementById("bylineInfo");
        String seller = "";
        if (temp != null) {
            // Turns "Visit the Acme Store" into "Acme". Other wording only loses those exact
            // substrings and is trimmed.
            seller = temp.text().replace("Visit the ", "").replace("Store", "").trim();
        }

        temp = doc.getElementById("acrPopover");
        double rating = 0.0;
        if (temp != null) {
            // Takes the first run of digits, dots and commas and parses it with the app's locale.
            // For example, "4,5 out of 5 stars" gives 4.5 under a locale that uses a comma as the
            // decimal separator. Any parse failure is caught and leaves the rating at 0.0.
            String s = temp.attr("title").trim();
            try {
                Matcher m = Pattern.compile("[0-9.,]+").matcher(s);
                if (m.find()) {
                    s = m.group();
                    Log.i("mytag", "rating: " + s);
                    NumberFormat format = NumberFormat.getInstance(Utils.getLocale(context));
                    rating = format.parse(s).doubleValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        temp = doc.getElementById("acrCustomerReviewText");
        String reviews = "";
        if (temp != null) {
            reviews = temp.text().trim();
        }

        String imageUrl = "dummy";
        // Prefers data-old-hires on the main image. If that attribute is absent the URL is empty,
        // and it becomes "dummy" below.
        Elements tempArray = doc.select("#imgTagWrapperId img");
        if (tempArray.size() > 0) {
            imageUrl = tempArray.get(0).attr("data-old-hires");
        } else {
            tempArray = doc.select("#img-canvas img");
            if (tempArray.size() > 0) {
                temp = tempArray.get(0);
                String s = temp.attr("data-a-dynamic-image");
                if (!s.isEmpty()) {
                    Log.i("mytag", s);
                    Matcher m = Pattern.compile("https[^\"]+").matcher(s);
                    if (m.find()) {
                        s = m.group();
                    }
                    imageUrl = s;
                }
            }
        }
        // Both lookups can yield an empty string, so an empty result is replaced with "dummy"
        // here.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "dummy";
        }
        // Every scraped product gets the same fixed 0, "0.0" and boolean arguments; only the
        // scraped fields and the current time in milliseconds vary.
        return new Product(0, title, amazonLink, imageUrl, seller, price, warehouse, "0.0",
                rating, reviews, System.currentTimeMillis(), true, false);
    }

    /**
     * Fills in only the link and image of each product, and leaves the other text fields empty.
     */
    public List<Product> processAmazonListResponse(Context context, Document doc, String amazonLink) {
        List<Product> products = new ArrayList<>();
        // The item count comes from the value of the element with id viewItemCount; a page
        // without it, or with an empty value, gives an empty list. A value that is not an integer
        // throws NumberFormatException.
        Element itemCount = doc.getElementById("viewItemCount");
        String viewItemCount = itemCount == null ? null : itemCount.val();
        if (!TextUtils.isEmpty(viewItemCount)) {
            int count = Integer.parseInt(viewItemCount);
            for (int i = 0; i < count; i++) {
                String host = "";
                try {
                    URL aURL = new URL(amazonLink);
                    host = aURL.getHost();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Items are read by position starting at the second li child, so i = 0 selects
                // li:nth-child(2). If that child does not exist, the selection is empty and the
                // attr calls return empty strings.
                Elements tempArray = doc.select("#g-items > li:nth-child(" + (i + 2) + ")");
                String productUrl = tempArray.select(".a-link-normal").attr("href");
                productUrl = "https://" + host + productUrl;

                String imageUrl = tempArray.select(".a-link-normal").select("img").attr("src");

                products.add(new Product(0, "",
                        productUrl, imageUrl, "", "", "",
                        "0.0", 0.0, "", System.currentTimeMillis(), true, false));
            }
            Log.d("data", "" + products);
        }

        return products;
    }

    /**
     * A product fetch reports through onDone and a wish list fetch through onWishListDone. Both
     * report network failures through onError.
     */
    public interface DoneListener {
        void onDone(Product products);

        void onError(String error);

        void onWishListDone(List<Product> products);
    }
}
