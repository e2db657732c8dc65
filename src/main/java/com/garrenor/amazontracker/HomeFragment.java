/*
 * Shows the tracked products stored in the local database as a list, with totals of their current
 * and target prices and the hours of work those totals stand for. onResume calls loadProducts,
 * which refills the one shared productList from DbHelper, builds the adapter on the first call
 * only, switches between the list and the empty message, and cancels or schedules background jobs.
 * Edit, delete and refresh change productList in place, notify the adapter at that position and
 * call calculateTotalValues to recompute the summary from the same list. Swipe-to-refresh runs a
 * scraper task and then reloads from the database. Floating buttons open dialogs or activities
 * that add products by link or by browsing.
 */
package com.garrenor.amazontracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeFragment extends Fragment {
    /**
     * Summary views filled by calculateTotalValues; tvError is shown and the others hidden when
     * the list is empty.
     */
    private TextView tvCurrentValue, tvTargetValue, tvError, tvCurrentTime, tvTargetTime,tvAddProduct;
    private RecyclerView rvProducts;
    private ProductAdapter productAdapter;
    private NestedScrollView mainLayout;
    /**
     * The same list instance is handed to the adapter, so loadProducts clears and refills it
     * instead of assigning a new list, and the adapter keeps seeing the current data.
     */
    private ArrayList<Product> productList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DbHelper dbHelper;
    private FloatingActionMenu fabMenu;
    private com.github.clans.fab.FloatingActionButton fabBrowse, fabLink;
    private FloatingActionButton fab;
    private ImageView ivInfo;
    private boolean LOW_TO_HEIGH=true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created here as soon as a context exists; loadProducts also creates one if this is still
        // null when it runs.
        dbHelper = new DbHelper(getContext());
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true); // this sets options menus in current fragment

        tvCurrentTime = view.findViewById(R.id.tvCurrentTime);
        tvTargetTime = view.findViewById(R.id.tvTargetTime);
        tvCurrentValue = view.findViewById(R.id.tvCurrentValue);
        tvTargetValue = view.findViewById(R.id.tvTargetValue);
        tvError = view.findViewById(R.id.tvError);
        tvAddProduct = view.findViewById(R.id.tvAddProduct);
        mainLayout = view.findViewById(R.id.mainLayout);

        fabMenu = view.findViewById(R.id.fabMenu);
        fabBrowse = view.findViewById(R.id.fabBrowse);
        fabLink = view.findViewById(R.id.fabLink);
        fab = view.findViewById(R.id.fab);
        ivInfo = view.findViewById(R.id.ivInfo);


        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        rvProducts = view.findViewById(R.id.rvProducts);
        // The list sits inside mainLayout, a NestedScrollView, so its own nested scrolling is
        // turned off and the outer view does the scrolling.
        rvProducts.setNestedScrollingEnabled(false);
        rvProducts.setLayoutManager(new LinearLayoutManager(getContext()));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When the task reports done, the spinner is stopped and the list is reloaded from
                // the database; the products passed to onDone are not used here.
                new TestJobService.ScrapperTask(getContext(), true, new TestJobService.OnDoneListener() {
                    @Override
                    public void onDone(ArrayList<Product> products) {
                        swipeRefreshLayout.setRefreshing(false);
                        loadProducts();
                    }
                }).execute();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A detached fragment has no context, and the dialog builder needs one, so the
                // click is ignored.
                if (getContext() == null) return;

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setTitle(R.string.add_product_via_link);

                View view = View.inflate(getContext(), R.layout.dialog_input, null);

                builder.setView(view);

                EditText etLink = view.findViewById(R.id.etLink);

                builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = etLink.getText().toString();
                        // An empty field is skipped without a message; the dialog still closes, as
                        // an AlertDialog button does by default.
                        if (!url.isEmpty()) {
                            try {
                                // The URL constructor throws for text without a known protocol, so
                                // for example "amazon.de/dp/X" lands in the catch and shows the
                                // invalid URL toast.
                                URL url_obj = new URL(url);
                                String host = url_obj.getHost();
                                String preferred_country = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("amazon_country", "");
                                if (host.contains(preferred_country)) {
                                    Intent i = new Intent(getContext(), AddProductActivity.class);
                                    i.putExtra("AMAZON_LINK", url);
                                    startActivity(i);
                                } else {
                                    // The message is built from two resource strings with the
                                    // stored store value between them, so the user sees which
                                    // store is required.
                                    Toast.makeText(getContext(), getString(R.string.link_must_be_from) + preferred_country + getString(R.string.change_store_from_settings), Toast.LENGTH_LONG).show();
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            }
        });

        fabBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is closed with animation first, so it is not left open when the user
                // comes back from the browser.
                fabMenu.close(true);
                Intent i = new Intent(getContext(), AmazonBrowserActivity.class);
                startActivity(i);
            }
        });

        fabLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.close(true);
                if (getContext() == null) return;

                // Uses the same input layout as the fab dialog, but the link check is done by
                // Utils.isLinkValid instead of the host test.
                showAddAmazonProductDialog();

            }
        });

        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                View dialogView = View.inflate(getContext(), R.layout.dialog_info, null);

                TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
                TextView tvOk = dialogView.findViewById(R.id.tvOk);
                // Four label and message pairs from resources are joined into HTML so
                // Html.fromHtml renders each label in bold in its own paragraph.
                tvInfo.setText(Html.fromHtml("<p><b>"+getString(R.string.current_value)+": </b> " + getString(R.string.current_value_message)+".</p><p><b>"+getString(R.string.current_time)+": </b> "+ getString(R.string.current_time_message) +".</p><p><b>"+getString(R.string.target_value)+": </b> "+ getString(R.string.target_message) +"</p><p><b>"+getString(R.string.target_time)+": </b> " + getString(R.string.target_time_message) + ".</p>"));

                dialogBuilder.setView(dialogView);
                AlertDialog alertDialog = dialogBuilder.create();
                // The layout's own Ok text view replaces dialog buttons, so it has to dismiss the
                // dialog itself; the dialog is created first so the listener can reach it.
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Shows a link input dialog and, when the text is non-empty and passes Utils.isLinkValid,
     * opens AddProductActivity with the link under the "AMAZON_LINK" extra.
     */
    private void showAddAmazonProductDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getString(R.string.add_product_via_link));

        View view = View.inflate(getContext(), R.layout.dialog_input, null);

        builder.setView(view);

        EditText etLink = view.findViewById(R.id.etLink);

        builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = etLink.getText().toString();
                // The && short-circuits, so Utils.isLinkValid is only called for non-empty text.
                if (!url.isEmpty() && Utils.isLinkValid(getContext(), url)) {
                    Intent i = new Intent(getContext(), AddProductActivity.class);
                    i.putExtra("AMAZON_LINK", url);
                    startActivity(i);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes written to the database while another
        // activity, such as the ones started from this screen, was in front.
        loadProducts();
    }

    /**
     * Rebuilds productList from DbHelper.getAllProducts, wires the adapter and its popup menu
     * handlers on the first call, then updates the empty state, job scheduling and totals.
     */
    private void loadProducts() {
        if (productList == null)
            productList = new ArrayList<>();
        else
            productList.clear();

        if (dbHelper == null)
            dbHelper = new DbHelper(getContext());

        // Everything is read again from the database; nothing from the previous contents of the
        // list is kept.
        productList.addAll(dbHelper.getAllProducts());
        // The adapter is built only once; later calls reuse it and notifyDataSetChanged, since it
        // already holds this list.
        if (productAdapter == null) {
            productAdapter = new ProductAdapter(productList, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            }, new ProductAdapter.PopupMenuClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem, int position) {
                    // Popup actions are told apart by menu item id; position is the adapter
                    // position of the row whose menu was opened.
                    int id = menuItem.getItemId();
                    if (id == R.id.action_edit) {
                        Product p = productList.get(position);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                        builder.setTitle(getString(R.string.change_target_price));

                        View view = View.inflate(getContext(), R.layout.dialog_edit_price, null);

                        builder.setView(view);

                        EditText etTargetPrice = view.findViewById(R.id.etTargetPrice);

                        // The field is prefilled with the target as a plain number; String.valueOf
                        // on a double keeps a decimal part, so a target worth 25 shows as "25.0".
                        etTargetPrice.setText(String.valueOf(Utils.currencyToDouble(getContext(), p.getTargetPrice())));

                        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String price_string = etTargetPrice.getText().toString();
                                // An empty field, or one that is not a number such as a lone ".",
                                // leaves the target price unchanged.
                                if (price_string.isEmpty()) return;

                                try {
                                    // The typed number is turned back into a currency string by
                                    // Utils.doubleToCurrency before it is stored on the product.
                                    p.setTargetPrice(Utils.doubleToCurrency(getContext(), Double.parseDouble(price_string)));
                                } catch (NumberFormatException e) {
                                    return;
                                }

                                // A result above zero means the database changed a row; only then
                                // are the list entry, the row and the totals updated.
                                long r = dbHelper.updateProduct(p);
                                if (r > 0) {
                                    productList.set(position, p);
                                    productAdapter.notifyItemChanged(position);
                                    calculateTotalValues();
                                } else
                                    Toast.makeText(getContext(), R.string.unable_to_update_products, Toast.LENGTH_SHORT).show();

                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), null);
                        builder.show();
                    } else if (id == R.id.action_delete) {
                        // The row is deleted by product id; removing the entry at the same
                        // position and calling notifyItemRemoved keeps the adapter's positions in
                        // step with the list.
                        long r = dbHelper.deleteProduct(productList.get(position).getProductID());
                        if (r > 0) {
                            productList.remove(position);
                            productAdapter.notifyItemRemoved(position);
                            calculateTotalValues();
                            // Once the last product is gone the screen shows the same empty state
                            // as loadProducts, and background jobs are cancelled because there is
                            // nothing left to track.
                            if (productList.size() == 0) {
                                // THERE IS NO PRODUCT TO SHOW
                                tvError.setVisibility(View.VISIBLE);
                                mainLayout.setVisibility(View.GONE);
                                tvAddProduct.setVisibility(View.GONE);
                                Utils.cancelAllJobs(getContext());
                            }
                        } else
                            Toast.makeText(getContext(), R.string.unable_to_delete_products, Toast.LENGTH_SHORT).show();
                    } else if (id == R.id.action_refresh) {
                        // Refresh
                        ProgressDialog progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setCancelable(false);
                        // The dialog cannot be cancelled, so the screen is blocked until onDone or
                        // onError dismisses it.
                        progressDialog.show();
                        // The product page is fetched again from the link stored on the entry at
                        // this position.
                        new AmazonScrapper().fetchProductDetail(getContext(), productList.get(position).getLink(), new AmazonScrapper.DoneListener() {
                            @Override
                            public void onDone(Product product) {
                                progressDialog.dismiss();

                                Product currentProduct = productList.get(position);
                                // The freshly fetched product has no database id, user target or
                                // user notification flags. They are copied from the current entry
                                // so the update hits the same row and keeps the user's settings.
                                product.setProductID(currentProduct.getProductID());
                                product.setTargetPrice(currentProduct.getTargetPrice());
                                product.setNotificationEnabled(currentProduct.isNotificationEnabled());
                                product.setWareHouseProductNotification(currentProduct.isWareHouseProductNotification());
                                long r = dbHelper.updateProduct(product);
                                if (r > 0) {
                                    productList.set(position, product);
                                    productAdapter.notifyItemChanged(position);
                                    calculateTotalValues();
                                } else
                                    Toast.makeText(getContext(), getString(R.string.unable_to_update_products), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(String errorMsg) {
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), getString(R.string.unable_to_fetch_product_details), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onWishListDone(List<Product> productList) {

                            }
                        });
                    } else if (id == R.id.action_wareHouse_notification) {
                        Product currentProduct = productList.get(position);

                        // The warehouse flag is edited in a separate dialog that saves the product
                        // itself and tells the adapter through updateItemAt.
                        showChangeNotificationDialog(currentProduct, position);

                    }
                    // Returning true marks each click as handled for every branch, including ids
                    // none of them match.
                    return true;
                }
            });
            rvProducts.setAdapter(productAdapter);
        } else productAdapter.notifyDataSetChanged();

        // An empty database hides the summary and the add hint and cancels jobs; otherwise the
        // views are shown, a job is scheduled and the totals are computed.
        if (productList.size() == 0) {
            // THERE IS NO PRODUCT TO SHOW
            tvError.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            tvAddProduct.setVisibility(View.GONE);
            Utils.cancelAllJobs(getContext());
        } else {
            // WE HAVE SOME PRODUCT TO SHOW
            tvError.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            tvAddProduct.setVisibility(View.VISIBLE);
            // Any exception from scheduling is only logged, so the totals below are still
            // computed.
            try {
                Log.i("mytag", "Scheduling job from home fragment");
                Utils.scheduleJob(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            calculateTotalValues();
        }

    }

    /**
     * Reads monthly revenue and hours per month from preferences, where they are stored as
     * strings, and divides them into an hourly factor. Each price divided by that factor gives
     * hours of work. For example, 2000 over 160 hours gives 12.5 per hour, so a product at 50
     * counts as 4 hours. Price and target sums are also shown as currency.
     */
    private void calculateTotalValues() {
        double hourly_factor;
        Context context = getContext();
        // The fragment may be detached when an async callback calls this, and every step below
        // needs a context.
        if (context == null) return;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        double monthly_income = Double.parseDouble(sharedPreferences.getString("monthly_revenue", "0"));
        int hours_in_month = Integer.parseInt(sharedPreferences.getString("hours_in_month", "0"));

        hourly_factor = monthly_income / hours_in_month;

        double total_target_time = 0;
        double total_current_time = 0;
        double total_current_value = 0;
        double total_target_value = 0;

        for (int i = 0; i < productList.size(); i++) {
            Product p = productList.get(i);
            // Hours of work needed to pay for the product
            total_current_time += (Utils.currencyToDouble(context, p.getPrice()) / hourly_factor);
            total_target_time += (Utils.currencyToDouble(context, p.getTargetPrice()) / hourly_factor);
            total_current_value += (Utils.currencyToDouble(context, p.getPrice()));
            total_target_value += (Utils.currencyToDouble(context, p.getTargetPrice()));
        }

        // The hour totals are turned into display text by Utils.convertHours, and the money totals
        // by Utils.doubleToCurrency.
        tvCurrentTime.setText(Utils.convertHours(total_current_time));
        tvTargetTime.setText(Utils.convertHours(total_target_time));
        tvCurrentValue.setText(Utils.doubleToCurrency(context, total_current_value));
        tvTargetValue.setText(Utils.doubleToCurrency(context, total_target_value));

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Only the filter item is handled here; every item, this one included, is also passed on
        // to the superclass.
        if (item.getItemId() == R.id.nav_filter) {

            // The popup is anchored to the toolbar view with the filter item's id, which is looked
            // up in the hosting activity.
            View v = getActivity().findViewById(R.id.nav_filter);
            PopupMenu popup = new PopupMenu(requireContext(), v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.filter_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    if (item.getItemId() == R.id.menu_lower_price) {


                        // Sorts ascending by parsed price; equal prices return 0, and
                        // Collections.sort is stable, so they keep their earlier relative order.
                        Collections.sort(productList, (x, y) -> {
                            if (Utils.currencyToDouble(getContext(), x.getPrice()) < Utils.currencyToDouble(getContext(), y.getPrice())) {
                                return -1;
                            }
                            if (Utils.currencyToDouble(getContext(), x.getPrice()) == Utils.currencyToDouble(getContext(), y.getPrice())) {
                                return 0;
                            }
                            return 1;
                        });

                        // Sorting only reorders the list, so the totals stay the same and only the
                        // adapter is notified.
                        productAdapter.notifyDataSetChanged();

                    } else if (item.getItemId() == R.id.menu_higher_price) {

                        // The mirror of the ascending sort: a higher price returns -1, so the most
                        // expensive product comes first.
                        Collections.sort(productList, (x, y) -> {
                            if (Utils.currencyToDouble(getContext(), x.getPrice()) > Utils.currencyToDouble(getContext(), y.getPrice())) {
                                return -1;
                            }

                            if (Utils.currencyToDouble(getContext(), x.getPrice()) == Utils.currencyToDouble(getContext(), y.getPrice())) {
                                return 0;
                            }
                            return 1;
                        });

                        productAdapter.notifyDataSetChanged();

                    } else if (item.getItemId() == R.id.menu_target_price) {

                        // Splits the products by whether the target is at or above the current
                        // price, which includes targets equal to the price, or below it. Each
                        // group is sorted on its own and then the two are joined.
                        List<Product> targetPriceGreaterThanPrice = new ArrayList<>();
                        List<Product> targetPriceLessThanPrice = new ArrayList<>();

                        for (Product product : productList) {
                            if (Utils.currencyToDouble(getContext(), product.getTargetPrice()) >= Utils.currencyToDouble(getContext(), product.getPrice())) {
                                targetPriceGreaterThanPrice.add(product);
                            } else {
                                targetPriceLessThanPrice.add(product);
                            }
                        }

                        // Only products whose price equals the target can give true here, so this
                        // sort moves those to the front of the group.
                        Collections.sort(targetPriceGreaterThanPrice,(x, y) -> {
                            double targetPriceX = Utils.currencyToDouble(getContext(), x.getTargetPrice());
                            double priceX = Utils.currencyToDouble(getContext(), x.getPrice());
                            double targetPriceY = Utils.currencyToDouble(getContext(), y.getTargetPrice());
                            double priceY = Utils.currencyToDouble(getContext(), y.getPrice());

                            // Products whose price has come down to their target go first. Both
                            // products are looked at, so the order is one that sort can keep.
                            return Boolean.compare(priceY>=targetPriceY, priceX>=targetPriceX);
                    });

                        // Collections.sort is stable, so this price sort keeps the earlier order
                        // only among equal prices. For example, A at price 30 with target 30 and B
                        // at price 30 with target 40 tie on price, so A stays before B.
                        Collections.sort(targetPriceGreaterThanPrice, (x,y)->{
                            if (Utils.currencyToDouble(getContext(), x.getPrice()) > Utils.currencyToDouble(getContext(), y.getPrice())) {
                                return -1;
                            }
                            if (Utils.currencyToDouble(getContext(), x.getPrice()) == Utils.currencyToDouble(getContext(), y.getPrice())) {
                                return 0;
                            }
                            return 1;
                        });
                        // The group whose target is below the price is sorted by price, highest
                        // first, in the same way.
                        Collections.sort(targetPriceLessThanPrice, (x,y)->{
                            if (Utils.currencyToDouble(getContext(), x.getPrice()) > Utils.currencyToDouble(getContext(), y.getPrice())) {
                                return -1;
                            }
                            if (Utils.currencyToDouble(getContext(), x.getPrice()) == Utils.currencyToDouble(getContext(), y.getPrice())) {
                                return 0;
                            }
                            return 1;
                        });

                        // Adding list again in product list

                        productList.clear();
                        // The list is cleared and the adapter told before refilling, then told
                        // again so the rows show the met-target group first and the rest after it.
                        productAdapter.notifyDataSetChanged();
                        productList.addAll(targetPriceGreaterThanPrice);
                        productList.addAll(targetPriceLessThanPrice);
                        productAdapter.notifyDataSetChanged();

                    }
                    return false;
                }
            });
            popup.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Inflates main_menu into the toolbar; its nav_filter item opens the sort popup in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.main_menu, menu);
    }


    /**
     * Shows enable and disable radio buttons for the product's warehouse notification flag,
     * prechecked from the current value. Ok saves the product to the database, refreshes the row
     * at pos and schedules the job again.
     */
    public void showChangeNotificationDialog(Product product, int pos) {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogTheme);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.warehouse_notification_layout, null);
        dialog.setView(view);
        TextView wareHouseNotificationTv = view.findViewById(R.id.wareHouseNotificationTv);
        RadioGroup notificationGroup = view.findViewById(R.id.language_group);
        RadioButton rb_enable = view.findViewById(R.id.rb_enable);
        RadioButton rb_disable = view.findViewById(R.id.rb_disable);


        // Checking a button here, before the listener below is set, does not fire that listener,
        // so the product is not changed by the preselection.
        if (product.isWareHouseProductNotification()) {
            rb_enable.setChecked(true);
        } else {
            rb_disable.setChecked(true);
        }

        // The listener writes straight to the product object. The flag on that object changes as
        // soon as a radio button is picked, before Ok or cancel; cancel puts the first value back.
        final boolean wasEnabled = product.isWareHouseProductNotification();
        notificationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_enable) {
                    product.setWareHouseProductNotification(true);
                } else if (i == R.id.rb_disable) {
                    product.setWareHouseProductNotification(false);
                }
            }
        });

        wareHouseNotificationTv.setText(getString(R.string.warehouse_notification));
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The product already carries the flag chosen in the radio group, so saving it as
                // it is stores the new setting; the row at pos is then redrawn through the
                // adapter.
                DbHelper dbHelper = new DbHelper(getContext());
                dbHelper.updateProduct(product);
                productAdapter.updateItemAt(product, pos);

                // Jobs are scheduled again after the change, so the background work sees the
                // updated flag from the database.
                Utils.scheduleJob(getContext());

                dialogInterface.dismiss();

            }
        });

        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                product.setWareHouseProductNotification(wasEnabled);
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }
}
