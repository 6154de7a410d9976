package com.dalverix.mvms.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal strip of pictures; GalleryAdapter sizes each item from this view's height.
 */
public class GalleryRecycleView extends RecyclerView {

    public GalleryRecycleView(Context context) {
        this(context, null);
    }

    public GalleryRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
}
