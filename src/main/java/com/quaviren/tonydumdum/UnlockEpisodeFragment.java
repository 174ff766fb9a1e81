/*
 * Shows the unlock screen for one episode and lets the player buy it. onCreateView picks the
 * episode, fills the locked image and labels, then reads the database and switches to the unlocked
 * look if the episode is no longer locked. The purchase button checks the network and blocks
 * repeat taps with _windowPopped. It then asks the billing helper for details of the episode's SKU
 * and turns the answer into a Bundle that opens PurchaseFragment as a popup. The error dialogs
 * reset _windowPopped when dismissed, and closingStarted makes closing run once and drops query
 * results that arrive after it.
 */
package com.quaviren.tonydumdum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.entities.EpisodeStat;
import com.quaviren.entities.UnlockStat;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyBillingHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UnlockEpisodeFragment extends BaseFragment implements Button.OnClickListener {
    /**
     * Collects the SKUs of each purchase attempt; it is cleared only in handleQueryResult when at
     * least one SKU detail came back.
     */
    List toPuchaseskuList = new ArrayList();
    private View layout;
    private Button btnClose;
    private Button btnPurchase;
    private Button btnOK;
    private ImageView episodeImage;
    private TextView episode_head;
    private TextView lblUnlockStatus;
    /**
     * The episode number drives the image resource names, the episode name lookups, the SKU string
     * and the database unlock update.
     */
    private int episode;
    /**
     * Set by doClose and never reset, so a second close and any later billing result are ignored.
     */
    private boolean closingStarted;
    private List<String> skuList;
    /**
     * Set to true when a billing query starts, so repeated taps do not start parallel queries; the
     * dialog callbacks set it back to false.
     */
    private boolean _windowPopped;
    private HashMap parms;

    public UnlockEpisodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        layout = inflater.inflate(R.layout.fragment_unlock_episode, container, false);
        btnClose = (Button) layout.findViewById(R.id.btnClose);
        btnPurchase = (Button) layout.findViewById(R.id.btnPurchase);
        btnOK = (Button) layout.findViewById(R.id.btnOK);
        episodeImage = (ImageView) layout.findViewById(R.id.episodeImage);
        episode_head = (TextView) layout.findViewById(R.id.episode_head);
        lblUnlockStatus = (TextView) layout.findViewById(R.id.lblUnlockStatus);
        btnClose.setOnClickListener(this);
        btnPurchase.setOnClickListener(this);
        btnOK.setVisibility(View.INVISIBLE);
        btnOK.setOnClickListener(this);
        Bundle args = getArguments();
        HashMap hm;
        if (args != null) {
            // Every argument value is cast to HashMap, so a value of another type throws
            // ClassCastException. If there are several keys, only the map iterated last remains in
            // parms.
            for (Iterator i = args.keySet().iterator(); i.hasNext(); ) {
                String key = (String) i.next();
                hm = (HashMap) args.getSerializable(key);
                parms = hm;
            }
        }
        // If parms exists but has no level key, episode keeps its default of 0. Without arguments
        // the next episode is used: a session episode of 3 gives episode 4.
        if (parms != null) {
            if (parms.containsKey(Constants.sessLEVEL)) {
                int level = (Integer) parms.get(Constants.sessLEVEL);
                episode = JsonUtils.findMyEpisode(level);
            }
        } else {
            episode = SessionHelper.getMyEpisode() + 1;
        }
        // populateScreen must run first because getUnlockedItems may overwrite its locked image
        // and texts with the unlocked ones.
        populateScreen();
        getUnlockedItems();
        return layout;
    }

    private void populateScreen() {
        // The number is zero-padded to two digits, so episode 4 looks up the drawable named
        // lockedepisodeicon_04.
        String imgFile = String.format("lockedepisodeicon_%02d", episode);
        int imgId = CommonUtility.getResourceId(getActivity(), imgFile, "drawable");
        episodeImage.setImageResource(imgId);
        episode_head.setText(String.format("Unlock %s", JsonUtils.getEpisodeName(episode)));
        lblUnlockStatus.setText(String.format("Next: %s", JsonUtils.getEpisodeName(episode)));
    }

    /**
     * Hides the purchase button and swaps in the unlocked icon. It picks the status text from
     * unlockValue: 0 gives the generic message, and 1 or 2 give the message naming the episode.
     * Any other value leaves the label unchanged. In this file it is only called with 0.
     */
    public void setEpisodeUnlocked(int unlockValue) {
        String imgFile = String.format("fbposticon_%02d", episode);
        int imgId = CommonUtility.getResourceId(getActivity(), imgFile, "drawable");
        btnPurchase.setVisibility(View.INVISIBLE);
        episodeImage.setImageResource(imgId);

        switch (unlockValue) {
            case 0:
                lblUnlockStatus.setText(String.format("Congratulations! Go, Play!"));
                break;
            case 1:
                lblUnlockStatus.setText(String.format("Congratulations! %s unlocked. Go, Play!", JsonUtils.getEpisodeName(episode)));
                break;
            case 2:
                lblUnlockStatus.setText(String.format("Congratulations! %s unlocked. Go, Play!", JsonUtils.getEpisodeName(episode)));
                break;
        }
        episode_head.setText(String.format("%s Unlocked", JsonUtils.getEpisodeName(episode)));

        // The unlock is written to the database every time the unlocked state is shown.
        DBHelper.updateEpisodeUnlock(episode);
    }

    private void moveMemberToNextEpisode() {
        DBHelper.movePlayerToNextEpisode();
    }

    private void setEpisodeLocked() {
    }

    @Override
    public void onClick(View v) {
        // Once the inherited cancelledPressed flag is set, clicks do nothing at all, not even the
        // sound.
        if (cancelledPressed) {
            return;
        }
        // The sound plays before the switch, so btnOK, which is registered here but has no case,
        // still gets the sound.
        Constants.PLAY_SOUND_CLICK();
        switch (v.getId()) {
            case R.id.btnClose:
                doClose(v);
                break;
            case R.id.btnPurchase:
                doPurchase(v);
                break;
            default:
                break;
        }
    }

    /**
     * The screen turns to unlocked only when an episode stat exists and reports not locked; a
     * missing stat keeps the locked view.
     */
    private void getUnlockedItems() {
        EpisodeStat estat = DBHelper.getEpisodeStat(episode);
        List<UnlockStat> unlockedList = DBHelper.getLockedItems(0, episode);
        UnlockStat ustat = null;
        // The last entry of the locked list is used; when that list is empty, the unlocked-status
        // list is tried the same way.
        if (unlockedList.size() > 0) {
            ustat = unlockedList.get(unlockedList.size() - 1);
        }
        if (ustat == null) {
            unlockedList = DBHelper.getUnlockedStatus(0, episode);
            if (unlockedList.size() > 0) {
                ustat = unlockedList.get(unlockedList.size() - 1);
            }
        }
        // -1 stands for locked, and 0 is the only unlocked value set here.
        int unlockedValue = -1;
        if (estat != null && !estat.getLocked()) {
            unlockedValue = 0;
        }
        if (unlockedValue == 0) {
            setEpisodeUnlocked(unlockedValue);
        } else {
            setEpisodeLocked();
        }
    }

    @Override
    public void doClose(View v) {
        if (closingStarted) {
            return;
        }

        closingStarted = true;
        try {
            BaseActivity ba =(BaseActivity)getActivity();
            // Clears the host activity's popup flag before the back stack is popped, so another
            // popup can open afterwards.
            ba.setWindowPopped(false);
            if (getActivity() instanceof ColorGameActivity) {
                ((ColorGameActivity) getActivity()).moveNext(3);
            }
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void doPurchase(View v) {

        MyApplication myapp = (MyApplication) MyApplication.getInstance();
        // Reachability is checked before the _windowPopped guard, so an offline tap shows the
        // dialog without setting the flag.
        if (!myapp.checkReachability()) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection),
                    getString(R.string.check_network_setting), getContext(),
                    getString(R.string.ok), null,
                    new SweetAlertDialog.DCompletionHandler() {
                        @Override
                        public void onCancel() {
                            _windowPopped = false;
                        }

                        @Override
                        public void onOK() {
                            _windowPopped = false;
                        }
                    });
            return;
        }

        if (_windowPopped) {
            return;
        } else {
            _windowPopped = true;
        }

        try {
            skuList = new ArrayList<String>();
            // The SKU is not padded: episode 4 becomes "episode4".
            String episode_key = String.format("episode%d", episode);
            skuList.add(episode_key);
            toPuchaseskuList.addAll(skuList);
            // The query returns asynchronously, and only the success callback continues to
            // handleQueryResult.
            MyBillingHelper.getInstance().initwQuery(getActivity(), skuList,
                    new MyBillingHelper.ResultHandler<BillingResult,
                            List<SkuDetails>>() {
                        @Override
                        public void onSuccess(BillingResult result, List<SkuDetails> skuDetailsList) {
                            handleQueryResult(result, skuDetailsList);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            UnlockEpisodeFragment.this.windowPopped = false;
                        }
                    });
        } catch (Exception ex) {
            // Exceptions thrown while starting the query show their message in an error dialog,
            // and dismissing it releases the _windowPopped guard.
            DialogHelper.displayConfirmationWithTitle(getString(R.string.error), ex.getMessage(), getContext(),
                    getString(R.string.ok), null,
                    new SweetAlertDialog.DCompletionHandler() {
                        @Override
                        public void onCancel() {
                            _windowPopped = false;
                        }

                        @Override
                        public void onOK() {
                            _windowPopped = false;
                        }
                    });
        }

    }

    private void handleQueryResult(BillingResult result, List<SkuDetails> skuDetailsList) {
        // A result that arrives after closing started is discarded before any fragment is loaded.
        if (closingStarted) {
            return;
        }
        Bundle args = new Bundle();
        // Each SKU becomes a map keyed by its title, so two SKUs with the same title leave only
        // the later one in the Bundle.
        for (Object obj : skuDetailsList) {
            HashMap hm = new HashMap();
            SkuDetails skuDetails = (SkuDetails) obj;
            String sku = skuDetails.getSku();
            String price = skuDetails.getPrice();
            hm.put("description", skuDetails.getDescription());
            hm.put("price", price);
            hm.put("sku", sku);
            hm.put("title", skuDetails.getTitle());
            hm.put("details", skuDetails);
            args.putSerializable(skuDetails.getTitle(), hm);
        }
        // An empty result, meaning no purchasable SKU was found, shows the not-available dialog
        // instead of opening PurchaseFragment.
        if (args.size() > 0) {
            try {
                PurchaseFragment pf = new PurchaseFragment();
                ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), args, pf, ActivityConstants
                        .PopupWindowPurchase);
                // Both lists are cleared whether or not loading the popup succeeded.
                skuList.clear();
                toPuchaseskuList.clear();
            } catch (Exception ex) {
                skuList.clear();
                toPuchaseskuList.clear();
            }
        } else {
            // Only skuList is cleared on this path, and the dialog's callbacks release the
            // _windowPopped guard.
            skuList.clear();
            DialogHelper.displayConfirmationWithTitle(getString(R.string.error),
                    getString(R.string.not_avail_purchase), getActivity(), getString(R.string.ok), null,
                    new SweetAlertDialog.DCompletionHandler() {
                        @Override
                        public void onCancel() {
                            _windowPopped = false;
                        }

                        @Override
                        public void onOK() {
                            _windowPopped = false;
                        }
                    });
        }
    }

    /**
     * Shows msg under the error title, and either button resets _windowPopped.
     */
    void displayDialog(String msg) {
        DialogHelper.displayConfirmationWithTitle(getString(R.string.error), msg, getContext(),
                getString(R.string.ok), null,
                new SweetAlertDialog.DCompletionHandler() {
                    @Override
                    public void onCancel() {
                        _windowPopped = false;
                    }

                    @Override
                    public void onOK() {

                        _windowPopped = false;
                    }
                });
    }

    /**
     * Opens PurchaseFragment as the purchase popup with the given arguments; any exception is
     * swallowed without notice.
     */
    void loadPurchaseFragment(Bundle args) {
        try {
            PurchaseFragment pf = new PurchaseFragment();
            ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), args, pf, ActivityConstants
                    .PopupWindowPurchase);
        } catch (Exception ex) {
            ;
        }
    }

}
