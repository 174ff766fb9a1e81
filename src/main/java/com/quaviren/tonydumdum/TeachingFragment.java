/*
 * Inflates the teaching layout and keeps references to its top, retry and cancel areas so callers
 * can reach them. As a click listener it plays the click sound for every click and sends only the
 * close button's click to doClose.
 */
package com.quaviren.tonydumdum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviren.constants.Constants;

public class TeachingFragment extends BaseFragment implements View.OnClickListener {

    private View layout;
    private View topView = null;
    /**
     * The retry and cancel views are public and stay null until onCreateView has run, so callers
     * must wait until the layout exists.
     */
    public View retryView = null;
    public View cancelView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_teaching, container, false);

        topView = layout.findViewById(R.id.layout_top);
        retryView = layout.findViewById(R.id.layoutretry);
        cancelView = layout.findViewById(R.id.layoutcancel);

        return layout;
    }

    /**
     * Returns null if called before onCreateView.
     */
    public View getTopView() {
        return topView;
    }
    @Override
    public void onClick(View v) {
        Constants.PLAY_SOUND_CLICK();
        switch (v.getId()) {
              case R.id.btnClose:
                doClose(v);
                break;
            default:
                break;
        }
    }

}
