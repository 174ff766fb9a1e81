/*
 * ViewPager2 adapter that builds one GoogleLeaderboardFragment per page and passes the label at
 * the same index in list as its "type" argument. The page count comes from the constructor, not
 * from list, so itemCount must not exceed 3 or createFragment throws IndexOutOfBoundsException.
 */
package com.quaviren.tonydumdum;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.Arrays;

class TabCollectionAdapter extends FragmentStateAdapter {
    /**
     * Position 0 maps to "Main", 1 to "Ring Leaders" and 2 to "Hard Leaders".
     */
    ArrayList<String> list = new ArrayList<>(Arrays.asList("Main", "Ring Leaders", "Hard Leaders"));
    private int itemCount;

    public TabCollectionAdapter(@NonNull Fragment fragmentActivity, int itemCount) {
        // Passing a Fragment ties the pages' lifecycle to that fragment and its child fragment
        // manager.
        super(fragmentActivity);
        this.itemCount = itemCount;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // A new instance per call; FragmentStateAdapter decides when pages are created and saved.
        Fragment fragment = new GoogleLeaderboardFragment();
        Bundle args = new Bundle();
        args.putString("type", list.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }
}
