/*
 * Shows the player's best results as a swipeable pager with one page per BestStat record, loaded
 * from DBHelper.getMyBest() when the view is created. The inner adapter reads the fragment's
 * _bestStats list directly, so the page count and the page contents always come from the same
 * list. The Next button steps through the pages and wraps back to the first one after the last.
 * The Close button clears the host activity's popped-window flag and pops the back stack.
 */
package com.quaviren.tonydumdum;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviren.constants.Constants;
import com.quaviren.entities.BestStat;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.utility.CommonUtility;

import java.util.List;
import java.util.Locale;

public class MyBestFragment extends BaseFragment implements View.OnClickListener {

    CustomPagerAdapter mCustomPagerAdapter;
    ViewPager mViewPager;
    /**
     * Loaded once in onCreateView and read by the adapter, which indexes it by pager position.
     */
    List<BestStat> _bestStats;
    /**
     * Snapshot of the list size that doNext uses to detect the last page.
     */
    private int kNumberOfPages;
    private View layout;
    private Button btnNext;
    private Button btnClose;

    public MyBestFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_my_best, container, false);


        btnClose = (Button) layout.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);


        _bestStats = DBHelper.getMyBest();
        btnNext = (Button) layout.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        kNumberOfPages = _bestStats.size();

        mViewPager = layout.findViewById(R.id.pager);

        // The adapter is created after _bestStats is loaded because getCount reads the list as
        // soon as setAdapter attaches it.
        mCustomPagerAdapter = new CustomPagerAdapter(this.getActivity());
        mViewPager.setAdapter(mCustomPagerAdapter);

        setFonts(layout);

        return layout;

    }

    @Override
    public void onClick(View v) {
        Constants.PLAY_SOUND_CLICK();
        switch (v.getId()) {
            case R.id.btnClose: {
                doClose(v);
                break;
            }

            case R.id.btnNext:
                doNext(v);
                break;
        }
    }

    public void doNext(View view) {
        // With 3 stats, pages 0 and 1 move forward, and on page 2 the test 2 < 2 fails, so the
        // pager wraps to 0; with no stats the test 0 < -1 fails and it just sets item 0.
        if (mViewPager.getCurrentItem() < kNumberOfPages - 1) {
            MoveNext(view);
        } else {
            mViewPager.setCurrentItem(0);

        }
    }

    public void MoveNext(View view) {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    @Override
    public void doClose(View view) {
        try {
            // The cast assumes the host is a BaseActivity; the flag is cleared before the pop.
            Constants.PLAY_SOUND_CLICK();
            ((BaseActivity) getActivity()).setWindowPopped(false);
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (IllegalStateException ignore) {
            // popping the back stack after the state was saved throws; ignore it
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the drawables held by the root layout before the view is torn down.
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Do nothing
    }

    /**
     * A non-static inner class, so it can read _bestStats and call the fragment's setFonts and
     * getActivity.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;


        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return _bestStats.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated item view itself as the page key, so identity
            // is the match; the cast expects pager_item's root to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            BestStat bestStat = _bestStats.get(position);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            // The stored photo bytes are converted to a bitmap for each page as it is
            // instantiated.
            imageView.setImageBitmap(DBHelper.bytes2bitmap(bestStat.getFoto()));

            TextView lblscore = itemView.findViewById(R.id.lblscore);
            TextView lblbutterfly = itemView.findViewById(R.id.lblbutterfly);
            TextView lblbest = itemView.findViewById(R.id.lblbest);

            ImageView bestButtefly = itemView.findViewById(R.id.bestButtefly);
            bestButtefly.setImageResource(CommonUtility.getAnimalBestImage());
            lblbutterfly.setText(String.valueOf(bestStat.getButterfly()));
            lblscore.setText(String.valueOf(bestStat.getScore()));
            String temp = getActivity().getString(R.string.mybest);
            // Position 0 is labelled 1; Locale.US keeps the digits ASCII whatever the device
            // locale.
            lblbest.setText(String.format(Locale.US,temp,position+1));

            setFonts(itemView);
            container.addView(itemView);


            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view object that instantiateItem added and returned.
            container.removeView((LinearLayout) object);

        }
    }
}
