/*
 * Shows a leaderboard table with one styled row per player. On first inflation the fragment starts
 * a loading animation and sizes the table. fillLeadersData removes duplicate entries from a player
 * list and sends its ids, plus the user's own euid, to requestForLevelDetails. On success, the
 * server list becomes _friendsInfo, BackFromServer sorts it by rank and finds the top score, and
 * fillRows builds the table. Each row has its text and widths scaled to the screen, a score bar
 * and an avatar taken from CacheManager or loaded with Volley. Server and image requests carry
 * TAG, so onDestroyView can cancel them.
 */
package com.quaviren.tonydumdum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.quaviren.MyApplication;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.MyRequestQueue;
import com.quaviren.helpers.ServerRequestHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.CacheManager;
import com.quaviren.managers.FontManager;
import com.quaviren.utility.CommonUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Leaderboard table, one TableRow per entry of _friendsInfo in ascending rank order. The inflated
 * layout is kept and reused by later onCreateView calls until onDestroyView releases it.
 */
public class LeaderBoardFragment extends BaseFragment implements View.OnClickListener{

    private View layout;

    /**
     * Passed to ServerRequestHelper and set on each avatar ImageRequest. onDestroyView cancels
     * pending work under this tag through MyRequestQueue.
     */
    private String TAG = "LeaderBoardFragment";

    private String type;
    private TableLayout tblView;
    private ImageView waitImage;
    private AnimationDrawable frameAnimation;
    /**
     * The largest "score" in _friendsInfo, used as the divisor that sets every row's bar length.
     */
    private int _maxScore;
    /**
     * A list of HashMap rows. fillRows reads the keys rank, score, euid, firstname, lastname,
     * butterfly and picurl.
     */
    private List _friendsInfo ;
    /**
     * A de-duplicated copy of the list given to fillLeadersData, in HashSet order rather than the
     * input order.
     */
    private List _friendsDetails;
    private int _totalRows;
    private boolean iamclosed = false;
    private RequestQueue mQueue;
    private TextView lblHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // The animation, the table setup and requestGlobalLeaders run only when the layout is inflated.
        // Later calls return the cached view after removing it from container.
        if(layout == null) {
            layout = inflater.inflate(R.layout.fragment_leader_board, container, false);
            ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            waitImage = (ImageView) layout.findViewById(R.id.imgLBWait);
            // The cast below requires loading_anim to be an animation-list drawable; it runs until
            // onDestroyView stops it.
            waitImage.setBackgroundResource(R.drawable.loading_anim);
            waitImage.setAdjustViewBounds(true);
            waitImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            frameAnimation = (AnimationDrawable) waitImage.getBackground();
            frameAnimation.start();
            tblView = (TableLayout)layout.findViewById(R.id.viewTable);

            FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Because these are FrameLayout params, adjustTableSize takes its else branch.
            tblView.setLayoutParams(llp);
            adjustTableSize();

            mQueue = Volley.newRequestQueue(getActivity());

            requestGlobalLeaders();

            layout.setLayoutParams(params);
        }
        else {
            // The fragment manager adds the returned view, and a view can have only one parent.
            // The cached view is therefore detached from container first if it is still a child
            // there.
            container.removeView(layout);
        }
        // Fonts are applied on every call, including when the cached view is returned.
        this.setFonts(layout);
        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * Resets the table to match its parent in both directions, using the params class that matches
     * its current parent type.
     */
    protected void adjustTableSize(){
        if(tblView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tblView.setLayoutParams(llp);
        } else {
            FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tblView.setLayoutParams(llp);
        }
    }

    @Override
    public void onDestroyView(){
        // Pending requests are cancelled before the lists and layout are released. Setting layout
        // to null makes the next onCreateView inflate the view again and rerun all setup.
        iamclosed = true;

        MyRequestQueue.getInstance().cancelMyRequest(TAG);

        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }

        if(_friendsDetails != null) {
            _friendsDetails.clear();
            _friendsDetails = null;
        }

