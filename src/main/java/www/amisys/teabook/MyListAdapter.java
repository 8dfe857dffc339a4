/*
 * Shows a list of Product objects as rows whose - and + buttons edit the product in place. getView
 * binds a fresh or recycled row to the product at its position. Each button calls setQuantity,
 * which updates that Product and calls notifyDataSetChanged, so getView runs again and the row
 * shows the new numbers.
 */
package www.amisys.teabook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per product: its image, name, rate, quantity with - and + buttons, and the row total.
 * The buttons change CartQuantity, never below 0, and set Total to rate times quantity.
 */
public class MyListAdapter extends BaseAdapter {
    Context context;
    /**
     * Kept as passed in, not copied, so whoever holds these Product objects sees the edited
     * quantities.
     */
    ArrayList<Product> listProducts;

    public MyListAdapter(Context context, ArrayList<Product> listProducts) {
        this.context = context;
        this.listProducts = listProducts;
    }

    @Override
    public int getCount() {
        return listProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return listProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the product's ItemId rather than the position, so item click listeners get
        // the item id.
        return listProducts.get(position).ItemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row still holds the last product's texts and listeners, so every view below
        // is set again.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.listview_layout_product, parent, false);
        }
        // Final because both listeners capture it; they edit this Product, not whatever later
        // fills the position.
        final Product product = listProducts.get(position);
        ImageView image = (ImageView) row.findViewById(R.id.imgitem);
        image.setImageResource(R.drawable.tea);
        DownloadImageTask.showImage(image, product.Strpath);
        ((TextView) row.findViewById(R.id.txtname)).setText(product.ProductName);
        ((TextView) row.findViewById(R.id.txtrate)).setText("Rs." + product.ProductPrice);
        ((TextView) row.findViewById(R.id.txtqty)).setText("" + product.CartQuantity);
        ((TextView) row.findViewById(R.id.txttotal)).setText("" + product.Total);
        ((Button) row.findViewById(R.id.btnminus)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops at 0: a tap on - at 0 changes nothing and causes no redraw.
                if (product.CartQuantity > 0) {
                    setQuantity(product, product.CartQuantity - 1);
                }
            }
        });
        ((Button) row.findViewById(R.id.btnplus)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setQuantity(product, product.CartQuantity + 1);
            }
        });
        return row;
    }

    private void setQuantity(Product product, int quantity) {
        product.CartQuantity = quantity;
        // For example, price 120.0 and quantity 2 give a total of 240.0.
        product.Total = product.ProductPrice * quantity;
        notifyDataSetChanged();
    }
}
