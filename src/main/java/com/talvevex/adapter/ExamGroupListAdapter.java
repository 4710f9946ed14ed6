/*
 * Binds the course, exam date and price for each exam. A tap starts ExamGroupDetailActivity from
 * the adapter's context with exam.toString() as the "exam" extra, so the detail screen depends on
 * that string form of ExamGroupModel.
 */
package com.talvevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvevex.R;
import com.talvevex.activity.ExamGroupDetailActivity;
import com.talvevex.model.ExamGroupModel;

import java.util.ArrayList;

/**
 * Starts empty; setData fills it. A tap opens the exam's detail screen with the exam as JSON.
 */
public class ExamGroupListAdapter extends RecyclerView.Adapter<ExamGroupListAdapter.ViewHolder> {

    Context context;
    /**
     * Starts as an empty list so getItemCount returns 0 before setData is called.
     */
    ArrayList<ExamGroupModel> examList = new ArrayList<>();

    public ExamGroupListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Swaps in the caller's list object rather than copying it; later edits to that list show up
     * only after another notify.
     */
    public void setData(ArrayList<ExamGroupModel> examList) {
        this.examList = examList;
        // A full refresh, since the new list may differ at every position.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_exam_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ExamGroupModel exam = examList.get(position);
        holder.txtCourse.setText(exam.getCourse());
        holder.txtDate.setText("Exam Date: " + exam.getExam_date());
        holder.txtPrice.setText("Price: \u00A3" + exam.getPrice());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exam is captured at bind time, so the extra describes the exam this row
                // showed.
                context.startActivity(new Intent(context, ExamGroupDetailActivity.class).putExtra("exam", exam.toString()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return examList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtCourse, txtDate, txtPrice;

        ViewHolder(View itemView) {
            super(itemView);
            txtCourse = itemView.findViewById(R.id.txtCourse);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtPrice = itemView.findViewById(R.id.txtPrice);
        }
    }
}