        if(_friendsInfo != null) {
            _friendsInfo.clear();
            _friendsInfo = null;
        }
        CleanupHelper.unbindDrawables(this.layout);
        layout = null;
        System.gc();
        super.onDestroyView();
    }

    private Bundle saveState(){
        Bundle state = new Bundle();
        return state;
    }

    private void requestGlobalLeaders() {
        final HashMap param = new HashMap();
        param.put("myaction","globalleaders" );
    }

    /**
     * The caller's list is changed: the user's own euid is appended, so the response also includes
     * the user's own row. For example, ids [7, 12] with euid "abc" are sent as friends "7,12,abc".
     */
    private void requestForLevelDetails(List inputFriends) {
        HashMap param = new HashMap();
        param.put("myaction","friendLevelStatus" );
        if(SessionHelper.getMyEuid() != null) {
            param.put("memberid",SessionHelper.getMyId());
            param.put("euid",SessionHelper.getMyEuid());
        }
        inputFriends.add(SessionHelper.getMyEuid());
        param.put("friends",TextUtils.join(",", inputFriends));
        try {
            ServerRequestHelper.postDataWithServices(param,null,false, TAG, new ServerRequestHelper.VCompletionHandler() {
                @Override
                public void success(Object responseobject) {
                    // The response must be a List. The error callback does nothing, so on failure
                    // the table stays as it was and the loading animation keeps running.
                    List response = (List)responseobject;
                    _friendsInfo = new ArrayList (response);
                    BackFromServer();
                }

                @Override
                public void error(Error error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * The set removes equal duplicate entries, but the ids are read from the original response, so
     * duplicates still reach the request.
     */
    private void fillLeadersData(List response) {
        HashSet listToSet = new HashSet(response);
        _friendsDetails = new ArrayList( Arrays.asList( listToSet.toArray() ) );
        List ids = CommonUtility.allValues(response,"id");
        requestForLevelDetails(ids);
    }

    /**
     * Ranks are parsed from their string form and sorted in ascending order, so ranks 3, 1, 2
     * become rows 1, 2, 3. A non-numeric rank throws NumberFormatException out of this method.
     */
    private void BackFromServer() {
        Collections.sort(_friendsInfo, new Comparator<HashMap>() {
            @Override
            public int compare(HashMap o1, HashMap o2) {
                int from = Integer.parseInt(String.valueOf(o1.get("rank")));
                int to = Integer.parseInt(String.valueOf(o2.get("rank")));
                return from-to;

            }
        });

            _maxScore = CommonUtility.maxValue(_friendsInfo, "score");
            _totalRows = _friendsInfo.size();
            fillRows();

    }

    /**
     * Scales the current pixel size by the height ratio. For example, 20 px at a ratio of 1.2
     * becomes 24 px.
     */
    protected void adjustTextSize(TextView v) {

        double ratio =  MyApplication.getInstance().HEIGHT_RATIO();
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (v.getTextSize() * ratio));
    }

    /**
     * Only positive widths and margins are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
     * their meaning. For example, width 200 at ratio 1.5 becomes 300; when ADJUSTSIZE[0] is 320 or
     * less, the ratio drops to 1.35 and the width becomes 270.
     */
    protected void adjustViewSize(View v) {

        double ratio =  MyApplication.getInstance().WIDTH_RATIO();

        if(MyApplication.getInstance().ADJUSTSIZE[0] <=320 ) {
            ratio *= 0.9; // shrink to 90 % on narrow screens
        }

        if(v.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
            if(lp.width > 0) {
                lp.width = (int) (lp.width * ratio);
            }
            if(lp.leftMargin > 0)
                lp.leftMargin = (int) (lp.leftMargin * ratio);

            if(lp.rightMargin > 0)
                lp.rightMargin = (int) (lp.rightMargin * ratio);

            v.setLayoutParams(lp);
        } else {
            // Any params that are not LinearLayout.LayoutParams are cast to
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
            if(lp.width > 0) {
                lp.width = (int) (lp.width * ratio);
            }
            if(lp.leftMargin > 0)
                lp.leftMargin = (int) (lp.leftMargin * ratio);

            if(lp.rightMargin > 0)
                lp.rightMargin = (int) (lp.rightMargin * ratio);

            v.setLayoutParams(lp);
        }


    }

    /**
     * Existing rows are removed first, so each call replaces the whole table. An exception stops
     * the loop, but the rows already added stay in place.
     */
    private void fillRows() {
        tblView.setBackgroundColor(Color.TRANSPARENT);
        tblView.removeAllViews();
        try {
            for (int i = 0, j = _totalRows; i < j; i++) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                TableRow tblRow = (TableRow) inflater.inflate(R.layout.leader_row, null);
                View viewRow = tblRow.findViewById(R.id.viewRow);
                HashMap _data =((HashMap)_friendsInfo.get(i));
                // The cells are found by the string tags "1" to "6" and "66" that the leader_row
                // layout gives them.
                TextView lblRank =(TextView) viewRow.findViewWithTag("1");
                adjustTextSize(lblRank);

                ImageView image =(ImageView) viewRow.findViewWithTag("2");
                TextView lblName =(TextView) viewRow.findViewWithTag("3");
                adjustTextSize(lblName);
                adjustViewSize(lblName);

                TextView lblButterFly =(TextView) viewRow.findViewWithTag("4");
                adjustTextSize(lblButterFly);
                adjustViewSize(lblButterFly);

                TextView lblScore =(TextView) viewRow.findViewWithTag("5");
                adjustTextSize(lblScore);
                adjustViewSize(lblScore);

                View getWidthView = viewRow.findViewWithTag("6");
                adjustViewSize(getWidthView);
                // Both bar views are scaled, and the score bar drawn below is the one tagged "66".
                getWidthView=viewRow.findViewWithTag("66");
                adjustViewSize(getWidthView);

                int nRank = Integer.parseInt(String.valueOf(_data.get("rank")));

                // bar width proportional to the score relative to the best score
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getWidthView.getLayoutParams();
                // The bar is the scaled width times score divided by the top score. For example, a
                // width of 300 with a score of 50 and a top score of 200 gives 75.
                int width = (int)((float)lp.width * (float)Integer.parseInt(String.valueOf(_data.get("score")))/_maxScore);
                lp.width = width;
                getWidthView.setLayoutParams(lp);
                int color = ResourcesCompat.getColor(getResources(), R.color.score_otherfill_color, null);
                if (SessionHelper.getMyEuid() != null) {
                    // Only the row whose euid matches the signed-in user gets the highlight
                    // colour. Each row must contain an euid, or equals throws
                    // NullPointerException.
                    if (_data.get("euid").equals(SessionHelper.getMyEuid())) {
                        color = ResourcesCompat.getColor(getResources(), R.color.score_myfill_color, null);
                    }
                }
                getWidthView.setBackgroundColor(color);
                lblRank.setBackgroundColor(color);
                lblButterFly.setBackgroundColor(color);
                String fname =String.valueOf(_data.get("firstname"));
                String lname =String.valueOf(_data.get("lastname"));
                lblButterFly.setText(String.valueOf(_data.get("butterfly")));
                lblScore.setText(String.valueOf(_data.get("score")));
                // The placeholder shows until a cached or downloaded bitmap replaces it.
                image.setImageResource(R.drawable.userdefaultprofile_0n);
                if(_data.containsKey("picurl")) {
                    if (!_data.get("picurl").equals("")) {
                        final String url = (String) _data.get("picurl");
                        // On a cache hit, the bitmap is shown at once and no request is queued.
                        if(CacheManager.getInstance().containsKey(url)) {
                            image.setImageBitmap(CacheManager.getInstance().getBitmap(url));
                        }
                        else {
                            setFriendImage(url, image);
                        }
                    }
                } else {
                    image.setImageResource(R.drawable.userdefaultprofile_0n);
                }
                lblName.setText(String.format("%s %s", fname,lname));
                lblRank.setText(String.valueOf(nRank));

                lblName.setTypeface(FontManager.getFont());
                lblButterFly.setTypeface(FontManager.getFont());
                lblScore.setTypeface(FontManager.getFont());
                lblRank.setTypeface(FontManager.getFont());


                double ratio =  MyApplication.getInstance().HEIGHT_RATIO();

                // The row is measured first, and its natural height is scaled by ratio.
                tblRow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // The row's natural height is scaled, so a measured height of 80 at a ratio of
                // 1.25 gives a fixed row height of 100.
                TableRow.LayoutParams lptr = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,(int)(ratio * tblRow.getMeasuredHeight()));
                tblRow.setLayoutParams(lptr);

                tblView.addView(tblRow);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * maxWidth and maxHeight of 0 let Volley decode the image without downscaling. On error, the
     * default avatar bitmap is cached under the URL. Later fills then find it in the cache and do
     * not request it again, while this row keeps its placeholder.
     */
    private void setFriendImage(final String url, final ImageView mImageView) {
        // Retrieves an image specified by the URL, displays it in the UI.
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        mImageView.setImageBitmap(bitmap);
                        CacheManager.getInstance().put(url,bitmap);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Bitmap bmpx = BitmapFactory.decodeResource(MyApplication.getInstance().getAppContext().getResources(),
                                R.drawable.userdefaultprofile_0n);
                        CacheManager.getInstance().put(url, bmpx);
                    }
                });

        // The shared TAG lets onDestroyView drop pending avatar loads along with the server
        // request.
        request.setTag(TAG);
        MyRequestQueue.getInstance().addToRequestQueue(request);
    }

}
