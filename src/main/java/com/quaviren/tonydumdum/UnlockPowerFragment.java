/*
 * Inflates the unlock-power layout and returns it as is, without looking up or wiring any views.
 */
package com.quaviren.tonydumdum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class UnlockPowerFragment extends BaseFragment implements View.OnClickListener {

    public UnlockPowerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View layout = inflater.inflate(R.layout.fragment_unlock_power, container, false);
        return layout;
    }


    /**
     * Clicks are accepted but do nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
