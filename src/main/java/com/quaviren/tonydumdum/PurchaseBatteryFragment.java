/*
 * Inflates the battery purchase layout and returns it; onClick is empty, and no view registers
 * this fragment as a listener.
 */
package com.quaviren.tonydumdum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PurchaseBatteryFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_purchase_battery, container, false);

        return v;

    }
    @Override
    public void onClick(View v) {

    }

}
