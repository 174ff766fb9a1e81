/*
 * Shows a close button above a ViewPager2 of leaderboard pages linked to a TabLayout. With no
 * arguments the pager gets two pages labeled "Main" and "Ring"; with arguments it gets one page
 * whose tab label is the list entry at the "type" index. The view is inflated in onCreateView, and
 * the pager is wired in onViewCreated once the view exists. A click on the close button plays a
 * sound and calls doClose unless windowPopped is set.
 */
package com.quaviren.tonydumdum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.quaviren.constants.Constants;

import java.util.ArrayList;
import java.util.Arrays;

public class GoogleTabFragment extends BaseFragment implements View.OnClickListener {

    private Button btnClose;
    private FrameLayout layout;
    private String lastTag;

    private TabCollectionAdapter tabCollectionAdapter;
    ViewPager2 viewPager;
    /**
     * Tab labels by index; the two-page pager uses only the first two, and "type" must lie in 0..2
     * or labeling throws IndexOutOfBoundsException.
     */
    ArrayList<String> list = new ArrayList<>(Arrays.asList("Main", "Ring", "Hard"));

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        layout = (FrameLayout) inflater.inflate(R.layout.fragment_googleleader_tab, container, false);
        setFonts(layout);

        btnClose = layout.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int startIndex = 0;
        // Two pages by default; any arguments bundle switches to one page, with startIndex 0 when
        // "type" is missing.
        int numTabs = 2;
        Bundle inBundle = getArguments();
        if (inBundle != null) {
            startIndex = inBundle.getInt("type", 0);
            numTabs = 1;
        }

        tabCollectionAdapter = new TabCollectionAdapter(this, numTabs);
        viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(tabCollectionAdapter);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        if (numTabs == 2)
            new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(list.get(position))
        ).attach();
        else {
            // A single tab shows the title of the requested leaderboard
            final int si = startIndex;
            new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(list.get(si))
        ).attach();
        }
    }

    @Override
    public void onClick(final View v) {
        // While windowPopped is set, clicks are ignored and no sound plays.
        if (!windowPopped) {
            Constants.PLAY_SOUND_CLICK();

            if (v.getId() == R.id.btnClose) {
                doClose(v);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
