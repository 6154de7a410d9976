/*
 * Builds a ViewPager page for each of the five guide pictures, creating a new ImageView whenever a
 * page is instantiated and removing it when the pager destroys it. setLandscape stores the
 * orientation and notifies the pager, and because getItemPosition answers POSITION_NONE, every
 * page is then rebuilt with the matching scale type.
 */
package com.dalverix.mvms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dalverix.mvms.R;

/**
 * The guide pictures, one per page: cropped to fill the screen in portrait, shown whole in
 * landscape.
 */
public class GuidePagerAdapter extends PagerAdapter {

    private static final int[] PICTURES = {R.drawable.ic_guide_page1, R.drawable.ic_guide_page2, R.drawable.ic_guide_page3,
            R.drawable.ic_guide_page4, R.drawable.ic_guide_page5};

    private final Context context;
    /**
     * Read only while a page is built, so a change shows once the pages are rebuilt.
     */
    private boolean landscape;

    public GuidePagerAdapter(Context context, boolean landscape) {
        this.context = context;
        this.landscape = landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return PICTURES.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView picture = new ImageView(context);
        picture.setScaleType(landscape ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        // Positions run from 0 to 4, matching the array indices, because getCount returns the
        // array's length.
        picture.setImageResource(PICTURES[position]);
        container.addView(picture);
        return picture;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /** Pages are built again after a rotation, with the new scale. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
