/*
 * Inflates and shows the episode help layout with no state or arguments; its click handler has an
 * empty body, so clicks routed to it have no effect.
 */
package com.quaviren.tonydumdum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EpisodeHelpFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_episode_help, container, false);
    }

    @Override
    public void onClick(View v) {

    }
}
