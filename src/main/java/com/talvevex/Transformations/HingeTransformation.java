package com.talvevex.Transformations;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class HingeTransformation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // Cancels the pager's own horizontal offset so every page stays in place and only rotation
        // and alpha move it.
        view.setTranslationX(-position * view.getWidth());
        // Top-left pivot makes the rotation hinge around the page's upper-left corner.
        view.setPivotX(0f);
        view.setPivotY(0f);
        if (position < -1.0f) { // Page is not visible
            view.setAlpha(0.0f);
        } else if (position <= 0.0f) { // Rotate-Out the left page.
            // At position -0.5 the page is rotated 45 degrees and at alpha 0.5; at -1 it reaches
            // 90 degrees and fully transparent.
            view.setRotation(Math.abs(position) * 90.0f);
            view.setAlpha(1.0f - Math.abs(position));
        } else if (position <= 1.0f) {
            // Pages coming in from the right are shown flat and opaque, clearing any rotation left
            // from an earlier swipe.
            view.setRotation(0.0f); // Reset rotation
            view.setAlpha(1.0f); // Restore Alpha
        } else { // This page is way off-screen to the right.
            view.setAlpha(0f);
        }

    }
}
