/*
 * Builds one page view per tip on demand and removes it when the pager drops it. The page view
 * itself is the key the pager keeps for each position.
 */
package com.talvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.talvevex.R;
import com.talvevex.model.TipsModel;

import java.util.ArrayList;

/**
 * One page per tip, showing the tip's message.
 */
public class CustomPagerAdapter extends PagerAdapter {

    Context context;
    ArrayList<TipsModel> tipsModelArrayList;

    public CustomPagerAdapter(Context context, ArrayList<TipsModel> tipsModelArrayList) {
        this.context = context;
        this.tipsModelArrayList = tipsModelArrayList;
    }

    @Override
    public int getCount() {
        // The page count is the list size read at each call, so an empty list gives a pager with
        // no pages.
        return tipsModelArrayList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view as its key, so comparing identities is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tip, container, false);
        TextView txtTip = view.findViewById(R.id.txtTip);
        txtTip.setText(tipsModelArrayList.get(position).getMessage());
        // The page must be added here because inflate was told not to attach it; destroyItem later
        // removes this same view.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
