/*
 * Runs a paged tutorial in a ViewPager whose pages come from the parallel arrays resid and textid,
 * one index per page. Most pages show an image and a caption, and the closing page has a finish
 * button instead. Next moves forward one page at a time. On the last page, Next or the finish
 * button calls doPractice. On a first completion, when the comicStrip preference is still false,
 * doPractice logs an analytics event and, in LoginActivity, posts moveToNextView; it then pops the
 * fragment off the back stack. Close runs doClose, which in LoginActivity also stores the
 * preference, then detaches the adapter and pops the fragment.
 */
package com.quaviren.tonydumdum;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.managers.AnalyticsEventLogger;

public class HowToFragment extends BaseFragment implements View.OnClickListener{

    CustomPagerAdapter mCustomPagerAdapter;
    ViewPager mViewPager;
    private View layout;
    /**
     * The first doPractice call sets closingStarted to true. Later taps on Next or finish on the
     * last page then do nothing.
     */
    public boolean cancelledPressed= false, closingStarted = false;

    // 9999 marks the closing page
    int resid[] = new int[]{
            R.drawable.survivalguide_01,
            R.drawable.survivalguide_03,
            9999
    };

    /**
     * Captions are read with the same position as resid, and getCount uses resid.length. This
     * array needs at least as many entries, or instantiateItem throws
     * ArrayIndexOutOfBoundsException.
     */
    int textid[] = new int[] {
            R.string.how2,
            R.string.how3,
            R.string.how4
    };

