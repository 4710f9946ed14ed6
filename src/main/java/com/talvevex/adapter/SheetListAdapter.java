/*
 * Binds one row per seat of a course, showing either the holder's name or the shared empty-slot
 * text. A tap hands the view, the current position and the seat to CourseSheetActivity's listener.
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
import com.talvevex.activity.CourseSheetActivity;
import com.talvevex.model.CourseListModel;

import java.util.ArrayList;

/**
 * Seats of one course: a booked seat shows its holder's name, a free one CourseSheetActivity.EMPTY_SLOT.
 */
public class SheetListAdapter extends RecyclerView.Adapter<SheetListAdapter.ViewHolder> {

    ArrayList<CourseListModel.Result.Sheet> sheetList;
    Context context;
    CourseSheetActivity.OnClickItemListener listener;

    public SheetListAdapter(ArrayList<CourseListModel.Result.Sheet> sheetList, Context context, CourseSheetActivity.OnClickItemListener listener) {
        this.sheetList = sheetList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sheet, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CourseListModel.Result.Sheet sheet = sheetList.get(position);
        // getName must not be null here, because isEmpty is called on it directly. Only an empty
        // string selects EMPTY_SLOT, so a name of spaces shows as blank text.
        holder.txtSheet.setText(sheet.getName().isEmpty() ? CourseSheetActivity.EMPTY_SLOT : sheet.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seat is captured at bind time while the position is read at tap time, so the
                // two can disagree once the list has changed.
                listener.onItemClick(v, holder.getAdapterPosition(), sheet);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the list given to the constructor at each call.
        return sheetList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtSheet;

        ViewHolder(View itemView) {
            super(itemView);
            txtSheet = itemView.findViewById(R.id.txtSheet);
        }
    }
}
