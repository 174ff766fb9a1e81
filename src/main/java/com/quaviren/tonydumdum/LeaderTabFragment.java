/*
 * Hosts a FragmentTabHost with two tabs backed by child fragments: LeaderBoardFragment under
 * "Leaders" and FriendLeaderFragment under "Friends". doConnect sets the window-popped flag and
 * registers a broadcast receiver for the logged-in action. When that broadcast arrives, the
 * receiver switches tabs through showFacebookLeader. onAttachFragment records each attached child
 * fragment by its tag.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;

import java.util.HashMap;

public class LeaderTabFragment extends BaseFragment{

    private FrameLayout layout;
    private FragmentTabHost mTabHost;
    private String lastTag;
    /**
     * Keyed by fragment tag, so a later child attached with the same tag replaces the earlier
     * entry.
     */
    private HashMap<String, Fragment> mapTabInfo = new HashMap();

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("com.quaviren.tonydumdum.loggedId")) {

                showFacebookLeader();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = (FrameLayout) inflater.inflate(R.layout.fragment_leader_tab, container, false);
        mTabHost = (FragmentTabHost)layout.findViewById(android.R.id.tabhost);
        FragmentManager fm = this.getChildFragmentManager();
        // The child fragment manager nests the tab fragments, so they are destroyed with this
        // fragment's view. Tabs are indexed in the order they are added.
        mTabHost.setup(getActivity(), fm, android.R.id.tabcontent);

        TabHost.TabSpec tabSpech = mTabHost.newTabSpec("Leaders").setIndicator("LeaderBoard");
        mTabHost.addTab(tabSpech,LeaderBoardFragment.class,null);
        lastTag = "Leaders";
        tabSpech = mTabHost.newTabSpec("Friends").setIndicator("Friend Leaders");
        mTabHost.addTab(tabSpech, FriendLeaderFragment.class,null);
        this.setFonts(layout);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void doConnect(String msg) {
        Constants.PLAY_SOUND_CLICK();
        // The windowPopped guard stops repeat calls while a window is open. Unregistering before
        // registering keeps a single registration of the receiver.
        if(!windowPopped) {
            windowPopped =true;
            Bundle args = new Bundle();
            args.putBoolean("startConnecting", false);
            args.putBoolean("askFriend", true);
            args.putString("message", msg);

            MyApplication.getInstance().unRegisterBraodcast(this.mMessageReceiver);
            MyApplication.getInstance().registerBroadcast(this.mMessageReceiver,"com.quaviren.tonydumdum.loggedId");
        }
    }

    private void showFacebookLeader() {

        // The index is the host's direct child view count minus one, so the selected tab depends
        // on the structure of the fragment_leader_tab layout.
        mTabHost.setCurrentTab(mTabHost.getChildCount() - 1);

    }

    @Override
    public void onAttachFragment (Fragment fragment) {
        super.onAttachFragment(fragment);
        mapTabInfo.put(fragment.getTag(),fragment);
    }

    @Override
    public void onDestroyView() {
        // The tab host reference is cleared after the base class has torn down the view.
        super.onDestroyView();
        mTabHost = null;

    }
}
