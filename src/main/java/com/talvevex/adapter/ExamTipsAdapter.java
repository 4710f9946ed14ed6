/*
 * Binds each video's title and description and reports taps through one shared ItemClickListener.
 * The isPlay flag tells that listener whether the whole row or the play icon was tapped.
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

import com.talvevex.R;
import com.talvevex.model.ExamTipsModel;
import com.talvevex.utils.ItemClickListener;

import java.util.ArrayList;

/**
 * Rows of videos: a tap on the row hands the item on with isPlay false, a tap on the play
 * control with isPlay true.
 */
public class ExamTipsAdapter extends RecyclerView.Adapter<ExamTipsAdapter.ViewHolder> {

    ArrayList<ExamTipsModel> examTipsModelArrayList;
    Context context;
    ItemClickListener listener;

    public ExamTipsAdapter(ArrayList<ExamTipsModel> examTipsModelArrayList, Context context, ItemClickListener listener) {
        this.examTipsModelArrayList = examTipsModelArrayList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_exam_tips, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ExamTipsModel examTipsModel = examTipsModelArrayList.get(position);
        holder.txtTitle.setText(examTipsModel.getTitle());
        holder.txtDescription.setText(examTipsModel.getDescription());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it follows the row after moves. A tap on
                // imgPlay goes to that icon's own handler, because the clickable icon takes the
                // touch before the row sees it.
                listener.onItemClick(v, holder.getAdapterPosition(), false, examTipsModel);
            }
        });
        holder.imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same item and position as the row tap; only the isPlay flag differs, and the
                // listener must branch on it.
                listener.onItemClick(v, holder.getAdapterPosition(), true, examTipsModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the list passed to the constructor at each call.
        return examTipsModelArrayList.size();
    }

    /**
     * ViewHolder is an inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtDescription;
        ImageView imgPlay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            imgPlay = itemView.findViewById(R.id.imgPlay);
        }
    }
}
