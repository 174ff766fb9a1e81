/*
 * Hosts two leaderboard child fragments, tagged "leader" and "friend", in one container, with two
 * tab buttons that swap icons and the header text. onCreateView adds the leader fragment. The
 * friend fragment is added lazily on the first switch, and later switches only hide and show.
 * lastTag records the visible tab so repeated taps do nothing. doClose sets both cancelledPressed
 * and closingStarted, which block every later tab switch and click. A login broadcast switches to
 * the friend tab.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.utility.CommonUtility;

import java.util.HashMap;
import java.util.Locale;

public class TabLeaderFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton btnLeader;
    private ImageButton btnFriend;
    private Button btn_close;

    private FrameLayout layout;

    private String lastTag;
    /**
     * Public, so callers outside can also block tab switching; every guard checks it together with
     * closingStarted.
     */
    public boolean cancelledPressed = false;

    // Set once closing has begun; further clicks and close requests are then ignored.
    private boolean closingStarted = false;

    private TextView lblHeader;
    private ImageView imgMascot;

    private HashMap<String, Fragment> map = new HashMap<String, Fragment>();

    /**
     * Only the login action triggers a switch to the friend tab.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaviren.tonydumdum.loggedId")) {
                showFacebookLeader();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = (FrameLayout) inflater.inflate(R.layout.fragment_tab_leader, container, false);

        btnLeader = (ImageButton) layout.findViewById(R.id.btnLBLeader);
        btnFriend = (ImageButton) layout.findViewById(R.id.btnLBFriend);
        imgMascot = (ImageView) layout.findViewById(R.id.imgLBMascot);

        btnFriend.setOnClickListener(this);
        btnLeader.setOnClickListener(this);

        int imageId = CommonUtility.getAnimalLeaderImage();
        imgMascot.setImageResource(imageId);

        btn_close = (Button) layout.findViewById(R.id.btnClose);

        lblHeader = (TextView) layout.findViewById(R.id.lbl_header);

        btn_close.setOnClickListener(this);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        Fragment frag = new LeaderBoardFragment();

        // The child transaction is recorded on the back stack under "leader"; commit is
        // asynchronous.
        transaction.add(R.id.container, new LeaderBoardFragment(), "leader");
        transaction.addToBackStack("leader").commit();

        // Starts on the leader tab, so an early tap on the leader button returns at once.
        lastTag = "leader";
        lblHeader.setText(getActivity().getString(R.string.leaderboard));
        map.put("leader", frag);

        btnLeader.setImageResource(R.drawable.leaderboard_icon_01);
        btnFriend.setImageResource(R.drawable.leaderboard_fbicon_02);
        // In a right-to-left locale, FIT_START aligns the mascot to the start edge.
        if (isRTL()) {
            imgMascot.setScaleType(ImageView.ScaleType.FIT_START);
        }

        setFonts(layout);

        // Only the tab bar's height is scaled here.
        adjustMyView(layout.findViewById(R.id.viewTab));

        return layout;
    }

    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    public static boolean isRTL(Locale locale) {
        // Checks the first character of the locale's display name. For example, an Arabic name
        // begins with an Arabic letter, whose class is RIGHT_TO_LEFT_ARABIC, so the result is
        // true.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    protected void adjustTextSize(Button button) {
        double factor = MyApplication.getInstance().HEIGHT_RATIO();
        float textSize = button.getTextSize();
        // Example: 20 px times a ratio of 1.25 gives 25 px, set in raw pixels.
        textSize *= factor;
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    protected void adjustMyView(View view) {
        double factor = MyApplication.getInstance().HEIGHT_RATIO();
        // Only positive heights are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep their
        // meaning. Params that are not from a LinearLayout are cast to FrameLayout.LayoutParams.
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

            int size = params.height;
            if (size > 0) {
                // The compound assignment narrows the double back to int by truncation: 101 times
                // 1.5 is 151.5, which becomes 151.
                size *= factor;
                params.height = size;
            }

            view.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

            int size = params.height;
            if (size > 0) {
                size *= factor;
                params.height = size;
            }

            view.setLayoutParams(params);
        }
    }

    /**
     * With popFriendStack true, it first pops the "friend" entry inclusively, removing that
     * fragment. It then hides the friend fragment and shows the leader one in a new transaction.
     */
    public void flipToLeaderFragment(boolean popFriendStack) {
        // The non-short-circuit | gives the same result as || for two booleans.
        if (cancelledPressed | closingStarted) {
            return;
        }
        // Already on this tab, so nothing changes.
        if (lastTag.equals("leader")) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();

        if (popFriendStack) {
            fragmentManager.popBackStack("friend", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        btnLeader.setImageResource(R.drawable.leaderboard_icon_01);
        btnFriend.setImageResource(R.drawable.leaderboard_fbicon_02);

        lblHeader.setText(getString(R.string.leaderboard));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fromFragment = getChildFragmentManager().findFragmentByTag("leader");
        Fragment toFragment = getChildFragmentManager().findFragmentByTag("friend");

        transaction.hide(toFragment);
        transaction.show(fromFragment);

        lastTag = "leader";
        transaction.commit();
    }

    private void flipToFriendFragment() {
        if (cancelledPressed | closingStarted) {
            return;
        }

        if (lastTag.equals("friend")) {
            return;
        }
        btnLeader.setImageResource(R.drawable.leaderboard_icon_02);
        btnFriend.setImageResource(R.drawable.leaderboard_fbicon_01);
        lblHeader.setText(getString(R.string.friend_leaderboard));

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fromFragment = getChildFragmentManager().findFragmentByTag("leader");
        Fragment toFragment = getChildFragmentManager().findFragmentByTag("friend");

        // The leader fragment is hidden in both branches, not removed, so its state survives
        // switching.
        transaction.hide(fromFragment);

        // The fragment is null on the first visit or after the friend entry was popped, and is
        // then added under the "friend" tag with its own back stack entry.
        if (toFragment == null) {
            Fragment frag = new FriendLeaderFragment();
            transaction.add(R.id.container, new FriendLeaderFragment(), "friend");
            transaction.addToBackStack("friend");
        } else {
            transaction.show(toFragment);
        }
        // Set before commit, so a second tap before the transaction runs already returns early.
        lastTag = "friend";
        transaction.commit();

    }

    @Override
    public void onClick(View v) {
        Constants.PLAY_SOUND_CLICK();

        // Once closing has begun, clicks still play the sound but do nothing else.
        if (cancelledPressed | closingStarted) {
            return;
        }

        switch (v.getId()) {
            case R.id.btnLBFriend:
                flipToFriendFragment();
                break;
            case R.id.btnLBLeader:
                flipToLeaderFragment(false);
                break;
            case R.id.btnClose:
                doClose(v);
                break;

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void doConnect(final String optionalMsg) {
        // Returns at once if windowPopped is set; otherwise it sets the flag and fills a bundle
        // with startConnecting false, askFriend true and the given message.
        if (windowPopped) {
            return;
        }
        windowPopped = true;

        Bundle bundle = new Bundle();
        bundle.putBoolean("startConnecting", false);
        bundle.putBoolean("askFriend", true);
        bundle.putString("message", optionalMsg);
    }

    /**
     * Switches to the friends leaderboard once the user has logged in.
     */
    private void showFacebookLeader() {
        // Goes through flipToFriendFragment, so the same close and current-tab guards apply.
        flipToFriendFragment();
    }

    @Override
    public void doClose(View view) {
        // The guard makes the body run once, so the receiver is never unregistered twice.
        if (!closingStarted) {
            closingStarted = true; //Stop all other buttons being pressed
            try {
                cancelledPressed = true;
                MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
                mMessageReceiver = null;
                ((BaseActivity) getActivity()).setWindowPopped(false);
                // Pops the activity's back stack, which removes this whole popup rather than a
                // child tab.
                getActivity().getSupportFragmentManager().popBackStack();
            } catch (IllegalStateException e) {
                //There's no way to avoid getting this if saveInstanceState has already been called.
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Unbinds drawables from the inflated tree before the view is released.
        CleanupHelper.unbindDrawables(layout);

        System.gc();

        super.onDestroyView();
    }
}
