/*
 * Inflates the fragment_got_help layout and returns it unchanged; its click handler has an empty
 * body, so clicks routed to it do nothing.
 */
package com.quaviren.tonydumdum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GotHelpFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_got_help, container, false);

        return layout;
    }

    @Override
    public void onClick(final View view) {
    }

}
