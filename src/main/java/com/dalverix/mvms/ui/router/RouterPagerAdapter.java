package com.dalverix.mvms.ui.router;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The router screen's tabs, one fragment a page; only the shown page is resumed, so a tab
 * reloads when it comes into view.
 */
public class RouterPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public RouterPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
