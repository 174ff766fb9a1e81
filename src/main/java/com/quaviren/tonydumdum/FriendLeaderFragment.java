/*
 * Displays a ranked leaderboard table of players, filled from server replies. The request methods
 * post a lookup tagged with TAG; on success the reply list is copied into _friendsInfo.
 * BackFromServer sorts it by rank and records the best score and row count, and fillRows inflates
 * one scaled row per entry, with a score bar sized against that best score and a picture from the
 * cache or a Volley load. The inflated layout is cached in a field between onCreateView calls.
 * onDestroyView sets iamclosed, which the receiver and the global request's success callback
 * check, cancels the tagged requests and drops the cached views and lists.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DialogHelper;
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
import java.util.Set;

public class FriendLeaderFragment extends BaseFragment {

    private TableLayout tblView;
    private TextView lblHeader;
    // --------------------------------------------------------
    // Member variables.
    // --------------------------------------------------------
    private String TAG = "FriendLeaderFragment";
    /**
     * Deduplicated friend entries plus the player's own euid; set in fillLeadersData and cleared
     * in onDestroyView.
     */
    private List _friendsDetails;
    /**
     * Rows returned by the server, sorted by rank in BackFromServer and read by fillRows.
     */
    private List _friendsInfo;
    private ImageView waitImage;
    private AnimationDrawable frameAnimation;
    /**
     * Number of rows fillRows builds, taken from the size of _friendsInfo.
     */
    private int _totalRows;
    /**
     * Highest score in _friendsInfo, used as the full width of every score bar.
     */
    private int _maxScore;
    private View layout;
    private boolean done = false;
    /**
     * Set in onDestroyView and reset in onCreateView; code that checks it stops once the view is
     * gone.
     */
    private boolean iamclosed = false;

    // On cancel, flips the leaders popup back to the leader fragment.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first means each registration delivers at most one broadcast,
            // whichever of the two registered actions arrives first.
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            if (iamclosed) {
                return;
            }
            // Only the cancelled action is handled; a logged-in broadcast ends here after the
            // unregister.
            if (intent.getAction().equals("com.quaviren.tonydumdum.cancelled")) {
                if(getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    if(fragmentManager != null) {
                        // Assumes a TabLeaderFragment is registered under the leaders popup tag;
                        // it is told to flip back to its leader page.
                        TabLeaderFragment tabLeaderFragment = (TabLeaderFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ActivityConstants.PopupWindowLeaders);
                        tabLeaderFragment.flipToLeaderFragment(true);
                    }
                }
            }

        }
    };

    private String type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.

        iamclosed = false;
        if (layout == null) {
            // The view is inflated once and kept in the field, so later onCreateView calls reuse
            // it until onDestroyView releases it.
            layout = inflater.inflate(R.layout.fragment_friend_leader, container, false);

            // Match-parent params for the root view, applied once the table is set up.
            ViewGroup.LayoutParams mlayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Set up loader animation
            waitImage = (ImageView)layout.findViewById(R.id.imgFLBWait);
            waitImage.setBackgroundResource(R.drawable.loading_anim);
            waitImage.setAdjustViewBounds(true);
            waitImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // The background set above is read back as an AnimationDrawable, so loading_anim must
            // be a frame animation; the request callbacks stop it when a reply or error arrives.
            frameAnimation = (AnimationDrawable) waitImage.getBackground();

            tblView = (TableLayout)layout.findViewById(R.id.viewTable);
            FrameLayout.LayoutParams tblViewParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            tblView.setLayoutParams(tblViewParams);

            // With FrameLayout params just set on the table, this takes the frame branch.
            adjustTableSize();

            layout.setLayoutParams(mlayoutParams);
        } else {
            // A cached view returned again must first be removed from the container, because
            // Android will not add a View that already has a parent.
            container.removeView(layout);
        }

        // Fonts are applied on every call, including when the layout is reused.
        setFonts(layout);

        return layout;
    }

    /**
     * Replaces the table's params with match-parent params of the class it already has, because a
     * parent layout expects its own LayoutParams subclass; anything that is not LinearLayout
     * params is treated as FrameLayout params.
     */
    protected void adjustTableSize(){
        if (tblView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams tblViewParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            tblView.setLayoutParams(tblViewParams);
        }else{   //frame layout
            FrameLayout.LayoutParams tblViewParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            tblView.setLayoutParams(tblViewParams);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void doConnect(String message) {
        Constants.PLAY_SOUND_CLICK();

        // With no network, a single-button dialog explains the problem and nothing is registered.
        if (!MyApplication.getInstance().checkReachability()) {
            String title = getString(R.string.no_internet_connection);
            String msg = getString(R.string.check_network_setting);
            String ok = getString(R.string.ok);

            DialogHelper.displayConfirmationWithTitle(title, msg, getActivity(),
                    ok, null, null);
        } else {
            // The inherited windowPopped flag lets only the first call through while a popup is
            // open.
            if (!windowPopped) {
                windowPopped = true;
                Bundle args = new Bundle();
                args.putBoolean("startConnecting", false);
                args.putBoolean("askFriend", true);
                args.putString("message", message);

                // Unregistering before registering keeps a single registration, so repeated
                // connects cannot make the receiver fire twice for one broadcast.
                MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
                MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.tonydumdum.loggedId");
                MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.tonydumdum.cancelled");
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Set first so the receiver and the global request callback see the fragment as closed
        // before anything is released.
        iamclosed = true;
        // Cancels every pending server and image request queued under TAG, so their listeners do
        // not run against released views.
        MyRequestQueue.getInstance().cancelMyRequest(TAG);
        if ( frameAnimation!=null){

            frameAnimation.stop();
            frameAnimation=null;
        }

        if ( _friendsDetails != null){
            _friendsDetails.clear();
            _friendsDetails = null;
        }

        if ( _friendsInfo!= null){
            _friendsInfo.clear();
            _friendsInfo= null;
        }

        CleanupHelper.unbindDrawables(layout);
        // Clearing the cached layout makes the next onCreateView inflate and set up a fresh view.
        layout = null;

        System.gc();

        super.onDestroyView();
    }

    private Bundle saveState()
    {
        return new Bundle();
    }

    private void requestGlobalLeaders() {

        HashMap<String, String> lookupData = new HashMap<String, String>();
        lookupData.put("myaction","globalleaders");

        // Member id and euid are sent only when the session has an euid; without one, the request
        // carries only the action.
        if ( SessionHelper.getMyEuid() != null)
        {
            lookupData.put("memberid",SessionHelper.getMyId());
            lookupData.put("euid",SessionHelper.getMyEuid());
        }

        try {
            ServerRequestHelper.postDataWithServices(lookupData, null, false,TAG, new ServerRequestHelper.VCompletionHandler() {
                @Override
                public void success(Object result) {
                    // A reply that arrives after onDestroyView is dropped, because the layout and
                    // animation have been released.
                    if (!iamclosed) {


                        frameAnimation.stop();
                        waitImage.setVisibility(View.INVISIBLE);
                        TextView errorMessage = (TextView) layout.findViewById(R.id.errorMesage);
                        if (errorMessage != null) {
                            errorMessage.setVisibility(View.GONE);
                        }
                        // The result must be a List of maps; it is copied into a new ArrayList
                        // before sorting.
                        List GlobalLeadersStat = (List) result;
                        _friendsInfo = new ArrayList(GlobalLeadersStat);
                        BackFromServer();
                    }
                }

                @Override
                public void error(Error error) {
                    // Shows the error label and stops the loader in place of building the table.
                    TextView errorMessage =(TextView)layout.findViewById(R.id.errorMesage);
                    errorMessage.setVisibility(View.VISIBLE);
                    frameAnimation.stop();
                    waitImage.setVisibility(View.INVISIBLE);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void requestForLevelDetails( List friendsId) {

        HashMap<String, String> lookupData = new HashMap<String, String>();
        lookupData.put("myaction","friendLevelStatus");

        if ( SessionHelper.getMyEuid()!= null)
        {
            lookupData.put("memberid",SessionHelper.getMyId());
            lookupData.put("euid",SessionHelper.getMyEuid());
        }

        // The player's own euid is appended to the caller's list itself, and the joined string
        // puts it last: ids a and b with euid e send a,b,e.
        friendsId.add(SessionHelper.getMyEuid());
        lookupData.put("friends",TextUtils.join(",", friendsId));


        try {
            ServerRequestHelper.postDataWithServices(lookupData, null, false, TAG, new ServerRequestHelper.VCompletionHandler() {
                @Override
                public void success(Object result) {
                    frameAnimation.stop();
                    waitImage.setVisibility(View.INVISIBLE);
                    TextView errorMessage = (TextView) layout.findViewById(R.id.errorMesage);
                    if (errorMessage != null) {
                        errorMessage.setVisibility(View.GONE);
                    }
                    List GlobalLeadersStat = (List) result;
                    _friendsInfo = new ArrayList(GlobalLeadersStat);
                    BackFromServer();
                }

                @Override
                public void error(Error error) {
                    TextView errorMessage = (TextView) layout.findViewById(R.id.errorMesage);
                    errorMessage.setVisibility(View.VISIBLE);
                    frameAnimation.stop();
                    waitImage.setVisibility(View.INVISIBLE);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillLeadersData(List friendsDetail) {
        //  Remove duplicate.
        Set uniqueValues = new HashSet(friendsDetail);
        List uniqueList = new ArrayList(Arrays.asList(uniqueValues.toArray()));
        _friendsDetails = uniqueList;
        // The player's own euid is added after deduplication, so it appears even when the friends
        // list is empty.
        if (SessionHelper.getMyEuid() != null){
            _friendsDetails.add(SessionHelper.getMyEuid());
        }
        // The id list passed on is built from the original argument, not from the deduplicated
        // copy.
        requestForLevelDetails(CommonUtility.allValues(friendsDetail , "id"));
    }

    private void BackFromServer() {
        // Sorts ascending by rank; String.valueOf lets the rank arrive as a number or as text.
        // Ranks 3, 1, 2 come out as 1, 2, 3, and a rank that is not an integer throws
        // NumberFormatException.
        Collections.sort(_friendsInfo, new Comparator<HashMap>() {
            @Override
            public int compare(HashMap o1, HashMap o2) {
                return Integer.parseInt(String.valueOf(o1.get("rank"))) - Integer.parseInt(String.valueOf(o2.get("rank")));
            }
        });
        // The best score and row count must be set before fillRows, which scales by the one and
        // loops over the other.
        _maxScore = CommonUtility.maxValue(_friendsInfo, "score");
        _totalRows = _friendsInfo.size();
        fillRows();
    }

    protected void adjustTextSize(TextView v){
        // Scales the current pixel size by the height ratio: 20 px at ratio 1.5 becomes 30 px.
        // Each row inflates fresh views, so no view is scaled twice.
        double factor = MyApplication.getInstance().HEIGHT_RATIO();
        float textsize = v.getTextSize(); // in pixels
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textsize * factor));
    }

    protected void adjustViewSize(View v){

        double ratio = MyApplication.getInstance().WIDTH_RATIO();
        // Devices whose first ADJUSTSIZE value is 320 or less get the width ratio cut by a further
        // tenth.
        if (MyApplication.getInstance().ADJUSTSIZE[0] <= 320){
            ratio *= 0.9;
        }
        if (v.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
            // Only positive sizes are scaled, so MATCH_PARENT, WRAP_CONTENT and zero are left
            // alone. The compound assignment truncates: on a 320 screen a ratio of 1.2 becomes
            // 1.08, so width 100 becomes 108 and a margin of 15 becomes 16.
            if (params.width > 0) {
                params.width *= ratio;
            }
            if (params.leftMargin > 0) {
                params.leftMargin *= ratio;
            }
            if (params.rightMargin > 0) {
                params.rightMargin *= ratio;
            }
            v.setLayoutParams(params);
        }
        else{
            // Params that are not LinearLayout params are cast to FrameLayout params, so the
            // view's parent must be one of these two layouts.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)v.getLayoutParams();
            if (params.width > 0) {
                params.width *= ratio;
            }
            if (params.leftMargin > 0) {
                params.leftMargin *= ratio;
            }
            if (params.rightMargin > 0) {
                params.rightMargin *= ratio;
            }
            v.setLayoutParams(params);
        }
    }

    private void fillRows() {
        TableRow row;
        TextView rank;
        ImageView playerPic;
        TextView playerName;
        TextView playerButterfly;
        TextView playerScore;
        View scoreFill;
        tblView.setBackgroundColor(0);
        // Existing rows are removed first, so each call rebuilds the whole table.
        tblView.removeAllViews();

        // One try surrounds the whole loop: an entry that throws stops the build at that row, and
        // the rows already added stay.
        try {
            for (int i = 0; i < _totalRows; i++) {
                row = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.leader_row, null);
                View gridRow = row.findViewById(R.id.viewRow);
                HashMap playerInfo = (HashMap) _friendsInfo.get(i);
                // Cells are found by their tag strings in the row layout: 1 rank, 2 picture, 3
                // name, 4 butterfly count, 5 score and 66 the score bar; view 6 is only resized.
                rank = (TextView) gridRow.findViewWithTag("1");
                adjustTextSize(rank);
                adjustViewSize(rank);
                playerPic = (ImageView) gridRow.findViewWithTag("2");
                playerName = (TextView) gridRow.findViewWithTag("3");
                adjustTextSize(playerName);
                adjustViewSize(playerName);
                playerButterfly = (TextView) gridRow.findViewWithTag("4");
                adjustTextSize(playerButterfly);
                adjustViewSize(playerButterfly);
                playerScore = (TextView) gridRow.findViewWithTag("5");
                adjustTextSize(playerScore);
                adjustViewSize(playerScore);
                adjustViewSize(gridRow.findViewWithTag("6"));
                scoreFill = gridRow.findViewWithTag("66");
                adjustViewSize(scoreFill);

                int currentRank = Integer.parseInt(String.valueOf(playerInfo.get("rank")));
                int currentScore = Integer.parseInt(String.valueOf(playerInfo.get("score")));


                // The bar's layout width is taken as its full width. For example, 200 px with
                // score 150 and best score 600 gives 200 × 150 / 600 = 50 px.
                FrameLayout.LayoutParams scoreViewParams = (FrameLayout.LayoutParams)
                        scoreFill.getLayoutParams();

                // Score bar width is proportional to the best score.
                scoreViewParams.width = (int) ((scoreViewParams.width
                        * (float) currentScore) / (float) _maxScore);

                scoreFill.setLayoutParams(scoreViewParams);

                // Every bar, rank and butterfly cell uses the other-player colour, except in the
                // row whose euid equals the session euid.
                int highlight = ContextCompat.getColor(getActivity(), R.color.score_otherfill_color);
                if(SessionHelper.getMyEuid()!= null ) {
                    // When the session has an euid, each entry must carry an euid, since equals is
                    // called on the entry's value.
                    if (playerInfo.get("euid").equals(SessionHelper.getMyEuid())) {
                        highlight = ContextCompat.getColor(getActivity(), R.color.score_myfill_color);
                    }
                }

                scoreFill.setBackgroundColor(highlight);

                rank.setBackgroundColor(highlight);
                playerButterfly.setBackgroundColor(highlight);
                String firstname = String.valueOf(playerInfo.get("firstname"));
                String lastname = String.valueOf(playerInfo.get("lastname"));

                String butterFly = String.valueOf(playerInfo.get("butterfly"));
                String score = String.valueOf(playerInfo.get("score"));

                // The default picture is set first, so it stays when there is no picurl, when
                // picurl is empty, or while a remote picture loads.
                playerPic.setImageResource(R.drawable.userdefaultprofile_0n);
                if (playerInfo.containsKey("picurl")) {
                    if (!playerInfo.get("picurl").equals("")) {
                        String url = (String) playerInfo.get("picurl");
                        // A cached bitmap is shown at once; otherwise the picture loads
                        // asynchronously into this row's view.
                        if (CacheManager.getInstance().containsKey(url)) {
                            Bitmap bmp = CacheManager.getInstance().getBitmap(url);
                            playerPic.setImageBitmap(bmp);
                        } else {
                            setFriendImage(url, playerPic);
                        }
                    }
                } else {
                    playerPic.setImageResource(R.drawable.userdefaultprofile_0n);
                }

                String fullName = String.format("%s %s", firstname, lastname);

                playerName.setText(fullName);
                rank.setText(String.valueOf(currentRank));
                playerButterfly.setText(String.valueOf(butterFly));
                playerScore.setText(String.valueOf(score));

                playerName.setTypeface(FontManager.getFont());
                playerButterfly.setTypeface(FontManager.getFont());
                playerScore.setTypeface(FontManager.getFont());
                rank.setTypeface(FontManager.getFont());

                // Row height is 56 scaled by the height ratio, so 84 px at ratio 1.5.
                double factor = MyApplication.getInstance().HEIGHT_RATIO();
                row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) (factor * 56)));
                tblView.addView(row);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the picture with a Volley ImageRequest; a maximum width and height of 0 ask for no
     * resizing. The request is tagged with TAG so onDestroyView can cancel it.
     */
    private void setFriendImage(final String url, final ImageView mImageView) {
        // Retrieves an image specified by the URL, displays it in the UI.
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // The bitmap is shown and cached by URL, so later fills of the table read
                        // it from the cache.
                        mImageView.setImageBitmap(bitmap);
                        CacheManager.getInstance().put(url, bitmap);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the default picture is cached under the URL, so later fills
                        // show it from the cache without a new request; the view keeps the default
                        // already set.
                        Resources myResources = MyApplication.getInstance().getAppContext().getResources();
                        Bitmap dummyBitmap = BitmapFactory.decodeResource(myResources, R.drawable.userdefaultprofile_0n);
                        CacheManager.getInstance().put(url, dummyBitmap);
                    }
                });
        request.setTag(TAG);
        MyRequestQueue.getInstance().addToRequestQueue(request);
    }

}
