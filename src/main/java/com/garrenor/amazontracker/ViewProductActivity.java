/*
 * Shows one stored product, found by the id in the launching intent, and lets the user delete it,
 * open its link, switch its price notification on or off, or change its target price. Each change
 * is written through DbHelper and the screen is then rebuilt by loadProductDetail, which reads the
 * product back from the database. The click handlers all work on currentProduct, which only
 * loadProductDetail sets, so they depend on that load having found the product. Switching the
 * notification also calls Utils.scheduleJob, which schedules the background price check or cancels
 * all jobs when no product is scheduled.
 */
package com.garrenor.amazontracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

public class ViewProductActivity extends AppCompatActivity {

    private SearchView searchView;
    private ImageView ivProductImage;
    private RatingBar rbRating;
    private TextView tvProductName, tvPrice, tvTargetPrice, tvError, tvBrand, tvRatingCount;
    private ProgressBar progressBar;
    private LinearLayout errorLayout, mainLayout;
    private EditText etTargetPrice;
    private TextInputLayout tilTargetPrice;
    /**
     * Set only by loadProductDetail when the database returns a product; if a later load finds
     * nothing, it keeps its previous value.
     */
    private Product currentProduct;
    private ImageButton btnStopMonitor, btnDeleteProduct, btnUpdateProduct;
    private Button btnBuyProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_product);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        tvTargetPrice = findViewById(R.id.tvTargetPrice);
        tilTargetPrice = findViewById(R.id.tilTargetPrice);
        etTargetPrice = findViewById(R.id.etTargetPrice);
        btnStopMonitor = findViewById(R.id.btnStopMonitor);
        btnUpdateProduct = findViewById(R.id.btnUpdateProduct);
        btnDeleteProduct = findViewById(R.id.btnDeleteProduct);
        btnBuyProduct = findViewById(R.id.btnBuyProduct);

        progressBar = findViewById(R.id.progressBar);
        errorLayout = findViewById(R.id.errorLayout);
        mainLayout = findViewById(R.id.mainLayout);
        tvError = findViewById(R.id.tvError);

        // The notification from TestJobService puts this extra; 0 is the default when the extra is
        // absent.
        int productId = getIntent().getIntExtra("PRODUCT_ID", 0);

        if (productId == 0) {
            finish();
        }
        // Fills the views and currentProduct from the database before any button can be pressed.
        loadProductDetail(productId);
        btnDeleteProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // delete the product from the database.
                DbHelper dbHelper = new DbHelper(ViewProductActivity.this);
                // Uses the id of the product as last loaded, then closes the screen.
                dbHelper.deleteProduct(currentProduct.getProductID());
                finish();
            }
        });
        btnBuyProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the amazon link of the product to buy it.
                try {
                    // The stored link is opened by any app that handles ACTION_VIEW; a failure,
                    // such as no app being able to handle it, is only printed.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentProduct.getLink()));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnStopMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // we get the current status of notifications for the current product.
                // we invert it so that we disable notifications of this product when enabled and viceversa.
                currentProduct.setNotificationEnabled(!currentProduct.isNotificationEnabled());
                // we store the notification status inside the database.
                DbHelper dbHelper = new DbHelper(ViewProductActivity.this);
                // The flag must reach the database first, because scheduleJob reads the scheduled
                // products from the database when it decides whether to schedule or cancel; if a
                // job is already pending, it returns without that check.
                dbHelper.updateProduct(currentProduct);
                // if there is no other product with the active notification, the job will be cancelled.
                Utils.scheduleJob(ViewProductActivity.this);
                // the notification button icon is update based on a new load of the contents.
                loadProductDetail(currentProduct.getProductID());
            }
        });
        btnUpdateProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(ViewProductActivity.this);
                alert.setTitle(getString(R.string.change_target_price));

                // The dialog has its own EditText, which shadows the field of the same name and is
                // final so the button listener can read it.
                View dialogView = View.inflate(ViewProductActivity.this, R.layout.dialog_edit_price, null);
                alert.setView(dialogView);
                final EditText etTargetPrice = dialogView.findViewById(R.id.etTargetPrice);
                // Prefills the stored currency text as a plain number, parsed in the chosen
                // country's locale; for example "$12.50" with Locale.US becomes 12.5 and shows as
                // "12.5", and text that cannot be parsed shows as "0.0".
                etTargetPrice.setText(String.valueOf(Utils.currencyToDouble(ViewProductActivity.this, currentProduct.getTargetPrice())));
                alert.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newTargetPrice = etTargetPrice.getText().toString();
                        // An empty field closes the dialog with no change.
                        if (newTargetPrice.isEmpty()) {
                            return;
                        }
                        // Stored as currency text in the locale of the chosen country, e.g. 12.5
                        // becomes "$12.50" with Locale.US. This is the same form the job service
                        // parses.
                        // A value that is not a number, such as a lone ".", leaves the target unchanged.
                        try {
                            currentProduct.setTargetPrice(Utils.doubleToCurrency(ViewProductActivity.this, Double.parseDouble(newTargetPrice)));
                        } catch (NumberFormatException e) {
                            return;
                        }
                        DbHelper dbHelper = new DbHelper(ViewProductActivity.this);
                        // we store the new target price inside the database.
                        if (dbHelper.updateProduct(currentProduct) <= 0) {
                            Toast.makeText(ViewProductActivity.this, getString(R.string.unable_to_update_products), Toast.LENGTH_SHORT).show();
                        }
                        // the target price shown is reloaded from the database, as the monitor button does.
                        loadProductDetail(currentProduct.getProductID());
                    }
                });

                // A null listener just dismisses the dialog.
                alert.setNegativeButton(getString(R.string.cancel), null);
                alert.show();
            }
        });
    }

    private void loadProductDetail(final int productId) {
        // The progress bar is hidden at once because the product is read from the local database
        // on this thread.
        progressBar.setVisibility(View.GONE);
        DbHelper dbHelper = new DbHelper(this);
        Log.i("mytag", "product id: " + productId);
        Product product = dbHelper.getProduct(productId);
        // A null product means no row has this id, so the error layout is shown instead of the
        // details.
        if (product != null) {
            Log.i("mytag", "product found");
            currentProduct = product;
            tvProductName.setText(product.getName());
            tvPrice.setText(product.getPrice());
            tvTargetPrice.setText(product.getTargetPrice());
            // The brand value is shown after a localized label, such as "Brand: " followed by the
            // stored brand.
            tvBrand.setText(getString(R.string.brand) + ": " + product.getBrand());
            tvRatingCount.setText(product.getRatingCount());
            // RatingBar takes a float, so the stored rating is cast.
            rbRating.setRating((float)product.getRating());
            // Picasso loads the image in the background and shows the transparent placeholder
            // until it is ready.
            Picasso.get().load(product.getImage()).placeholder(R.drawable.placeholder_transparent).into(ivProductImage);
            mainLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            // The icon follows the flag just read back from the database, so after a toggle it
            // shows the new state.
            if (currentProduct.isNotificationEnabled()) {
                btnStopMonitor.setImageResource(R.drawable.ic_notifications_active_black_24dp);
            } else {
                btnStopMonitor.setImageResource(R.drawable.ic_notifications_off_black_24dp);
            }

        } else {
            Log.i("mytag", "product not found in db");
            errorLayout.setVisibility(View.VISIBLE);
            tvError.setText(getString(R.string.unable_to_fetch_product));

        }

    }
}
