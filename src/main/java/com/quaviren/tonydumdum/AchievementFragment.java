/*
 * Shows the achievements once per fragment instance. onCreateView returns the achievement layout,
 * and the first onStart asks GoogleManager to show achievements for the host activity.
 */
package com.quaviren.tonydumdum;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviren.constants.Constants;
import com.quaviren.managers.GoogleManager;

public class AchievementFragment extends BaseFragment implements View.OnClickListener  {

    private String TAG = "AchievementFragment";
    private View layout;
    private boolean achievementsShown = false;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_menu,container,false);
        setFonts(layout);

        return inflater.inflate(R.layout.fragment_achievement,container,false);
    }

    @Override
    public void onClick(View view) {
        // Every click plays the click sound, and no view id is acted on.
        Constants.PLAY_SOUND_CLICK();

        view.getId();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, including on return from another
        // activity, so achievements are requested only the first time.
        if (!achievementsShown) {
            achievementsShown = true;
            GoogleManager.getInstance().showAchievements(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to Fragment; BaseActivity forwards results here when this fragment's tag
        // matches the name of the top back-stack entry.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
