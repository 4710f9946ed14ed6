/*
 * Shows one row per chapter with the chapter's name and passes the tapped chapter's model to the
 * listener given by the caller. The adapter keeps the caller's list object itself, so after
 * changing that list the caller must notify the adapter.
 */
package com.talvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvevex.R;
import com.talvevex.activity.BookChapterListActivity;
import com.talvevex.model.BookChapterModel;

import java.util.ArrayList;

public class BookChapterListAdapter extends RecyclerView.Adapter<BookChapterListAdapter.ViewHolder> {

    ArrayList<BookChapterModel> chapterList;
    Context context;
    BookChapterListActivity.OnClickItemListener listener;

    public BookChapterListAdapter(ArrayList<BookChapterModel> chapterList, Context context, BookChapterListActivity.OnClickItemListener listener) {
        this.chapterList = chapterList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_book_chapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The model is captured for the click handler, so a tap reports the chapter bound here.
        // Rebinding the holder replaces the handler with one for the new chapter.
        final BookChapterModel model = chapterList.get(position);
        holder.txtChapterName.setText(model.getChapter_name());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shared list at each call, so it reflects the caller's changes once they have
        // notified the adapter.
        return chapterList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtChapterName;

        ViewHolder(View itemView) {
            super(itemView);
            txtChapterName = itemView.findViewById(R.id.txtChapterName);
        }
    }
}
