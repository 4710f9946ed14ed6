/*
 * Chooses each row's status text from two flags of the model, tested in a fixed order. A tap
 * reports the row's current position together with the model found in the list at that position.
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
import com.talvevex.activity.ListeningTestActivity;
import com.talvevex.model.ListeningPartModel;

import java.util.List;

/**
 * Lists the listening tests. A row shows the test's name and whether it is to be bought, started
 * or already done; a tap goes to the listener with the row's position and model.
 */
public class ListeningPartAAdapter extends RecyclerView.Adapter<ListeningPartAAdapter.ViewHolder> {

    List<ListeningPartModel> listeningPartModelList;
    Context context;
    ListeningTestActivity.ItemClickListener itemClickListener;

    public ListeningPartAAdapter(List<ListeningPartModel> listeningPartModelList, Context context, ListeningTestActivity.ItemClickListener itemClickListener) {
        this.listeningPartModelList = listeningPartModelList;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_listening_part, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Bound fresh on every call, so a reused holder always shows the current model's name and
        // status.
        ListeningPartModel listeningPartModel = listeningPartModelList.get(position);
        holder.txtTestName.setText(listeningPartModel.getTest_name());
        // is_already_set() is read only for a paid test, as ListeningTestActivity does.
        if (!listeningPartModel.isPayment()) {
            // When isPayment is false the row offers a purchase at the model's price, so "5" gives
            // "£5 - tap to buy".
            holder.txtTestStatus.setText("£" + listeningPartModel.getPrice() + " - tap to buy");
        } else if (listeningPartModel.is_already_set()) {
            // The test is paid for and already done, so the row points to the results.
            holder.txtTestStatus.setText("Completed - tap to see your results");
        } else {
            // The test is paid for but not yet done.
            holder.txtTestStatus.setText("Tap to start the test");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is looked up again at tap time rather than captured at bind time, so
                // after the list changes the listener gets the item now at that row.
                itemClickListener.onItemClick(v, holder.getAdapterPosition(), listeningPartModelList.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is the caller's own object; changes to it need a notify before this count is
        // used.
        return listeningPartModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTestName, txtTestStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTestName = itemView.findViewById(R.id.txtTestName);
            txtTestStatus = itemView.findViewById(R.id.txtTestStatus);
        }
    }
}
