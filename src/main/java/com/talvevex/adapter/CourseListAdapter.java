/*
 * Binds each course's name, date range, tutor and price as plain text. A tap reports the tapped
 * view, the row's current position and the course model to CourseListActivity's listener.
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
import com.talvevex.activity.CourseListActivity;
import com.talvevex.model.CourseListModel;

import java.util.ArrayList;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.ViewHolder> {

    ArrayList<CourseListModel.Result> courseList;
    Context context;
    CourseListActivity.OnClickItemListener listener;

    public CourseListAdapter(ArrayList<CourseListModel.Result> courseList, Context context, CourseListActivity.OnClickItemListener listener) {
        this.courseList = courseList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CourseListModel.Result course = courseList.get(position);
        holder.txtCourseName.setText(course.getCourse_name());
        // Dates are joined as given: start "01/03" and end "30/04" show "01/03 - 30/04". A null
        // date prints as "null".
        holder.txtDate.setText(course.getStart_date() + " - " + course.getEnd_date());
        holder.txtTutor.setText("Tutor: " + course.getTutor_name());
        // The price string is shown unformatted after the pound sign, so "120" shows "Price:
        // £120".
        holder.txtPrice.setText("Price: \u00A3" + course.getPrice());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from getAdapterPosition at tap time, so it follows the row
                // after inserts above it. The course object is the one captured at bind time.
                listener.onItemClick(v, holder.getAdapterPosition(), course);
            }
        });
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtCourseName, txtDate, txtTutor, txtPrice;

        ViewHolder(View itemView) {
            super(itemView);
            txtCourseName = itemView.findViewById(R.id.txtCourseName);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtTutor = itemView.findViewById(R.id.txtTutor);
            txtPrice = itemView.findViewById(R.id.txtPrice);
        }
    }
}
