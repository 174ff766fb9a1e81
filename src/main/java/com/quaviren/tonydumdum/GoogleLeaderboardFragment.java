/*
 * Shows a Play Games leaderboard as a table of ranked rows, each with an avatar, a name and a bar
 * scaled against the top value. onCreateView inflates the layout once, starts a wait animation
 * and, based on the "type" argument, fires asynchronous top-score requests through GetLeaderboard.
 * Each callback stores its result in the LeaderboardManager singleton. Only the result for one
 * chosen board stops the animation and calls BackFromServer or BackFromServerRing, which filter,
 * sort and set _maxScore before fillRows or fillRowsRing build the rows. Avatars are downloaded
 * through Volley requests tagged with TAG, which onDestroyView cancels while setting iamclosed so
 * that late callbacks skip the views.
 */
package com.quaviren.tonydumdum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.quaviren.MyApplication;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.MyRequestQueue;
import com.quaviren.managers.CacheManager;
import com.quaviren.managers.FontManager;
import com.quaviren.managers.LeaderboardManager;
import com.quaviren.models.GetLeaderboard;
import com.quaviren.models.Player;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class GoogleLeaderboardFragment extends BaseFragment {

    /**
     * Also serves as the Volley request tag, so onDestroyView can cancel every avatar download
     * that setFriendImage started.
     */
    private String TAG = "LeaderBoardFragment";
    private  View levelHeading;
    private  View ringHeading;
    private View layout;
    private TextView title_text;
    private TableLayout tblView;
    private List _friendsDetails;
    /**
     * Players currently shown, in display order; replaced on each BackFromServer or
     * BackFromServerRing call and cleared in onDestroyView.
     */
    private List<Player> _friendsInfo;
    /**
     * Largest score (main board) or largest total count (ring board) among the shown players, used
     * as the divisor for every bar width; it is 0 when the list is empty.
     */
    private int _maxScore;
    /**
     * Row count for the fill loops, set to _friendsInfo.size() just before filling.
     */
    private int _totalRows;
    private ImageView waitImage;
    private AnimationDrawable frameAnimation;
    /**
     * Set true in onDestroyView and false in onCreateView; score callbacks check it before
     * touching views, because their results may arrive after the view is gone.
     */
    private boolean iamclosed = false;
    private TextView lblHeader;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflating only while layout is null keeps the view and its rows across view recreation,
        // until onDestroyView releases it.
        iamclosed = false;
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_leader_board, container, false);

            ViewGroup.LayoutParams p0 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            waitImage = layout.findViewById(R.id.imgLBWait);
            waitImage.setBackgroundResource(R.drawable.loading_anim);
            waitImage.setAdjustViewBounds(true);
            waitImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // The cast holds because loading_anim was set as the background just above; the frames
            // run until a callback or onDestroyView stops them.
            frameAnimation = (AnimationDrawable) waitImage.getBackground();
            title_text = (TextView) layout.findViewById(R.id.title_text);
            levelHeading = layout.findViewById(R.id.levelHeading);
            ringHeading = layout.findViewById(R.id.ringHeading);
            frameAnimation.start();
            tblView = layout.findViewById(R.id.viewTable);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tblView.setLayoutParams(p);

            // Default title, overwritten below when the argument names a known board.
            title_text.setText("Main Leaderboard");

            adjustTableSize();

            // The "type" argument picks the board: "Main" (also used when the key is absent),
            // "Ring Leaders" or "Hard Leaders"; any other string starts no request and leaves the
            // wait animation running.
            Bundle inBundle = getArguments();
            if (inBundle != null) {
                String whichLeaderBoard = inBundle.getString("type", "Main");
                if (whichLeaderBoard.equals("Main")) {
                    requestGlobalLeaders();
                    title_text.setText("Main Leaderboard");
                    // The main board shows the level column heading and hides the ring heading,
                    // while "Hard Leaders" leaves both as inflated.
                    levelHeading.setVisibility(View.VISIBLE);
                    ringHeading.setVisibility(View.GONE);
                } else if (whichLeaderBoard.equals("Ring Leaders")) {
                    title_text.setText("Ring Leaders");
                    levelHeading.setVisibility(View.GONE);
                    ringHeading.setVisibility(View.VISIBLE);
                    requestRingLeaders();
                } else if (whichLeaderBoard.equals("Hard Leaders")) {
                    title_text.setText("Hard Leaders");
                    requestHardLeaders();
                }
            } else {
                // With no arguments the main board is loaded, and both headings keep their
                // inflated visibility.
                requestGlobalLeaders();
                title_text.setText("Main Leaderboard");
            }
            layout.setLayoutParams(p0);
        } else {
            // The view is reused, so detach it from the container first
            container.removeView(layout);
        }
        // Fonts are applied on both paths, including when the kept view is returned again.
        setFonts(layout);
        return layout;
    }

    /**
     * Replaces the table's params with MATCH_PARENT in both directions, choosing the LayoutParams
     * class that matches the kind already on the table; anything that is not LinearLayout's is
     * treated as FrameLayout's.
     */
    protected void adjustTableSize() {
        if (tblView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tblView.setLayoutParams(p);
        } else {
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tblView.setLayoutParams(p);
        }
    }

    @Override
    public void onDestroyView() {
        // Set first, so any score callback that arrives during or after teardown returns before it
        // uses views.
        iamclosed = true;
        // Cancels pending avatar downloads so their listeners do not write into released
        // ImageViews.
        MyRequestQueue.getInstance().cancelMyRequest(TAG);
        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }

        if (_friendsDetails != null) {
            _friendsDetails.clear();
            _friendsDetails = null;
        }

        if (_friendsInfo != null) {
            _friendsInfo.clear();
            _friendsInfo = null;
        }

        // Releases the drawables of the whole tree; nulling layout makes the next onCreateView
        // inflate a fresh view and issue the requests again.
        CleanupHelper.unbindDrawables(layout);
        layout = null;
        System.gc();

        super.onDestroyView();
    }

    private Bundle saveState() {
        Bundle state = new Bundle();
        return state;
    }

    private void requestHardLeaders( ) {
        LeaderboardsClient lbClient = PlayGames.getLeaderboardsClient(getActivity());
    }

    private void requestGlobalLeaders() {
        // The callback runs once per requested board; every result is stored in
        // LeaderboardManager, but only the levelleaders result draws the table.
        GetLeaderboard leaderBoard = new GetLeaderboard() {

            @Override
            public void notifyScoresLoaded(List<LeaderboardScore> scores, String tag) {
                // Stored before the iamclosed check, so the manager is filled even after this view
                // is gone.
                LeaderboardManager.getInstance().fillTopScores(scores, tag);
                if (iamclosed) return;
                if (tag.equals(getString(R.string.leaderboard_levelleaders))) {
                    // frameAnimation is still set here: onDestroyView nulls it only after setting
                    // iamclosed, which the line above checks.
                    frameAnimation.stop();
                    waitImage.setVisibility(View.INVISIBLE);
                    BackFromServer(tag);
                }
            }
        };
        LeaderboardsClient lbClient = PlayGames.getLeaderboardsClient(getActivity());
        // The two requests complete independently and in any order; the table is drawn when the
        // levelleaders one arrives, and it uses only that list.
        leaderBoard.getTopScores(lbClient, getString(R.string.leaderboard_scores), 2, 0);
        leaderBoard.getTopScores(lbClient, getString(R.string.leaderboard_levelleaders), 2, 0);

    }

    private void requestRingLeaders() {
        GetLeaderboard leaderBoard = new GetLeaderboard() {
            @Override
            public void notifyScoresLoaded(List<LeaderboardScore> scores, String tag) {

                LeaderboardManager.getInstance().fillTopScores(scores, tag);
                if (iamclosed) return;
                // Ruby and diamond results are only stored; the fire result triggers drawing, and
                // BackFromServerRing reads the list stored under the fire tag.
                if (tag.equals(getString(R.string.leaderboard_fire))) {
                    frameAnimation.stop();
                    waitImage.setVisibility(View.INVISIBLE);
                    BackFromServerRing(tag);
                }
            }
        };
        LeaderboardsClient lbClient = PlayGames.getLeaderboardsClient(getActivity());
        // Three independent requests whose results may arrive in any order; the table appears only
        // when the fire board's result arrives.
        leaderBoard.getTopScores(lbClient, getString(R.string.leaderboard_ruby), 2, 0);
        leaderBoard.getTopScores(lbClient, getString(R.string.leaderboard_diamond), 2, 0);
        leaderBoard.getTopScores(lbClient, getString(R.string.leaderboard_fire), 2, 0);

    }

    private void requestWeekLeaders( ) {

    }

    private void requestDailyLeaders( ) {

    }

    /**
     * Reads the list stored for the tag, drops players at level 0 or below, sorts the rest, then
     * records the top score and the row count before filling the table.
     */
    private void BackFromServer(String tag) {
        _friendsInfo = LeaderboardManager.getInstance().getTopScores(tag);

        // Collectors.toList builds a new list, so the sort below does not reorder the manager's
        // stored list.
        _friendsInfo = _friendsInfo.stream().filter(rec -> rec.getLevel() > 0).collect(Collectors.toList());

        // Orders by level descending, then by score descending within a level; ties keep their
        // order because Collections.sort is stable. Example: (level 5, 300), (level 7, 100),
        // (level 5, 900) sort to 7/100, 5/900, 5/300.
        Collections.sort(_friendsInfo, new Comparator<Player>() {
            @Override
            public int compare(Player t, Player opponent) {
                if (t.getLevel() == opponent.getLevel()) {
                    return (int) opponent.getScore() - (int) t.getScore();
                } else {
                    return (int) (opponent.getLevel() - t.getLevel());
                }
            }
        });

        // Highest score among the kept players, or 0 through orElse(0L) when none remain, in which
        // case no row is built. It is not always the first row's score, because rows are ordered
        // by level first: in the example above it is 900, not 100.
        _maxScore = _friendsInfo.stream().map(rec -> rec.getScore()).max((a, b) -> a.intValue() - b.intValue()).orElse(0L).intValue();
        _totalRows = _friendsInfo.size();

        fillRows();
    }

    /**
     * Keeps players with a positive total count and sorts them descending by that count. _maxScore
     * is the largest count. Example: counts 4, 9, 2 give order 9, 4, 2 and _maxScore 9.
     */
    private void BackFromServerRing(String tag) {
        _friendsInfo = LeaderboardManager.getInstance().getTopScores(tag);

        // Dropping zero counts also keeps _maxScore above zero whenever a row exists, so the bar
        // division in fillRowsRing has a nonzero divisor.
        _friendsInfo = _friendsInfo.stream().filter(rec -> rec.getTotalCount() > 0).collect(Collectors.toList());

        // Players with equal counts keep their incoming order, since Collections.sort is stable.
        Collections.sort(_friendsInfo, (t, opponent) -> (int) (opponent.getTotalCount() - t.getTotalCount()));

        _maxScore = _friendsInfo.stream().map(rec -> rec.getTotalCount()).max((a, b) -> a.intValue() - b.intValue()).orElse(0L).intValue();
        _totalRows = _friendsInfo.size();

        fillRowsRing();
    }

    /**
     * Multiplies the view's current pixel size by HEIGHT_RATIO, so it must run only once per view
     * or the size compounds. Example: 20px with ratio 1.5 becomes 30px. The fill methods call it
     * on freshly inflated views, so each view is scaled once.
     */
    protected void adjustTextSize(TextView textView) {
        double ratio = MyApplication.getInstance().HEIGHT_RATIO();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textView.getTextSize() * ratio));
    }

    /**
     * Scales only a positive width and positive left and right margins by WIDTH_RATIO, so
     * MATCH_PARENT and WRAP_CONTENT (negative constants) stay unchanged. When ADJUSTSIZE[0] is 320
     * or less the ratio is cut by 10%: width 100 with ratio 1.2 becomes 120, or 108 on such a
     * screen.
     */
    protected void adjustViewSize(View p) {
        double ratio = MyApplication.getInstance().WIDTH_RATIO();
        if (MyApplication.getInstance().ADJUSTSIZE[0] <= 320) {
            ratio *= .9;
        }
        if (p.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) p.getLayoutParams();
            if (lp.width > 0) lp.width = (int) (lp.width * ratio);
            if (lp.leftMargin > 0) lp.leftMargin = (int) (lp.leftMargin * ratio);
            if (lp.rightMargin > 0) lp.rightMargin = (int) (lp.rightMargin * ratio);
            p.setLayoutParams(lp);
        } else {
            // Any params that are not LinearLayout's are cast to FrameLayout's.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) p.getLayoutParams();
            if (lp.width > 0) lp.width = (int) (lp.width * ratio);
            if (lp.leftMargin > 0) lp.leftMargin = (int) (lp.leftMargin * ratio);
            if (lp.rightMargin > 0) lp.rightMargin = (int) (lp.rightMargin * ratio);
            p.setLayoutParams(lp);
        }
    }

    /**
     * Rebuilds the table from _friendsInfo with one leader_row per player, numbered from 1 in list
     * order; the signed-in player's row gets a separate fill color.
     */
    private void fillRows() {
        int counter = 0;
        // Color 0 is fully transparent; removeAllViews drops the rows of any earlier fill.
        tblView.setBackgroundColor(0);
        tblView.removeAllViews();

        String myId = MyApplication.getInstance().getCurrentPlayer().getPlayerId();
        // The whole loop sits in one try block, so an exception stops the fill at the failing row
        // and rows already added stay in the table.
        try {
            TableRow row;
            LayoutInflater mInflater;

            for (int ii = 0; ii < _totalRows; ii++) {
                mInflater = LayoutInflater.from(getActivity());
                // The row is inflated without a parent; it gets its params explicitly before it is
                // added.
                row = (TableRow) mInflater.inflate(R.layout.leader_row, null);
                View viewRow = row.findViewById(R.id.viewRow);
                Player triple = _friendsInfo.get(ii);
                TextView textView;

                // Row views are found by tag: "1" rank, "2" avatar, "3" name, "4" level, "5"
                // score, and "66" the bar; "6" is only resized.
                TextView head = (TextView) viewRow.findViewWithTag("1");
                adjustTextSize(head);
                ImageView mImageView;
                mImageView = (ImageView) viewRow.findViewWithTag("2");

                textView = (TextView) viewRow.findViewWithTag("3");
                adjustTextSize(textView);
                adjustViewSize(textView);

                textView = (TextView) viewRow.findViewWithTag("4");
                adjustTextSize(textView);
                adjustViewSize(textView);

                textView = (TextView) viewRow.findViewWithTag("5");
                adjustTextSize(textView);
                adjustViewSize(textView);

                adjustViewSize(viewRow.findViewWithTag("6"));

                View lay = viewRow.findViewWithTag("66");
                adjustViewSize(lay);
                // The rank is 1-based and follows the sorted order.
                counter++;

                // Scale the bar width relative to the top score
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lay.getLayoutParams();
                // The bar width is the scaled width times the score over _maxScore, computed in
                // float and truncated. Example: width 240, score 450 and _maxScore 900 give 120,
                // and the top scorer keeps the full width.
                lp.width = (int) ((float) lp.width * (int) (triple.getScore()) / _maxScore);
                lay.setLayoutParams(lp);
                int selectedColorId = R.color.score_otherfill_color;
                if (triple.getPlayerId().equals(myId))
                    selectedColorId = R.color.score_myfill_color;

                // The same color fills the bar, the rank cell and the level cell.
                int color = ResourcesCompat.getColor(getResources(), selectedColorId, null);
                lay.setBackgroundColor(color);
                head.setBackgroundColor(color);
                textView = (TextView) viewRow.findViewWithTag("4");
                textView.setBackgroundColor(color);

                String name = triple.getDisplayName();

                textView = (TextView) viewRow.findViewWithTag("4");
                textView.setText(String.valueOf(triple.getLevel()));

                textView = (TextView) viewRow.findViewWithTag("5");
                textView.setText(String.valueOf(triple.getScore()));

                // The default picture shows first; a cached bitmap replaces it at once, otherwise
                // setFriendImage replaces it when the download succeeds.
                mImageView.setImageResource(R.drawable.userdefaultprofile_0n);
                if (triple.getImageURI() != null) {
                    String fullName = triple.getImageURI();
                    // When inCacheWTime accepts the entry the stored bitmap is used; otherwise a
                    // download is queued.
                    if (CacheManager.getInstance().inCacheWTime(fullName)) {
                        Bitmap pic = CacheManager.getInstance().getBitmap(fullName);
                        mImageView.setImageBitmap(pic);
                    } else {
                        setFriendImage(triple.getImageURI(), mImageView);
                    }
                } else {
                    mImageView.setImageResource(R.drawable.userdefaultprofile_0n);
                }

                textView = (TextView) viewRow.findViewWithTag("3");
                textView.setText(name);
                head.setText(String.valueOf(counter));

                textView = (TextView) viewRow.findViewWithTag("3");
                textView.setTypeface(FontManager.getFont());

                textView = (TextView) viewRow.findViewWithTag("4");
                textView.setTypeface(FontManager.getFont());

                textView = (TextView) viewRow.findViewWithTag("5");
                textView.setTypeface(FontManager.getFont());

                head.setTypeface(FontManager.getFont());

                double ratio = MyApplication.getInstance().HEIGHT_RATIO();
                // The cast binds to ratio alone, so the ratio is truncated before it multiplies:
                // ratio 1.5 with measured height 40 gives 40, and ratio 2.3 gives 80.
                row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) ratio * row.getMeasuredHeight()));

                tblView.addView(row);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds rows the same way as fillRows but from leader_row_ring: tag "5" shows the total
     * count, "8", "9" and "10" show fire, ruby and diamond, and the bar scales by total count.
     */
    private void fillRowsRing() {
        int counter = 0;
        tblView.setBackgroundColor(0);
        tblView.removeAllViews();

        String myId = MyApplication.getInstance().getCurrentPlayer().getPlayerId();
        try {
            TableRow row;
            LayoutInflater mInflater;

            for (int ii = 0; ii < _totalRows; ii++) {
                mInflater = LayoutInflater.from(getActivity());
                row = (TableRow) mInflater.inflate(R.layout.leader_row_ring, null);
                View viewRow = row.findViewById(R.id.viewRow);
                Player triple = _friendsInfo.get(ii);
                TextView textView;

                TextView head = (TextView) viewRow.findViewWithTag("1");
                adjustTextSize(head);
                ImageView mImageView;
                mImageView = (ImageView) viewRow.findViewWithTag("2");

                textView = (TextView) viewRow.findViewWithTag("3");
                adjustTextSize(textView);
                adjustViewSize(textView);

                textView = (TextView) viewRow.findViewWithTag("5");
                adjustTextSize(textView);
                adjustViewSize(textView);

                adjustViewSize(viewRow.findViewWithTag("6"));

                View lay = viewRow.findViewWithTag("66");
                adjustViewSize(lay);
                textView = (TextView) viewRow.findViewWithTag("8");
                adjustTextSize(textView);
                adjustViewSize(textView);

                textView = (TextView) viewRow.findViewWithTag("9");
                adjustTextSize(textView);
                adjustViewSize(textView);

                textView = (TextView) viewRow.findViewWithTag("10");
                adjustTextSize(textView);
                adjustViewSize(textView);

                counter++;

                // Scale the bar width relative to the top value
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lay.getLayoutParams();
                // Example: width 200, total count 6 and _maxScore 8 give 150.
                lp.width = (int) ((float) lp.width * (int) (triple.getTotalCount()) / _maxScore);
                lay.setLayoutParams(lp);
                int selectedColorId = R.color.score_otherfill_color;
                if (triple.getPlayerId().equals(myId))
                    selectedColorId = R.color.score_myfill_color;

                int color = ResourcesCompat.getColor(getResources(), selectedColorId, null);
                lay.setBackgroundColor(color);
                // Unlike fillRows, only the bar and the rank cell take the highlight color.
                head.setBackgroundColor(color);

                String name = triple.getDisplayName();

                textView = (TextView) viewRow.findViewWithTag("5");
                textView.setText(String.valueOf(triple.getTotalCount()));

                mImageView.setImageResource(R.drawable.userdefaultprofile_0n);
                if (triple.getImageURI() != null) {
                    String fullName = triple.getImageURI();
                    if (CacheManager.getInstance().inCacheWTime(fullName)) {
                        Bitmap pic = CacheManager.getInstance().getBitmap(fullName);
                        mImageView.setImageBitmap(pic);
                    } else {
                        setFriendImage(triple.getImageURI(), mImageView);
                    }
                } else {
                    mImageView.setImageResource(R.drawable.userdefaultprofile_0n);
                }

                textView = (TextView) viewRow.findViewWithTag("3");
                textView.setText(name);
                head.setText(String.valueOf(counter));

                textView = (TextView) viewRow.findViewWithTag("3");
                textView.setTypeface(FontManager.getFont());

                textView = (TextView) viewRow.findViewWithTag("5");
                textView.setTypeface(FontManager.getFont());

                head.setTypeface(FontManager.getFont());

                double ratio = MyApplication.getInstance().HEIGHT_RATIO();

                // As in fillRows, ratio is truncated to an int before it multiplies the measured
                // height.
                row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) ratio * row.getMeasuredHeight()));

                TextView t = (TextView) viewRow.findViewWithTag("8");
                t.setTypeface(FontManager.getFont());

                t = (TextView) viewRow.findViewWithTag("9");
                t.setTypeface(FontManager.getFont());

                t = (TextView) viewRow.findViewWithTag("10");
                t.setTypeface(FontManager.getFont());

                t = (TextView) viewRow.findViewWithTag("8");
                t.setText(String.valueOf(triple.getFire()));

                t = (TextView) viewRow.findViewWithTag("9");
                t.setText(String.valueOf(triple.getRuby()));

                t = (TextView) viewRow.findViewWithTag("10");
                t.setText(String.valueOf(triple.getDiamond()));

                tblView.addView(row);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads an avatar through Volley with no size limit (0, 0) and a null decode config. On
     * success it shows and caches the bitmap under the URL; on error it caches the default profile
     * picture under the URL and leaves the default the caller set. Tagging with TAG lets
     * onDestroyView cancel the download.
     */
    private void setFriendImage(String uri, final ImageView mImageView) {
        String fbPicURL = uri;
        final String finalURL = fbPicURL;
        ImageRequest request = new ImageRequest(fbPicURL,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        mImageView.setImageBitmap(bitmap);
                        CacheManager.getInstance().put(finalURL, bitmap);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.getInstance()
                                .getAppContext().getResources(), R.drawable.userdefaultprofile_0n);
                        CacheManager.getInstance().put(finalURL, bitmap);
                    }
                });
        request.setTag(TAG);
        MyRequestQueue.getInstance().addToRequestQueue(request);
    }

}
