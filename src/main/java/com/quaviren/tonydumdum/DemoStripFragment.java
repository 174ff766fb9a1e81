/*
 * Shows a swipeable tutorial of four pages, each an image with a caption, plus Close and Next
 * buttons. CustomPagerAdapter inflates one page per position, reading resid and textid at the same
 * index. Next advances the pager until the last page, where it calls doPractice. doPractice and
 * doClose both mark the "comicStrip" preference as seen on first run and, when hosted by
 * LoginActivity, post the next login step before popping the fragment off the back stack.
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

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.managers.AnalyticsEventLogger;

public class DemoStripFragment extends BaseFragment implements View.OnClickListener {
    public boolean cancelledPressed = false;
    /**
     * Guards only doPractice, so taps on Next or Finish after the first one do nothing; it is
     * never cleared.
     */
    public boolean closingStarted = false;
    private Button btnClose, btnNext;
    private View layout;

    CustomPagerAdapter mCustomPagerAdapter;

    ViewPager mViewPager;

    /**
     * Set from resid.length in onCreateView; doNext compares the current page against it to find
     * the last page.
     */
    int kNumberOfPages;

    /**
     * Parallel arrays: the page at position i shows image resid[i] with caption textid[i], so both
     * arrays must have the same length.
     */
    int[] resid = {R.drawable.survivalguide_01,R.drawable.survivalguide_02,R.drawable.survivalguide_04,R.drawable.survivalguide_05};
    int[] textid = {R.string.ds2, R.string.ds5, R.string.ds6, R.string.ds7};

    public DemoStripFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_how_to, container, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        btnClose  = (Button)layout.findViewById(R.id.btnClose);
        btnNext = (Button)layout.findViewById(R.id.btnNext);

        btnClose.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        kNumberOfPages = resid.length;

        mViewPager = (ViewPager) layout.findViewById(R.id.pager);
        mCustomPagerAdapter = new CustomPagerAdapter(getActivity());
        mViewPager.setAdapter(mCustomPagerAdapter);

        setFonts(layout);
        layout.setLayoutParams(params);
        return layout;
    }
    @Override
    public void onClick(View v) {
        Constants.PLAY_SOUND_CLICK();
        switch (v.getId()){
            case R.id.btnClose:
                doClose(v);
                break;
            case R.id.btnNext:
                doNext(v);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){	}

    @Override
    public void doClose(View v) {
        try{
            // On first run from LoginActivity, the flag is saved and moveToNextView is posted with
            // a 1 ms delay, so it runs after this method has popped the fragment.
            if (!(MyApplication.getInstance().checkPreference("com.quaviren.tonydumdum.comicStrip",false))){
                if (getActivity() instanceof LoginActivity) {
                    MyApplication.getInstance().savePreferenceBoolean("com.quaviren.tonydumdum.comicStrip", true);
                    if (getActivity() instanceof LoginActivity) {
                        final LoginActivity actvity = ((LoginActivity)getActivity());
                        actvity.setWindowPopped(false);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                actvity.moveToNextView();
                            }
                        }, 1);
                    }
                }
            }
            // The page views and the adapter are dropped before the fragment is popped.
            mViewPager.removeAllViewsInLayout();
            mViewPager.removeAllViews();
            mViewPager.setAdapter(null);
            mViewPager.invalidate();
            mViewPager.requestLayout();

            ((BaseActivity)getActivity()).setWindowPopped(false);
            // An IllegalStateException from these steps is swallowed; other exceptions propagate.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            fm.popBackStack();
        }catch (IllegalStateException e){
        }

    }

    public void doPractice(View v)
    {
        if (closingStarted) {return;}
        // The flag is raised before any work so that a repeated tap cannot save the preference or
        // pop the back stack twice.
        closingStarted = true;

        // Runs only when the strip is not yet marked seen. It logs tutorial completion and, on the
        // login screen, shows the demo after this method returns.
        if (!(MyApplication.getInstance().checkPreference("com.quaviren.tonydumdum.comicStrip",false))){
            MyApplication.getInstance().savePreferenceBoolean("com.quaviren.tonydumdum.comicStrip", true);
            AnalyticsEventLogger.getInstance().logAnalyticsEvent("TUTORIAL_COMPLETED", null);
            if (getActivity() instanceof LoginActivity) {
                final LoginActivity actvity = ((LoginActivity)getActivity());
                actvity.setWindowPopped(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        actvity.displayDemo(null);
                    }
                }, 0);
            }
        }

        try{
            ((BaseActivity)getActivity()).setWindowPopped(false);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            fm.popBackStack();
        }catch (IllegalStateException e){

        }
    }
    /**
     * Has no closingStarted guard. On LoginActivity it passes this fragment to displayDemo instead
     * of popping it.
     */
    public void doPractice1(View v)
    {
        ((BaseActivity)getActivity()).setWindowPopped(false);
        if (getActivity() instanceof LoginActivity) {
            ((LoginActivity)getActivity()).displayDemo(DemoStripFragment.this);
        }
        else{
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * With four pages, positions 0 to 2 advance one page. At position 3, which is at least
     * kNumberOfPages - 1, doPractice ends the tutorial.
     */
    public void doNext(View v){
        int current  = mViewPager.getCurrentItem();
        if (current >= (kNumberOfPages-1)){
            doPractice(v);
        }
        else {
            MoveNext(v);
        }
    }

    public void MoveNext(View v){
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    public void MovePrevious(View v){
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }

    class CustomPagerAdapter extends PagerAdapter implements  View.OnClickListener{

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return resid.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page root as its key, so an identity comparison
            // matches the page to its key. The cast expects that root to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        /**
         * Applies wrap-content width, match-parent height and top gravity through either
         * LinearLayout or FrameLayout params. Any other params type throws ClassCastException at
         * the cast.
         */
        protected void adjustViewSize(View v){
            double scaleTablet = MyApplication.getInstance().WIDTH_RATIO();
            if(v.getLayoutParams() instanceof LinearLayout.LayoutParams)
            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();

                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.TOP;
                v.setLayoutParams(params);
            }
            else{
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.TOP;
                v.setLayoutParams(params);

            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            String size = MyApplication.getInstance().getSizeName();
            int resourceId = resid[position];
            View itemView = null;

            // 9999 marks the final page, which has a finish button instead of an image
            if (resourceId != 9999){
                itemView = mLayoutInflater.inflate(R.layout.how_item, container, false);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
                imageView.setImageResource(resid[position]);
                TextView txtTitle = (TextView)itemView.findViewById(R.id.lblhow);
                txtTitle.setText(getString(textid[position]));
                // The caption's pixel size is multiplied by HEIGHT_RATIO; for example, 40 px with
                // a ratio of 1.5 becomes 60 px. Each page is freshly inflated, so the scaling does
                // not compound.
                double factorx = MyApplication.getInstance().HEIGHT_RATIO();
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)((double)(txtTitle.getTextSize()) * factorx));

            }
            else{
                itemView = mLayoutInflater.inflate(R.layout.how_to_last, container, false);
                Button btnClose = (Button) itemView.findViewById(R.id.btnFinish);
                btnClose.setOnClickListener(this);
                TextView txtTitle = (TextView)itemView.findViewById(R.id.lblhow);
                txtTitle.setText(getString(textid[position]));
                double factorx = MyApplication.getInstance().HEIGHT_RATIO();
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)((double)(txtTitle.getTextSize()) * factorx));
            }


            setFonts(itemView);
            // The page must be added to the container here, because destroyItem later removes the
            // same view.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        /**
         * The Finish button on the last-page layout ends the tutorial through doPractice, the same
         * path as Next on the last page.
         */
        @Override
        public void onClick(View v) {
            Constants.PLAY_SOUND_CLICK();
            doPractice(v);
        }
    }

    @Override
    public void onDestroyView(){
        // Drawables are unbound from the layout before the base class tears the view down.
        // System.gc only requests a collection.
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }

}
