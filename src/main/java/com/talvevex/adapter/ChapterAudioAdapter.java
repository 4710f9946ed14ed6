/*
 * Lists one row per chapter audio item, showing its title. A tap hands the item's model to
 * ChapterAudioActivity's listener, which decides what happens next.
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
import com.talvevex.activity.ChapterAudioActivity;
import com.talvevex.model.ChapterAudioModel;

import java.util.ArrayList;

public class ChapterAudioAdapter extends RecyclerView.Adapter<ChapterAudioAdapter.ViewHolder> {

    ArrayList<ChapterAudioModel> audioList;
    Context context;
    ChapterAudioActivity.OnClickItemListener listener;

    public ChapterAudioAdapter(ArrayList<ChapterAudioModel> audioList, Context context, ChapterAudioActivity.OnClickItemListener listener) {
        this.audioList = audioList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chapter_audio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The model is captured at bind time, so the click reports the item this row showed when
        // it was last bound.
        final ChapterAudioModel model = audioList.get(position);
        holder.txtTitle.setText(model.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the caller's list at each call; after changing that list the caller
        // must notify the adapter.
        return audioList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
        }
    }
}
