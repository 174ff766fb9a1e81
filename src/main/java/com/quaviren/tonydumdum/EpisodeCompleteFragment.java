/*
 * Shows a popup that says whether one episode is complete, with a matching image, and may advance
 * the player to the next episode. onCreateView reads the episode, a flag and an optional level
 * from the arguments and renders the labels. It then moves the player forward once if the next
 * episode is unlocked, recording the move in the saved instance state so a recreated fragment does
 * not repeat it. Both buttons run the same close path, which hands control back to the host
 * activity and pops the back stack.
 */
package com.quaviren.tonydumdum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviren.constants.Constants;
import com.quaviren.entities.EpisodeStat;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.JsonUtils;

import java.util.HashMap;

public class EpisodeCompleteFragment extends BaseFragment implements View.OnClickListener {

    private View layout;
    private Button btnClose;
    private Button btnOK;
    /**
     * Set by the first close so later taps do not run the close path again.
     */
    private boolean _closingStarted;
    /**
     * True once the move to the next episode has run; kept across recreation through
     * onSaveInstanceState.
     */
    private boolean _nextEpisodeMoved;
    private int episode;
    private boolean flag;
    private Button btnPurchase;
    TextView messageText;
    TextView lblComment;
    private int currentLevel;
    ImageView imgEpisode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_episode_complete, container, false);
        btnClose = (Button) layout.findViewById(R.id.btnClose);
        btnOK = (Button) layout.findViewById(R.id.btnOK);
        btnClose.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        messageText = (TextView)layout.findViewById(R.id.messageText);
        lblComment = (TextView)layout.findViewById(R.id.lblComment);
        imgEpisode = (ImageView)layout.findViewById(R.id.imgEpisode);

        Bundle bndl = getArguments();
        if (bndl != null) {
            // The arguments must carry a "dict" map with "episode" and "flag" entries; a missing
            // entry unboxes null and throws.
            HashMap dict = (HashMap<String, Object> ) bndl.getSerializable("dict");
            episode = (int) dict.get("episode");
            flag = (boolean) dict.get("flag");

            if(dict.containsKey("currentLevel")) {
                currentLevel = (int)dict.get("currentLevel");
            } else {
                currentLevel = SessionHelper.getMyLevel();
            }

        }

        setAllValues();

        // Restored before the check below, so a fragment recreated after rotation keeps the flag
        // and does not add the next episode a second time.
        if (savedInstanceState != null) {
            _nextEpisodeMoved = savedInstanceState.getBoolean("nextEpisodeMoved", _nextEpisodeMoved);
        }
        if(!_nextEpisodeMoved && isNextEpisodeUnlocked()) {
            _nextEpisodeMoved = true;
            moveToNextEpisode();
        }
        // Rendered again after the move check, so the labels and image are rebuilt from the
        // database state left by the move.
        setAllValues();


        return layout;
    }

    /**
     * Maps a level number to its episode through JsonUtils, then applies the same completion test
     * as checkIfEpisodeCompleted.
     */
    private boolean checkIfEpisodeCompletedLevel(int levelEpisode) {
        boolean episodeCompletedBool = false;

        int myEpisode = JsonUtils.findMyEpisode(levelEpisode);

        EpisodeStat episodeStat = DBHelper.getEpisodeStat(myEpisode);
        if(episodeStat != null) {
            if(episodeStat.getCompletedAt() != null) {
                episodeCompletedBool = true;
            }
        }

        return episodeCompletedBool;
    }

    /**
     * An episode counts as complete only when its stored stat exists and has a completion time; a
     * missing row counts as not complete.
     */
    private boolean checkIfEpisodeCompleted(int myEpisode) {
        boolean episodeCompletedBool = false;


        EpisodeStat episodeStat = DBHelper.getEpisodeStat(myEpisode);
        if(episodeStat != null) {
            if(episodeStat.getCompletedAt() != null) {
                episodeCompletedBool = true;
            }
        }

        return episodeCompletedBool;
    }

    private void setAllValues() {
        String msg;


        boolean episodeCompleted = checkIfEpisodeCompleted(episode);
        if(episodeCompleted) {
            msg= String.format("Episode Complete");
            messageText.setText(msg);
            String comment = String.format("You have crossed %s", JsonUtils.getEpisodeName(episode));
            lblComment.setText(comment);
        } else {
            msg = String.format("Episode yet to be completed!");
            messageText.setText(msg);
            msg = String.format("Great! you are at level %d, episode %s is close.", currentLevel, JsonUtils.getEpisodeName(episode));
            lblComment.setText(msg);
        }

        // The drawable is looked up by name with the episode zero-padded to two digits: episode 3
        // gives fbposticon_03, episode 12 gives fbposticon_12.
        String strimgEpisode = String.format("fbposticon_%02d", episode);
        int resId = CommonUtility.getResourceId(getActivity(), strimgEpisode, "drawable");
        imgEpisode.setImageResource(resId);
    }

    private boolean isNextEpisodeUnlocked() {
        // Any episode below the free count unlocks its successor. Past that, the next episode is
        // unlocked only when its stat row exists and is not locked, so a missing row means locked.
        if (SessionHelper.getMyEpisode() < Constants.FREEEPISODES) {
            return true;
        } else {
            EpisodeStat episodeStat = DBHelper.getEpisodeStat(SessionHelper.getMyEpisode()+ 1);
            if(episodeStat != null) {
                if(episodeStat.getLocked()) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the inherited cancelled flag is set.
        if (!cancelledPressed) {
            Constants.PLAY_SOUND_CLICK();
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btnClose:
                    doClose(v);
                    break;
                case R.id.btnOK:
                    doClose(v);
                    break;
            }
        }
    }



    private void moveToNextEpisode() {
        // A stat entry for the following episode is created before the database is told to move
        // the player there.
        DBHelper.addEpisodeEntry(SessionHelper.getMyEpisode() + 1);
        DBHelper.movePlayerToNextEpisode();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("nextEpisodeMoved", _nextEpisodeMoved);
    }

    @Override
    public void doClose(View view) {
        if(!_closingStarted) {
            _closingStarted = true;
            // In the game screen the activity continues with the next-episode option; any other
            // host must be a BaseActivity, whose popup flag is cleared so another popup can open.
            if(getActivity()instanceof ColorGameActivity) {
                ((ColorGameActivity)getActivity()).moveNext(Constants.NextGameOption.NextGameOptionEpisode);
            } else {
                ((BaseActivity) getActivity()).setWindowPopped(false);
            }
            // popBackStack throws IllegalStateException once the fragment manager has saved its
            // state; that case is caught and ignored so closing does not crash.
            try {
                getActivity().getSupportFragmentManager().popBackStack();
            } catch (IllegalStateException exp) {

            }
        }
    }

}
