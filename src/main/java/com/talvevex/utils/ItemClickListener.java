/*
 * Callback passing the clicked view, its position, a play flag and an ExamTipsModel.
 */
package com.talvevex.utils;

import android.view.View;

import com.talvevex.model.ExamTipsModel;

public interface  ItemClickListener {
    public void onItemClick(View view, int position, boolean isPlay, ExamTipsModel item);
}