    private Button btnClose,btnNext;
    /**
     * Copied from resid.length in onCreateView so that doNext can find the last page index, which
     * is kNumberOfPages - 1.
     */
    private int kNumberOfPages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_how_to, container, false);
        ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        btnClose = (Button) layout.findViewById(R.id.btnClose);
        btnNext = (Button) layout.findViewById(R.id.btnNext);

        btnClose.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        this.kNumberOfPages = resid.length;


        mViewPager = (ViewPager) layout.findViewById(R.id.pager);
        // The activity is the context, and the adapter gets its LayoutInflater from it.
        mCustomPagerAdapter = new CustomPagerAdapter(getActivity());
        mViewPager.setAdapter(mCustomPagerAdapter);
        this.setFonts(layout);
        layout.setLayoutParams(params);

        return layout;
    }



    @Override
    public void onClick(View v) {

        Constants.PLAY_SOUND_CLICK();
        // A click on any other view id only plays the click sound.
        switch(v.getId()) {

            case R.id.btnNext:
                doNext(v);
                break;
            case R.id.btnClose:
                doClose(v);
                break;
        }
    }

    /**
     * The preference is stored, and the next login view is scheduled, only when the tutorial was
     * never completed and the host is LoginActivity. The adapter teardown and back-stack pop run
     * in every case. Only IllegalStateException is caught; other exceptions propagate.
     */
    @Override
    public void doClose(View v) {
        try {
            if(!MyApplication.getInstance().checkPreference("com.quaviren.tonydumdum.comicStrip", false))
            {
                if (getActivity() instanceof LoginActivity) {
                    MyApplication.getInstance().savePreferenceBoolean("com.quaviren.tonydumdum.comicStrip",true);
                    if(getActivity() instanceof LoginActivity)
                    {
                        final LoginActivity actvity = (LoginActivity)getActivity();
                        actvity.setWindowPopped(false);
                        // Posting, even with a 1 ms delay, makes moveToNextView run after this
                        // click handler returns, so it runs after the popBackStack request below.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                actvity.moveToNextView();
                            }
                        }, 1);
                    }
                }
            }


            // The pages are removed and the adapter is detached before the pop, so no page views
            // remain attached to the pager when the fragment leaves.
            mViewPager.removeAllViewsInLayout();
            mViewPager.removeAllViews();
            mViewPager.setAdapter(null);

            mViewPager.invalidate();
            mViewPager.requestLayout();

            BaseActivity activity = (BaseActivity)getActivity();
            activity.setWindowPopped(false);
            getActivity().getSupportFragmentManager().popBackStack();
        }
        catch (IllegalStateException e)
        {
            // the fragment may already be detached; ignore
        }

    }

    /**
     * Unlike doClose, this method logs TUTORIAL_COMPLETED and does not write the comicStrip
     * preference. The back-stack pop runs whether or not the preference was set, but only once per
     * instance.
     */
    public void doPractice(View v) {

        if(!closingStarted) {
            closingStarted = true;
            if(!MyApplication.getInstance().checkPreference("com.quaviren.tonydumdum.comicStrip", false)) {

                AnalyticsEventLogger.getInstance().logAnalyticsEvent("TUTORIAL_COMPLETED", null);

                if (getActivity() instanceof LoginActivity) {
                    {
                        final LoginActivity actvity = (LoginActivity)getActivity();
                        actvity.setWindowPopped(false);
                        // A 0 ms delay still queues the Runnable behind the current message, so
                        // the pop below is requested first.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                actvity.moveToNextView();
                            }
                        }, 0);
                    }
                }
            }

                try {
                    BaseActivity activity = (BaseActivity)getActivity();
                    activity.setWindowPopped(false);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                catch (IllegalStateException e)
                {
                    // the fragment may already be detached; ignore
                }



        }
    }

    /**
     * Clears the window-popped flag. In LoginActivity it passes this fragment to displayDemo;
     * under any other host it only pops the back stack.
     */
    public void doPractice1(View v) {
        ((BaseActivity)getActivity()).setWindowPopped(false);
        if (getActivity() instanceof LoginActivity) {
            LoginActivity activity = (LoginActivity) getActivity();
            activity.displayDemo(this);
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * With the 3 pages in resid, items 0 and 1 advance the pager. Item 2 satisfies 2 >= 3 - 1, so
     * doPractice runs.
     */
    public void doNext(View v) {

        if( mViewPager.getCurrentItem() >= this.kNumberOfPages -1) {
            doPractice(v);
        } else {
            MoveNext(v);
        }
    }

    public void MoveNext(View v) {

        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    public void MovePrevious(View v) {

        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }

    /**
     * Inflates each page on demand from resid and textid. The page view itself serves as the key
     * object that the ViewPager passes back to isViewFromObject and destroyItem.
     */
    class CustomPagerAdapter extends PagerAdapter implements View.OnClickListener {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return resid.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast requires the root of both how_item and how_to_last to be a LinearLayout;
            // otherwise it throws ClassCastException.
            return view == ((LinearLayout) object);
        }

        /**
         * Any params that are not LinearLayout.LayoutParams are cast to FrameLayout.LayoutParams.
         * Either way v gets wrap-content width, full height and top gravity.
         */
        protected void adjustViewSize( View v) {


            double ratio = MyApplication.getInstance().WIDTH_RATIO();

            if(v.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.TOP;


                v.setLayoutParams(lp);
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.TOP;


                v.setLayoutParams(lp);
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView;

            int curids = resid[position];
            String szSizename = MyApplication.getInstance().getSizeName();

            // The sentinel value chooses the closing-page layout instead of an image page.
            if(curids != 9999) {
                itemView = mLayoutInflater.inflate(R.layout.how_item, container, false);
                ((ImageView) itemView.findViewById(R.id.imageView)).setImageResource(curids);
                TextView lblhow = (TextView)itemView.findViewById(R.id.lblhow);
                lblhow.setText(getString(textid[position]));
                double ratio = MyApplication.getInstance().HEIGHT_RATIO();
                // getTextSize returns pixels, so the scaled size is set in COMPLEX_UNIT_PX. For
                // example, 40 px with a height ratio of 1.5 becomes 60 px.
                lblhow.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lblhow.getTextSize() * ratio));
            } else {
                itemView = mLayoutInflater.inflate(R.layout.how_to_last, container, false);
                Button btnFinish = (Button)itemView.findViewById(R.id.btnFinish);
                // The adapter is the listener, so the finish button goes through its onClick to
                // doPractice.
                btnFinish.setOnClickListener(this);
                TextView lblhow = (TextView)itemView.findViewById(R.id.lblhow);
                lblhow.setText(getString(textid[position]));
                double ratio = MyApplication.getInstance().HEIGHT_RATIO();
                lblhow.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lblhow.getTextSize() * ratio));
            }



            setFonts(itemView);
            // A PagerAdapter must add the page to the container itself; the ViewPager does not.
            container.addView(itemView);


            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public void onClick(View v) {

            Constants.PLAY_SOUND_CLICK();
            doPractice(v);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroyView() {
        // The drawables are unbound from the whole root before the base class tears down the view.
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }
}
