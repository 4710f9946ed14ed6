/*
 * Binds each book's title, price label and cover image, and forwards a tapped book's model to the
 * caller's listener. Glide loads the cover and shows the placeholder drawable until the image
 * arrives.
 */
package com.talvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvevex.R;
import com.talvevex.activity.BookListScreen;
import com.talvevex.model.BookListModel;

import java.util.ArrayList;

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.ViewHolder> {

    ArrayList<BookListModel> bookList;
    Context context;
    BookListScreen.OnClickItemListener listener;

    public BookListAdapter(ArrayList<BookListModel> bookList, Context context, BookListScreen.OnClickItemListener listener) {
        this.bookList = bookList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_book, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BookListModel model = bookList.get(position);
        holder.txtTitle.setText(model.getTitle());
        // Order matters: when isPayment is true the row shows "Paid" whatever the price. Otherwise
        // an absent, empty or "0" price shows "Free", and any other string follows a pound sign,
        // so "4.99" gives "£4.99".
        if (model.isPayment()) {
            holder.txtPrice.setText("Paid");
        } else if (model.getPrice() == null || model.getPrice().isEmpty() || model.getPrice().equals("0")) {
            holder.txtPrice.setText("Free");
        } else {
            holder.txtPrice.setText("\u00a3" + model.getPrice());
        }
        // Loading into imgBook replaces any earlier Glide request on that image view, so a reused
        // holder does not show the previous book's cover.
        Glide.with(context).load(model.getImage()).placeholder(R.drawable.placeholder).into(holder.imgBook);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgBook;
        TextView txtTitle, txtPrice;

        ViewHolder(View itemView) {
            super(itemView);
            imgBook = itemView.findViewById(R.id.imgBook);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtPrice = itemView.findViewById(R.id.txtPrice);
        }
    }
}
