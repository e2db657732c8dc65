/*
 * Lets the user look up a product from a link, see its name, price, brand, rating and image, set a
 * target price and save it through DbHelper. A link passed in the launching intent is loaded at
 * start, and links containing "wl_share" are fetched as a wishlist whose items are then shown and
 * saved one by one. Each fetch goes through AmazonScrapper, which reports back through a
 * DoneListener that fills the views and keeps the result in currentProduct. Tapping add shows an
 * interstitial ad when one is loaded and saves only once it closes; otherwise it saves at once.
 */
package com.garrenor.amazontracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.List;

public class AddProductActivity extends AppCompatActivity {

    private SearchView searchView;
    private ImageView ivProductImage;
    private TextView tvBrand;
    private RatingBar rbRating;
    private TextView tvRatingCount;
    private TextView tvProductName;
    private TextView tvPrice;
    private TextView tv_ware_house_price;
    private TextInputLayout tilTargetPrice;
    private EditText etTargetPrice;
    private Button btnAddProduct;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private TextView tvError;
    private LinearLayout mainLayout;
    private Button btnRetry;
    /**
     * The product last fetched and shown; addProduct saves this one, and Retry reloads its link.
     */
    private Product currentProduct;
    private InterstitialAd mInterstitialAd;
    /**
     * True once a wishlist has been fetched; addProduct then steps through productList instead of
     * finishing after one save.
     */
    private boolean isWishlist=false;
    /**
     * Items of the fetched wishlist; only their links and the list size are used, and each item is
     * fetched again in full.
     */
    private List<Product> productList;
    /**
     * Position of the next wishlist item to load; it starts at 1 because item 0 is loaded as soon
     * as the list arrives.
     */
    private int index=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);

        // The ad is requested at once so it may be ready by the time the user taps add.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchView = findViewById(R.id.searchView);
        ivProductImage = findViewById(R.id.ivProductImage);
        tvBrand = findViewById(R.id.tvBrand);
        rbRating = findViewById(R.id.rbRating);
        tvRatingCount = findViewById(R.id.tvRatingCount);
        tvProductName = findViewById(R.id.tvProductName);
        tvPrice = findViewById(R.id.tvPrice);
        tv_ware_house_price = findViewById(R.id.tv_ware_house_price);
        tilTargetPrice = findViewById(R.id.tilTargetPrice);
        etTargetPrice = findViewById(R.id.etTargetPrice);
        btnAddProduct = findViewById(R.id.btnAddProduct);
        progressBar = findViewById(R.id.progressBar);
        errorLayout = findViewById(R.id.errorLayout);
        mainLayout = findViewById(R.id.mainLayout);
        tvError = findViewById(R.id.tvError);
        btnRetry = findViewById(R.id.btnRetry);

        // Link handed over by the launching screen; when it is absent, the screen waits for a
        // typed query.
        final String amazonLink = getIntent().getStringExtra("AMAZON_LINK");
        if (amazonLink != null) {
            // The query listener is attached only below, so this submit just fills the box, and
            // the fetch starts from the calls that follow.
            searchView.setQuery(amazonLink,true);
            // A link containing "wl_share" is treated as a shared wishlist rather than a single
            // product.
            if(amazonLink.contains("wl_share")){
                loadWishListProducts(amazonLink);
            }else{
                loadProductDetail(amazonLink);
            }
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A typed query is always fetched as a single product, even when it is a wishlist
                // link.
                loadProductDetail(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // Retry reloads the product shown, or the link the screen was opened with while none has
        // loaded.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadProductDetail(currentProduct != null ? currentProduct.getLink() : amazonLink);
            }
        });

        btnAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an ad ready, saving is deferred to onAdClosed so it runs after the ad;
                // without one, it runs at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    addProduct();
                }
            }
        });

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

                // A failed load is requested again at once so a later tap may find an ad ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {

                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdClicked() {

                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // A shown interstitial cannot be shown again, so a new one is requested for the
                // next add.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                // Code to be executed when the interstitial ad is closed.
                addProduct();
            }
        });
    }

    /**
     * Saves currentProduct with the entered target price, and does nothing while no product is
     * loaded. Both branches validate and save the same way and differ only in what follows a
     * successful save.
     */
    private void addProduct() {
        Product product;
        if(!isWishlist) {
            if ((product = currentProduct) != null) {
                // The warning does not stop the save; a product without a fetched price is still
                // stored.
                if (product.getPrice().trim().isEmpty()) {
                    Toast.makeText(AddProductActivity.this, getString(R.string.price_not_fetched), Toast.LENGTH_LONG).show();
                }

                // Formatting uses the currency of the locale Utils gives, so the stored text
                // follows that locale's symbol and decimals.
                NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Utils.getLocale(AddProductActivity.this));
                String targetPrice = etTargetPrice.getText().toString().trim();
                // An empty field is marked with an error and focused, and nothing is saved.
                if (targetPrice.isEmpty()) {
                    etTargetPrice.setError(getString(R.string.enter_target_price));
                    etTargetPrice.requestFocus();
                } else {
                    // The generic currency sign "¤" is replaced by "$" before the text is parsed.
                    if(targetPrice.contains("¤")){
                        targetPrice = targetPrice.replace("¤","$");
                    }

                    // The target is stored as text formatted in the app locale's currency. For
                    // example, "12.5" becomes "$12.50" for a US locale.
                    // A target that is not a number, such as a lone ".", is refused like an empty one.
                    try {
                        currentProduct.setTargetPrice(currencyFormat.format(Double.parseDouble(targetPrice)));
                    } catch (NumberFormatException e) {
                        etTargetPrice.setError(getString(R.string.enter_target_price));
                        return;
                    }

                    DbHelper dbHelper = new DbHelper(AddProductActivity.this);
                    // Only a returned id above zero counts as success; otherwise the screen stays
                    // as it is, with no message.
                    long id = dbHelper.addProduct(currentProduct);
                    if (id > 0) {
                        Toast.makeText(AddProductActivity.this, getString(R.string.product_update_successfully), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(AddProductActivity.this, MainActivity.class);
                        // CLEAR_TOP closes the screens above an existing MainActivity in the task,
                        // so the user lands back on it.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                }
            }
        }else{
            if ((product = currentProduct) != null) {
                if (product.getPrice().trim().isEmpty()) {
                    Toast.makeText(AddProductActivity.this, getString(R.string.price_not_fetched), Toast.LENGTH_LONG).show();
                }

                NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Utils.getLocale(AddProductActivity.this));
                String targetPrice = etTargetPrice.getText().toString().trim();
                if (targetPrice.isEmpty()) {
                    etTargetPrice.setError(getString(R.string.enter_target_price));
                    etTargetPrice.requestFocus();
                } else {
                    if(targetPrice.contains("¤")){
                        targetPrice = targetPrice.replace("¤","$");
                    }

                    // A target that is not a number, such as a lone ".", is refused like an empty one.
                    try {
                        currentProduct.setTargetPrice(currencyFormat.format(Double.parseDouble(targetPrice)));
                    } catch (NumberFormatException e) {
                        etTargetPrice.setError(getString(R.string.enter_target_price));
                        return;
                    }

                    DbHelper dbHelper = new DbHelper(AddProductActivity.this);
                    long id = dbHelper.addProduct(currentProduct);
                    if (id > 0) {
                        Toast.makeText(AddProductActivity.this, getString(R.string.product_update_successfully), Toast.LENGTH_SHORT).show();

                       // Move on to the next wishlist item, or back to the main screen after the last one
                       if(index==productList.size()){
                           Intent i = new Intent(AddProductActivity.this, MainActivity.class);
                           i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                           startActivity(i);
                           finish();
                       }else if(index<productList.size()){
                           // The next item is fetched again by its link, and its result replaces
                           // currentProduct through loadProductDetail's listener.
                           loadProductDetail(productList.get(index).getLink());
                           index++;
                       }
                    }
                }
            }
        }

    }

    /**
     * Shows a product already in hand, without a fetch: it becomes currentProduct and fills the
     * same views as a fetch result. A null product shows the error panel but leaves the main panel
     * and spinner as they were.
     */
    private void loadNewProductFromList(Product product) {

        if (product != null) {
            currentProduct = product;
            tvProductName.setText(product.getName());
            tvProductName.invalidate();

            // A blank price shows the failure text and offers Retry; a fetched price hides Retry.
            if (!product.getPrice().trim().isEmpty()) {
                tvPrice.setText(product.getPrice());
                btnRetry.setVisibility(View.GONE);
            } else {
                tvPrice.setText(getString(R.string.failed_to_get_price));
                btnRetry.setVisibility(View.VISIBLE);
            }

            tvBrand.setText(getString(R.string.brand)+": "+product.getBrand());
            tvRatingCount.setText(product.getRatingCount());
            rbRating.setRating((float) product.getRating());
            Picasso.get().load(product.getImage()).placeholder(R.drawable.placeholder_transparent).into(ivProductImage);

            mainLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);

        } else {
            errorLayout.setVisibility(View.VISIBLE);
            tvError.setText(getString(R.string.unable_to_fetch_product));
        }
    }

    /**
     * Fetches a wishlist link. AmazonScrapper may answer through onDone with a single product,
     * through onWishListDone with the list, or through onError.
     */
    private void loadWishListProducts(String link){
        Utils.hideKeyboard(this);
        showWait();
        new AmazonScrapper().fetchWishListProductDetail(this, link, new AmazonScrapper.DoneListener() {
            @Override
            public void onDone(Product product) {
                dismissWait();
                if (product != null) {
                    // A single product returned here is handled as a normal, non-wishlist product.
                    isWishlist=false;
                    currentProduct = product;
                    tvProductName.setText(product.getName());

                    if (!product.getPrice().trim().isEmpty()) {
                        tvPrice.setText(product.getPrice());
                        btnRetry.setVisibility(View.GONE);
                    } else {
                        tvPrice.setText(getString(R.string.failed_to_get_price));
                        btnRetry.setVisibility(View.VISIBLE);
                    }

                    tvBrand.setText(getString(R.string.brand)+": "+product.getBrand());
                    tvRatingCount.setText(product.getRatingCount());
                    rbRating.setRating((float) product.getRating());
                    Picasso.get().load(product.getImage()).placeholder(R.drawable.placeholder_transparent).into(ivProductImage);

                    mainLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);

                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    tvError.setText(getString(R.string.unable_to_fetch_product));
                }
            }

            @Override
            public void onWishListDone(List<Product> products) {
                    if (products.size() > 0) {
                        productList=products;
                        isWishlist=true;
                        Product product = products.get(0);
                        loadProductDetail(product.getLink());
                    } else {
                        // An empty list shows the error instead of the spinner.
                        dismissWait();
                        errorLayout.setVisibility(View.VISIBLE);
                        tvError.setText(getString(R.string.unable_to_fetch_product));
                    }
            }

            @Override
            public void onError(String error) {
                dismissWait();
                errorLayout.setVisibility(View.VISIBLE);
                tvError.setText(getString(R.string.unable_to_fetch_product)+": "+error);
            }
        });
    }

    /**
     * Hides both content panels while a fetch runs, so callers must show the main or error panel
     * again when the result arrives.
     */
    private void showWait() {
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * Only the spinner is hidden; the caller decides which panel comes back.
     */
    private void dismissWait() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fetches one product by link and shows it, replacing currentProduct. A null result or an
     * error shows the error panel instead, and an error also shows its message.
     */
    private void loadProductDetail(String link) {
        Utils.hideKeyboard(this);
        showWait();
        new AmazonScrapper().fetchProductDetail(this, link, new AmazonScrapper.DoneListener() {
            @Override
            public void onWishListDone(List<Product> products) {
                // A list delivered for a single-product fetch is only logged by its size and is
                // never shown.
                Log.d("size",""+products.size());
            }

            @Override
            public void onDone(Product product) {
                dismissWait();
                if (product != null) {

                    currentProduct = product;
                    tvProductName.setText(product.getName());

                    if (!product.getPrice().trim().isEmpty()) {
                        tvPrice.setText(product.getPrice());
                        btnRetry.setVisibility(View.GONE);
                    } else {
                        tvPrice.setText(getString(R.string.failed_to_get_price));
                        btnRetry.setVisibility(View.VISIBLE);
                    }

                    tvBrand.setText(getString(R.string.brand)+": "+product.getBrand());
                    tvRatingCount.setText(product.getRatingCount());
                    rbRating.setRating((float) product.getRating());
                    Picasso.get().load(product.getImage()).placeholder(R.drawable.placeholder_transparent).into(ivProductImage);

                    mainLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);

                } else {
                    // The main panel is still hidden from showWait, so only the error shows.
                    errorLayout.setVisibility(View.VISIBLE);
                    tvError.setText(getString(R.string.unable_to_fetch_product));
                }
            }

            @Override
            public void onError(String error) {
                dismissWait();
                errorLayout.setVisibility(View.VISIBLE);
                tvError.setText(getString(R.string.unable_to_fetch_product)+": "+error);
            }
        });
    }
}
