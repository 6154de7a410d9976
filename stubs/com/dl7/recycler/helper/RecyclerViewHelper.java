// Stand-in for dl7 recycler's RecyclerViewHelper (com.dl7.recycler.helper), written from the app's calls.
package com.dl7.recycler.helper;

import android.content.Context;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHelper {

    private RecyclerViewHelper() {
    }

    /** A vertical list, with dividers between rows when isDivided. */
    public static void initRecyclerViewV(Context context, RecyclerView view, boolean isDivided,
                                         RecyclerView.Adapter adapter) {
        view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        if (isDivided) {
            view.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
        view.setItemAnimator(new DefaultItemAnimator());
        view.setAdapter(adapter);
    }
}
