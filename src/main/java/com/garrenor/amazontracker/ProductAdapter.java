/*
 * Binds the shared product list to RecyclerView rows and routes the row gestures. A row tap starts
 * ViewProductActivity with the product's id and then tells the click listener, while the row's
 * menu icon builds a popup on each tap and hands the chosen item, with the row's current position,
 * to the PopupMenuClickListener. The adapter keeps the list reference it was given, so its owner
 * and the adapter see the same contents, and changes made elsewhere only show after a notify call.
 */
package com.garrenor.amazontracker;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the product list. A tap on a row opens the product in ViewProductActivity; the row's
 * menu control opens a popup whose choices go to the PopupMenuClickListener with the row's
 * position.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    /**
     * The caller's own list, not a copy; updateItemAt writes into it, so the owner's list changes
     * as well.
     */
    private final ArrayList<Product> products;
    private final AdapterView.OnItemClickListener onItemClickListener;
    private final PopupMenuClickListener popupMenuClickListener;

    public ProductAdapter(ArrayList<Product> products, AdapterView.OnItemClickListener onItemClickListener,
                          PopupMenuClickListener popupMenuClickListener) {
        this.products = products;
        this.onItemClickListener = onItemClickListener;
        this.popupMenuClickListener = popupMenuClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The image load is asynchronous; the transparent placeholder covers a recycled row so the
        // previous product's picture does not stay visible while the new one loads.
        Product product = products.get(position);
        holder.tvProductName.setText(product.getName());
        holder.tvPrice.setText(product.getPrice());
        holder.tvTargetPrice.setText(product.getTargetPrice());
        Picasso.get().load(product.getImage()).placeholder(R.drawable.placeholder_transparent).into(holder.ivProductImage);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Puts the product at the given position and redraws that row.
     */
    public void updateItemAt(Product product, int position) {
        // Replaces the entry in place, without any insert or remove, so positions of the other
        // rows stay valid; notifyItemChanged then rebinds only this row.
        products.set(position, product);
        notifyItemChanged(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivProductImage;
        private final TextView tvProductName, tvPrice, tvTargetPrice;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivProductImage = itemView.findViewById(R.id.ivProductImage);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvTargetPrice = itemView.findViewById(R.id.tvTargetPrice);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than kept from binding, because
                    // rows shift when products are deleted or reordered.
                    int position = getAdapterPosition();
                    Intent i = new Intent(v.getContext(), ViewProductActivity.class);
                    i.putExtra("PRODUCT_ID", products.get(position).getProductID());
                    v.getContext().startActivity(i);
                    // Runs after the activity start, so the listener is told of a tap whose screen
                    // is already on its way; the parent view is passed as null.
                    onItemClickListener.onItemClick(null, v, position, getItemId());
                }
            });
            itemView.findViewById(R.id.ivMenu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(v.getContext(), v);
                    // The popup and its menu are built anew on every tap of the icon.
                    popup.getMenuInflater().inflate(R.menu.product_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The position is read when the item is chosen, so a row that moved
                            // while the popup was open still reports where it is now. The
                            // listener's result is the popup's handled flag.
                            return popupMenuClickListener.onMenuItemClick(item, getAdapterPosition());
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    /**
     * Lets the list's owner act on a menu choice knowing which row it came from.
     */
    public interface PopupMenuClickListener {
        boolean onMenuItemClick(MenuItem menuItem, int position);
    }
}
