/*
 * Pre-level popup for the level number passed in the "level" argument: it shows the stars already
 * earned, the level's targets and up to three power slots, all read from the level JSON and the
 * local database. Tapping an enabled slot either offers to reserve another unit of an owned power
 * or, when no unreserved unit is left, queries billing and opens PurchaseFragment with the product
 * details. selectedPower holds the units reserved per power; displayPowers subtracts them from
 * balances, and Play hands the positive counts to ColorGameActivity. _inProcess blocks overlapping
 * taps until a dialog callback, a billing failure or the refresh-purchases broadcast clears it.
 * The broadcast also redraws the slots.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.entities.LevelStat;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyBillingHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.FontManager;
import com.quaviren.models.MyPowers;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NextFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Power name to reserved-unit count. displayPowers seeds 0 for every power it shows, so the
     * later get calls in doPurchase find a value.
     */
    private HashMap<String, Integer> selectedPower = new HashMap<String, Integer>();
    private View tgtView;
    private ImageView rankStar1, rankStar2, rankStar3;
    private View powerView;
    private Button btnPlay;
    private ImageView imgMascot;
    /**
     * Stars earned on this level; stays 0 when the database has no LevelStat for it.
     */
    private Integer rating = 0;
    private View layout;
    private Button btnClose;
    /**
     * Read from the "level" argument; stays null when the fragment has no arguments.
     */
    private Integer myLevel;

    private TextView next_head_lvl;

    private View power1, power2, power3;


    private List<String> skuList;
    /**
     * Collects the product ids sent to billing; handleQueryResult clears it after a non-empty
     * result.
     */
    List toPuchaseskuList = new ArrayList<>();
    /**
     * Ring power waiting for confirmation; addToApplyDictionary consumes it and resets it to null.
     */
    private String _confirmPower = null;
    /**
     * Set when doPurchase starts and cleared by each dialog callback, by a billing failure or by
     * the refresh broadcast.
     */
    private boolean _inProcess;
    /**
     * Re-entry guard for addToApplyDictionary; the dialog callbacks reset it afterwards.
     */
    private boolean _applyingPower;
    private TextView textMessage2;
    private LevelStat levelStat;
    /**
     * While true, handleQueryResult ignores billing results.
     */
    public boolean closingStarted = false;


    /**
     * Maps a target code (the part before ':' in a level target entry) to the name of a string
     * resource, which processTargetMessage resolves at runtime.
     */
    private HashMap<String, String> TARGET_MESSAGE = new HashMap<String, String>() {{
        put("score", "score0");
        put("4", "I0");
        put("E", "E0");
        put("M", "M0");
        put("R", "R0");
        put("T", "T0");
        put("S", "S0");
        put("<", "LT0");
        put(")", "BR0");
    }};

    public NextFragment() {
        super();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_next, container, false);
        btnClose = (Button) layout.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        btnPlay = (Button) layout.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(this);


        next_head_lvl = (TextView) layout.findViewById(R.id.next_head_lvl);
        imgMascot = (ImageView) layout.findViewById(R.id.imageMascot);
        tgtView = layout.findViewById(R.id.tgtView);
        rankStar1 = (ImageView) layout.findViewById(R.id.rankstar1);
        rankStar2 = (ImageView) layout.findViewById(R.id.rankstar2);
        rankStar3 = (ImageView) layout.findViewById(R.id.rankstar3);
        powerView = layout.findViewById(R.id.powerView);

        power1 = layout.findViewById(R.id.power1);
        power2 = layout.findViewById(R.id.power2);
        power3 = layout.findViewById(R.id.power3);

        power1.setOnClickListener(this);
        power2.setOnClickListener(this);
        power3.setOnClickListener(this);

        next_head_lvl.setTypeface(FontManager.getCoolFont());

        // populateValues and the JSON lookups below depend on myLevel, so it is read first.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            myLevel = arguments.getInt("level");
        }

        // populateValues must run before the star block below because it sets rating.
        populateValues();
        processTargetMessage();

        rankStar1.setVisibility(View.VISIBLE);
        rankStar2.setVisibility(View.VISIBLE);
        rankStar3.setVisibility(View.VISIBLE);

        // Example: rating 2 turns the first two stars yellow, and the third keeps the image the
        // layout gives it.
        if (rating > 0) {
            rankStar1.setImageResource(R.drawable.yellowsmallstar_01);
        }
        if (rating > 1) {
            rankStar2.setImageResource(R.drawable.yellowsmallstar_01);
        }

        if (rating > 2) {
            rankStar3.setImageResource(R.drawable.yellowsmallstar_01);
        }

        // The action name matches the check in onReceive; doClose and doPlay unregister the
        // receiver.
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.tonydumdum.refreshPurchases");
        displayPowers();
        return layout;

    }


    /**
     * Fills the slot views tagged "1" to "3" inside powerView. In each slot, tag 11 is the count
     * text, 15 the reserved count and 14 the power name, drawn in transparent text so that
     * doPurchase can read which power was tapped. The first loop covers the level's "next power"
     * entries. The second loop continues the slot numbering for "next unlock" entries, which are
     * drawn disabled.
     */
    private void displayPowers() {

        Map<String, Object> theLevel = JsonUtils.loadlevels(myLevel);
        HashMap<String, String> next_power = (HashMap<String, String>) theLevel.get("next power");
        HashMap<String, String> next_unlock = (HashMap<String, String>) theLevel.get("next unlock");

        MyPowers myPowers = SessionHelper.getMyPowers();
        if (myPowers == null) {
            DBHelper.getPowers();
            myPowers = SessionHelper.getMyPowers();
        }

        // Declared outside the loop so that afterwards p is the next free slot: with 2 next
        // powers, p ends at 3.
        Integer p = 1;
        // Expects the keys "1" to "n"; a missing key leaves booster null, and that slot is made
        // visible but otherwise left as it is.
        for (p = 1; p < next_power.size() + 1; p++) {
            String booster = next_power.get(String.format("%d", p));
            View smallPowerView = powerView.findViewWithTag(p.toString());
            smallPowerView.setVisibility(View.VISIBLE);
            ImageView imageView = smallPowerView.findViewWithTag("12");
            ImageButton button = (ImageButton) smallPowerView.findViewWithTag("13");
            TextView textView = (TextView) smallPowerView.findViewWithTag("11");
            TextView txtBoosterName = (TextView) smallPowerView.findViewWithTag("14");
            TextView txtNextPower = (TextView) smallPowerView.findViewWithTag("15");

            if (booster != null) {
                int powerCode = CommonUtility.powerCode(booster);
                Integer powers = myPowers.getPBalance(booster);
                // Provisional label (the balance or "+"); the availability computed below
                // overwrites it.
                if (powers > 0) {
                    String title = String.format("%d", powers);
                    textView.setText(title);
                    textView.setVisibility(View.VISIBLE);
                }
                if (powers == 0) {
                    textView.setText("+");
                    textView.setVisibility(View.VISIBLE);
                }
                Integer image = CommonUtility.boosterunlockImage(powerCode);
                button.setImageResource(image);
                txtBoosterName.setText(booster);
                txtBoosterName.setTextColor(Color.TRANSPARENT);

                // Available equals balance minus reserved. Example: balance 3 with 1 reserved
                // shows "2" and a reserved label of "1"; balance 1 with 1 reserved gives 0 and
                // shows "+".
                Integer powerEnabled = myPowers.getPBalance(booster);
                if (selectedPower.containsKey(booster)) {
                    Integer selected = selectedPower.get(booster);
                    powerEnabled = powerEnabled - selected;
                    txtNextPower.setText(selected.toString());
                } else {
                    selectedPower.put(booster, 0);
                }
                imageView.setVisibility(View.INVISIBLE);

                if (powerEnabled > 0) {
                    textView.setText(powerEnabled.toString());
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    textView.setText("+");
                }

            }
        }

        // Only three slots exist, so this runs only when one is left. Keys in "next unlock" must
        // match the slot numbers: with one next power (p = 2), keys "2" and "3" go into slots 2
        // and 3.
        if (next_unlock != null && p < 4) {
            for (Integer j = p; j < next_unlock.size() + p; j++) {
                View smallPowerViewDisabled = powerView.findViewWithTag(j.toString());

                // In these slots tag 13 is hidden and tag 12 shows the power image, the reverse of
                // the first loop.
                ImageView button = (ImageView) smallPowerViewDisabled.findViewWithTag("13");
                ImageButton buttonUnlock = (ImageButton) smallPowerViewDisabled.findViewWithTag("12");
                TextView textView = (TextView) smallPowerViewDisabled.findViewWithTag("11");
                TextView txtBoosterName = (TextView) smallPowerViewDisabled.findViewWithTag("14");

                String booster = next_unlock.get(String.format("%d", j));
                textView.setText("");


                if (booster != null) {
                    int powerCode = CommonUtility.powerCode(booster);

                    Integer powers = myPowers.getPBalance(booster);
                    Integer image = CommonUtility.boosterunlockImage(powerCode);
                    button.setVisibility(View.INVISIBLE);
                    buttonUnlock.setImageResource(image);
                    txtBoosterName.setText(booster);
                    txtBoosterName.setTextColor(Color.TRANSPARENT);
                    smallPowerViewDisabled.setEnabled(false);
                }
            }
        }
    }

    /**
     * Sets the header to the level number and takes rating from the stored LevelStat, if one
     * exists.
     */
    private void populateValues() {
        Integer nextLevel = myLevel;
        next_head_lvl.setText(String.format("Level %d", nextLevel));
        levelStat = DBHelper.getLevelStat(nextLevel);
        if (levelStat != null) {
            rating = levelStat.getStars();
        }


    }

    /**
     * Each target entry has the form "code:value", for example "score:500": the code selects a
     * string resource through TARGET_MESSAGE, and the value is formatted into it. Rows 1 to n are
     * filled and the rest, up to row 3, are hidden.
     */
    private void processTargetMessage() {
        Map<String, Object> theLevel = JsonUtils.loadlevels(myLevel);
        Map<String, String> targets = (Map<String, String>) theLevel.get("target");
        Integer numTargets = targets.size();
        for (int tgt = 1; tgt < numTargets + 1; tgt++) {

            String msgTarget = targets.get("" + tgt);
            // An entry without ':' or with a non-integer value throws at one of the next two
            // lines.
            String[] parse = TextUtils.split(msgTarget, ":");
            String targetCode = parse[0];
            int val = Integer.parseInt(parse[1]);
            View v = tgtView.findViewWithTag("tgt" + tgt);
            TextView tv = (TextView) v.findViewWithTag("1");
            tv.setTextColor(Color.WHITE);
            String target = TARGET_MESSAGE.get(targetCode);
            int resourceId = CommonUtility.getResourceId(getActivity(), target, "string");

            String msg = getString(resourceId); //Retrive from string resource

            tv.setText(String.format(msg, val));


        }
        // Hides the unused target rows; with 2 targets only row 3 is hidden.
        for (int tgt = numTargets + 1; tgt < 4; tgt++) {
            View v = tgtView.findViewWithTag("tgt" + tgt);
            v.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // All taps are ignored while the inherited cancelledPressed flag is set.
        if (!cancelledPressed) {
            Constants.PLAY_SOUND_CLICK();
            switch (v.getId()) {
                case R.id.btnClose: {
                    doClose(v);
                    break;
                }
                case R.id.btnPlay:
                    doPlay(v);
                    break;


                case R.id.power1:
                case R.id.power2:
                case R.id.power3:
                    doPurchase(v);
                    break;
            }
        }
    }

    /**
     * Guarded by _inProcess, so a second tap does nothing until the current dialog or billing
     * query finishes.
     */
    private void doPurchase(View v) {
        if (!_inProcess) {
            _inProcess = true;

            TextView countPowerText = (TextView) (v.findViewWithTag("" + 11));
            System.out.println(countPowerText.getText());


            // The hidden name text set by displayPowers identifies which power the tapped slot
            // holds.
            TextView powerName = (TextView) (v.findViewWithTag("" + 14));
            String title = powerName.getText().toString();
            Integer pCode = CommonUtility.powerCode(title);

            MyPowers myPowers = SessionHelper.getMyPowers();
            if (myPowers == null) {
                DBHelper.getPowers();
                myPowers = SessionHelper.getMyPowers();
            }
            Integer powers = myPowers.getPBalance(title);
            // Goes to the purchase path when the balance is below 1 or every unit is already
            // reserved. Example: balance 2 with 2 reserved gives 0, which is below 1.
            if (powers < 1 || (selectedPower.containsKey(title) && powers - selectedPower.get(title)< 1)) {
                windowPopped = true;
                try {
                    skuList = new ArrayList<>();
                    skuList.add(title);
                    // The billing query is asynchronous, so _inProcess and windowPopped stay set
                    // until handleQueryResult, onFailure or the refresh broadcast resets them.
                    toPuchaseskuList.addAll(skuList);
                    MyBillingHelper.getInstance().initwQuery(getActivity(), skuList, new MyBillingHelper.ResultHandler<BillingResult, List<SkuDetails>>() {
                        @Override
                        public void onSuccess(BillingResult billingResult, List<SkuDetails> list) {
                            handleQueryResult(billingResult, list);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            windowPopped = false;
                            _inProcess = false;
                        }
                    });
                } catch (Exception e) {
                    // A synchronous exception from starting the query is shown as an error dialog,
                    // and both of its buttons reset the guards.
                    DialogHelper.displayConfirmationWithTitle(getString(R.string.error), e.getMessage(),
                            getActivity(),
                            getString(R.string.ok),
                            null,
                            new SweetAlertDialog.DCompletionHandler() {

                                @Override
                                public void onCancel() {
                                    windowPopped = false;
                                    _inProcess = false;
                                }

                                @Override
                                public void onOK() {
                                    windowPopped = false;
                                    _inProcess = false;
                                }
                            });
                }

            } else {

                // Non-ring powers only get an informational dialog showing how many unreserved
                // units remain.
                if (!title.startsWith("ring")) {
                    DialogHelper.displayConfirmationWithTitle("Power Available",
                            String.format("You have %d %s. Start playing and use %s inside this level!", (powers - selectedPower.get(title)), CommonUtility.boosterName(pCode), CommonUtility.boosterName(pCode)),
                            getActivity(),
                            getString(R.string.ok),
                            getString(R.string.cancel),
                            new SweetAlertDialog.DCompletionHandler() {

                                @Override
                                public void onCancel() {
                                    _inProcess = false;
                                    windowPopped = false;
                                    _confirmPower = null;
                                }

                                @Override
                                public void onOK() {
                                    addToApplyDictionary(_confirmPower);
                                    _applyingPower = false;
                                    _inProcess = false;
                                    windowPopped = false;

                                }
                            });
                } else {
                    // Rings are capped at 2 reserved per level; _inProcess is cleared immediately
                    // here as well as in the dialog callbacks.
                    if (title.startsWith("ring") && selectedPower.get(title) == 2) {
                        DialogHelper.displayConfirmationWithTitle("Unable To Apply",
                                "Only 2 Rings can be applied for each level.",
                                getActivity(),
                                getString(R.string.ok),
                                null,
                                new SweetAlertDialog.DCompletionHandler() {

                                    @Override
                                    public void onCancel() {
                                        windowPopped = false;
                                        _inProcess = false;
                                    }

                                    @Override
                                    public void onOK() {
                                        windowPopped = false;
                                        _inProcess = false;

                                    }
                                });
                        _inProcess = false;
                        return;
                    }

                    // Stored so the dialog callback can pass the name to addToApplyDictionary.
                    _confirmPower = title;
                    // After the cap check, the count here is 0 or 1.
                    if (selectedPower.get(title) < 2) {
                        DialogHelper.displayConfirmationWithTitle("Power Available",
                                String.format("You have %d %s(s) in your account. Start this level with an additional %s ?", (powers - selectedPower.get(title)), CommonUtility.boosterName(pCode), CommonUtility.boosterName(pCode)),
                                getActivity(),
                                getString(R.string.ok),
                                getString(R.string.cancel),
                                new SweetAlertDialog.DCompletionHandler() {

                                    @Override
                                    public void onCancel() {
                                        addToApplyDictionary(_confirmPower);
                                        _applyingPower = false;
                                        windowPopped = false;
                                        _inProcess = false;
                                        _confirmPower = null;
                                    }

                                    @Override
                                    public void onOK() {
                                        windowPopped = false;
                                        _inProcess = false;
                                        _confirmPower = null;
                                    }
                                });

                    }

                }
            }

        }
    }

    /**
     * Builds a Bundle keyed by product title. Each value is a map holding the description, price,
     * sku, title and the SkuDetails object, and PurchaseFragment is loaded with it. An empty
     * result shows a not-available error instead. On the success path the guards stay set; here,
     * only the refresh receiver clears them.
     */
    private void handleQueryResult(BillingResult billingResult, List<SkuDetails> list) {
        if (!closingStarted) {
            Bundle products = new Bundle();
            for (Object product : list) {

                HashMap<String, Object> productInfo = new HashMap<String, Object>();
                SkuDetails skuDetails = (SkuDetails) product;
                String sku = skuDetails.getSku();
                String price = skuDetails.getPrice();
                productInfo.put("description", skuDetails.getDescription());
                productInfo.put("price", price);
                productInfo.put("sku", sku);
                productInfo.put("title", skuDetails.getTitle());
                productInfo.put("details", skuDetails);
                // Keyed by title, so two products with the same title leave only the last one.
                products.putSerializable(skuDetails.getTitle(), productInfo);
            }
            if (products.size() > 0) {
                try {
                    PurchaseFragment fragment = new PurchaseFragment();
                    ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), products, fragment, ActivityConstants.PopupWindowPurchase);
                    // Both lists are cleared whether loading the fragment succeeds or throws.
                    skuList.clear();
                    toPuchaseskuList.clear();

                } catch (Exception e) {
                    skuList.clear();
                    toPuchaseskuList.clear();

                }
            } else {

                // Only skuList is cleared on this path; toPuchaseskuList keeps its entries.
                skuList.clear();
                DialogHelper.displayConfirmationWithTitle(getString(R.string.error), getString(R.string.not_avail_purchase),
                        getActivity(),
                        getString(R.string.ok),
                        null,
                        new SweetAlertDialog.DCompletionHandler() {

                            @Override
                            public void onCancel() {
                                windowPopped = false;
                                _inProcess = false;
                            }

                            @Override
                            public void onOK() {
                                windowPopped = false;
                                _inProcess = false;
                            }
                        });
            }


        }


    }

    /**
     * Reserves one more unit of the power, except for "moves", which adds the whole balance:
     * balance 3 with 0 reserved becomes 3. Null input or a call already in progress is ignored. It
     * then redraws the slots so the labels show the new availability.
     */
    private void addToApplyDictionary(String power) {
        if (power == null || _applyingPower) return;
        _applyingPower = true;
        MyPowers myPowers = SessionHelper.getMyPowers();
        Integer pCode = CommonUtility.powerCode(power);
        int pBalance = myPowers.getPBalance(power);
        Integer currentPowerVal = selectedPower.get(power);
        if (power.equals("moves")) {
            selectedPower.put(power, currentPowerVal + pBalance);

        } else {
            selectedPower.put(power, currentPowerVal + 1);
        }

        displayPowers();

        _confirmPower = null;

    }


    @Override
    public void doClose(View view) {
        try {
            // Nulled after unregistering so that a later doClose or doPlay does not unregister it
            // twice.
            if (mMessageReceiver != null) {
                MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
                mMessageReceiver = null;
            }
            // Tells the game activity to go on to the episode option before the base close runs.
            if (getActivity() instanceof ColorGameActivity) {
                ((ColorGameActivity) getActivity()).moveNext(Constants.NextGameOption.NextGameOptionEpisode);
            }
            MyApplication.getInstance().addADS2Session();
            super.doClose(view);
        } catch (IllegalStateException ignore) {
            // popping the back stack after the state was saved throws; ignore it
        }
    }

    /**
     * Unregisters the receiver and pops the popup, then posts the hand-off to the layout's queue
     * so it runs after this click handler returns.
     */
    public void doPlay(View view) {
        if (mMessageReceiver != null) {
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            mMessageReceiver = null;
        }
        ((BaseActivity) getActivity()).setWindowPopped(false);
        getActivity().getSupportFragmentManager().popBackStack();
        if (getActivity() instanceof ColorGameActivity) {
            // Captured before posting, so the Runnable does not call getActivity after the pop.
            final ColorGameActivity activity = (ColorGameActivity) getActivity();
            layout.post(new Runnable() {
                public void run() {
                    if (activity != null) {
                        HashMap<String, Integer> powers = new HashMap<>();
                        // Only powers with a positive reserved count are passed on; clearing the
                        // map stops the counts from carrying over.
                        for (String powerName : selectedPower.keySet()) {
                            if (selectedPower.get(powerName) > 0) {
                                powers.put(powerName, selectedPower.get(powerName));
                            }
                        }
                        selectedPower.clear();
                        activity.applyPowerFromNextLevel(powers);
                        activity.continueAfterPopupAlignMessage();

                    }

                }
            });


        }
    }


    /**
     * Handles the refresh-purchases broadcast by releasing the tap guards and redrawing the slots,
     * so the balances shown include any new purchase.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaviren.tonydumdum.refreshPurchases")) {
                windowPopped = false;
                _inProcess = false;
                displayPowers();
            }
        }
    };

}
