/*
 * Shows the fuel (lives) popup: the current count, a four-cell countdown to the next refill, and
 * buttons to close, redeem credits for one life, or buy more. onCreateView fills the labels from
 * SessionHelper and registers one receiver for four broadcasts. Each broadcast routes to
 * displayLives, autoRefreshLifeCounter or hideLifeLbl, so the display follows the application-wide
 * refill timer. Continue queries the "life5" product and hands the reply to handleQueryResult,
 * which opens the purchase popup. The closingStarted flag and the inherited windowPopped flag
 * block repeat taps until doClose finishes or poppedWindowClosed clears them.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.constants.CreditConstants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyBillingHelper;
import com.quaviren.helpers.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OutofLivesFragment extends BaseFragment implements View.OnClickListener {

    private Button btnClose,btnAskFriend,btnContinue,btnGiveup;
    private TextView  lblHeading,lblTimetoNext,lblBattery,numBatt;

    private View layout;
    private ViewGroup batteryView;
    private ViewGroup btn_battery;
    /**
     * Cached life count, assigned only by displayLives; it is null until that first call, so any
     * code comparing it must run after displayLives.
     */
    private Integer  _myLife;
    private View mainLayout;
    /**
     * Set by doClose so later taps and a late billing result are ignored; only poppedWindowClosed
     * clears it.
     */
    boolean closingStarted = false;

    private List<String> skuList;

    /**
     * Label shown on btnAskFriend, whose handler redeems credits for one life.
     */
    private String requestReward = "Redeem";

    private TextView textMessage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout =  inflater.inflate(R.layout.fragment_outof_lives, container, false);

        btnClose = (Button)  layout.findViewById(R.id.btnClose);
        btnContinue=(Button)  layout.findViewById(R.id.btnContinue);
        btnAskFriend=(Button) layout.findViewById(R.id.btnAskFriend);
        numBatt=(TextView) layout.findViewById(R.id.batteryCount);
        btn_battery=(ViewGroup)layout.findViewById(R.id.btn_battery);
        //prepare texts
        lblTimetoNext=(TextView) layout.findViewById(R.id.lblTimetoNext);
        lblHeading = (TextView) layout.findViewById(R.id.lblHeading);
        lblBattery =(TextView) layout.findViewById(R.id.lblBattery);
        mainLayout = (ViewGroup)  layout.findViewById(R.id.layout_top);

        btnClose.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        btnAskFriend.setOnClickListener(this);

        textMessage = (TextView) layout.findViewById(R.id.lblComment);
        lblTimetoNext.setText("Time to next tank:");

        lblHeading.setText("Get More Fuel");
        // The heading switches to the out-of-fuel text only at exactly zero lives; any other count
        // keeps "Get More Fuel".
        if (SessionHelper.getMyLives()==0){
            lblHeading.setText("Out Of Fuel");
        }
        // At or above the cap the countdown cells show the letters of FULL instead of a time.
        if (SessionHelper.getMyLives()>= Constants.MAXLIFES){
            setTimeinCounter("FULL");
        }
        // refreshLives fills lblBattery, and displayLives fills numBatt and assigns _myLife; the
        // check below needs that assignment, since unboxing a null _myLife would throw.
        refreshLives();
        displayLives();
        if (_myLife<Constants.MAXLIFES){
            autoRefreshLifeCounter();
        }
        // All four actions go to the same receiver, which tells them apart by action string.
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.tonydumdum.hideLifeTimer");//global timer
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.tonydumdum.AddLifeNotification");//manual refill
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.tonydumdum.TimeToNextLife");//global timer
        MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.refreshLife");

        btnAskFriend.setText(requestReward);

        return layout;
    }
    // Writes one character of the four-character string into each tagged counter view
    private void setTimeinCounter(String timeStr){
        // timeStr must have at least four characters or substring throws. Cells are found by the
        // tags "1" to "4" inside btn_battery, so "0205" puts 0, 2, 0 and 5 into cells 1 to 4.
        for (Integer i=0;i<4;i++){
            String sub=  timeStr.substring(i,i+1);
            TextView tvNum = (TextView) btn_battery.findViewWithTag(((Integer) (i + 1)).toString());
            tvNum.setText(sub);
        }//end for

        btn_battery.invalidate();
    }
    private void displayLives(){
        // Reads the stored count fresh on each call and caches it in _myLife for hideLifeLbl and
        // onCreateView.
        _myLife=SessionHelper.getMyLives();

        // When SessionHelper.isNeo() is true the count label is fixed at "8", whatever the stored
        // value.
        if (!SessionHelper.isNeo()) {
            String numText = _myLife.toString();
            numBatt.setText(numText);

        }else{
            numBatt.setText("8");
        }
        numBatt.invalidate();

        // At the cap the countdown shows FULL and the method returns before touching the timer.
        if (_myLife>=Constants.MAXLIFES){
            setTimeinCounter("FULL");
            return;
        }

        // Below the cap, the application-wide next-life timer is started only when none exists, so
        // repeated calls don't start a second one.
        if (MyApplication.getInstance().nextLifeWatch==null){
            MyApplication.getInstance().startNextLifeTimer();
        }
    }
    /**
     * Adds one life, plays a sound and shows a gold message over mainLayout; the follow-up work
     * waits for the animation's completion handler.
     */
    public void rewardLife(){

        DBHelper.addLife(false);
        String message = String.format(getString(R.string.liferewarded), "1");

        MyApplication.getInstance().getSoundManager().playSound(R.raw.bonus_swap);

        // Opaque gold: alpha 255, red 233, green 191, blue 79.
        int color = Color.argb(255, 233, 191, 79);

        MyApplication.getInstance().showAnimatedMessage((ViewGroup)mainLayout,message,color,new MyApplication.CompletionHandler() {
            @Override
            public void execute(Object... obj) {

                // After the message ends, other listeners are told a life was added, the refill
                // timer is stopped and started again, and the countdown cells are redrawn.
                MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.AddLifeNotification");
                MyApplication.getInstance().stopNextLifeTimer();
                MyApplication.getInstance().startNextLifeTimer();

                autoRefreshLifeCounter();//refresh the display
            }
        });
    }
    /**
     * One receiver for four actions; the checks are independent, and since the action strings
     * differ an intent matches at most one of them.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.quaviren.tonydumdum.AddLifeNotification")) {

                displayLives();

            } //end if
            if (intent.getAction().equals("com.quaviren.tonydumdum.refreshLife")){

                autoRefreshLifeCounter();

            }
            // hideLifeTimer changes the cells only when the cached count is at the cap.
            if (intent.getAction().equals(("com.quaviren.tonydumdum.hideLifeTimer"))){

                hideLifeLbl();

            }
            if(intent.getAction().equals("com.quaviren.tonydumdum.TimeToNextLife")) {
                autoRefreshLifeCounter();

            }//end if
        }//end on receive

    };
    /**
     * Remaining seconds are the refresh interval minus timeToNextLife, which the subtraction
     * treats as seconds already elapsed; they are split into minutes and seconds and zero-padded.
     * Example: 125 seconds left gives mins 2, secs 5 and "0205". Minutes of 100 or more make a
     * longer string, of which only the first four characters are shown.
     */
    public void autoRefreshLifeCounter(){

        int timeLeft = Constants.LIFE_REFRESH_INTERVAL-(int)MyApplication.getInstance().timeToNextLife;

        int mins = timeLeft/60;
        int secs = timeLeft-mins*60;

        String timeStr =  String.format("%02d%02d",mins, secs);

        setTimeinCounter(timeStr);


    }

    /**
     * Uses the _myLife cached by the last displayLives call rather than re-reading the session.
     */
    public void hideLifeLbl(){
        if (_myLife>=Constants.MAXLIFES){
            setTimeinCounter("FULL");
        }
    }

    /**
     * Writes the same count as displayLives, but to lblBattery; in the isNeo case this label also
     * shows "8".
     */
    private void refreshLives() {
        if (!SessionHelper.isNeo()) {
            String strText = String.format("%d", SessionHelper.getMyLives());
            lblBattery.setText(strText);
            lblBattery.invalidate();
        } else {
            String strText = String.format("8");
            lblBattery.setText(strText);
        }
    }
    @Override
    public void onClick(View v) {
        // Once closing has begun every button tap is dropped, including its click sound.
        if (closingStarted) return;

        Constants.PLAY_SOUND_CLICK();

        switch (v.getId()) {

            case R.id.btnClose:
                doClose(v);
                break;
            case R.id.btnAskFriend:
                doAskFriend(v);
                break;
            case R.id.btnContinue:
                doContinue(v);
                break;

        }

    }
    public void doAskFriend(View v){
        // Redemption needs at least CreditConstants.CreditLife credits. The life is added and both
        // broadcasts are sent before the credits are deducted and the popup closes.
        if (MyApplication.getInstance().getCreditCounts()>= CreditConstants.CreditLife){
            DBHelper.addLifeNum(false,1);
            MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.AddLifeNotification");

            MyApplication.getInstance().sendBroadcast("com.quaviren.tonydumdum.refreshLife");
            MyApplication.getInstance().showNotificationToast("Life Redeemed", 1);
            MyApplication.getInstance().adjustCredit(-CreditConstants.CreditLife);
            doClose(null);
        }else{
            // The dialog's handlers are empty, so dismissing it just returns to this popup with
            // nothing changed.
            DialogHelper.displayConfirmationWithTitle("Not enough credits", String.format("Life needs %d credits!", CreditConstants.CreditLife), getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                @Override
                public void onOK() {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public void doClose(View view) {
        // Guarded so that a second close, or a tap during closing, does nothing.
        if (closingStarted)return;
        closingStarted = true;
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // With more than one back stack entry, the entry at count minus two is the one beneath
            // the top. For three entries that is index 1; its name is used as the fragment tag to
            // find it and clear its windowPopped flag.
            int index = fm.getBackStackEntryCount();
            if (index > 1) {
                FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(index - 2);
                Fragment fragment = fm.findFragmentByTag(backEntry.getName());
                ((BaseFragment)fragment).setWindowPopped(false);
            }else{
                // With one entry or none, the host activity is told instead; each of the four
                // activity types has its own poppedWindowClosed.
                if (getActivity() instanceof LevelCompleteActivity) {
                    ((LevelCompleteActivity) getActivity()).poppedWindowClosed();
                }
                if (getActivity() instanceof LevelFailedActivity) {
                    ((LevelFailedActivity) getActivity()).poppedWindowClosed();
                }
                if (getActivity() instanceof EpisodeActivity) {
                    ((EpisodeActivity) getActivity()).poppedWindowClosed();
                }
                if (getActivity() instanceof ColorGameActivity) {
                    ((ColorGameActivity) getActivity()).poppedWindowClosed();
                }
            }
            super.doClose(view);

        }catch (IllegalStateException e){

        }
    }
    // On Continue buy fuel
    public void doContinue(View v){
        // windowPopped blocks a second purchase flow while one is pending; the failure paths below
        // clear it again.
        if  (windowPopped)  return;
        windowPopped = true;
        Constants.PLAY_SOUND_CLICK();

        // Without network the flag is cleared at once, and again in the dialog callbacks.
        if (!MyApplication.getInstance().checkReachability()) {
            windowPopped = false;
            DialogHelper.displayConfirmationWithTitle(
                    getString(R.string.no_internet_connection),
                    getString(R.string.check_network_setting),getActivity(),
                    getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler() {
                        @Override
                        public void onOK() {
                            windowPopped = false;
                        }

                        @Override
                        public void onCancel() {
                            windowPopped = false;
                        }
                    });
            return;
        }
        // Check in app billing setups
        try {
            //init query purchase
            skuList = new ArrayList<String>();
            // The single product queried is "life5"; the reply arrives asynchronously in onSuccess
            // or onFailure.
            String productid ="life5";
            skuList.add(productid);

            MyBillingHelper.getInstance().initwQuery(getActivity(), skuList, new MyBillingHelper.ResultHandler<BillingResult, List<SkuDetails>>() {
                @Override
                public void onSuccess(BillingResult result, List<SkuDetails> skuDetails) {
                    handleQueryResult(result,skuDetails);
                }
                @Override
                public void onFailure(Exception e) {
                    windowPopped = false;
                }
            });

        }catch (Exception ex){
            // An exception thrown while setting up the query is shown with its message;
            // windowPopped stays set until the dialog is dismissed.
            DialogHelper.displayConfirmationWithTitle(getString(R.string.error), ex.getMessage(),getActivity(),
                    getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler() {
                        @Override
                        public void onOK() {
                            windowPopped = false;
                        }

                        @Override
                        public void onCancel() {
                            windowPopped = false;
                        }
                    });
        }
    }


    private void handleQueryResult(BillingResult result,List<SkuDetails> skuDetailsList){
        // A billing reply arriving after doClose has started is dropped.
        if (closingStarted)return;

        Bundle bundle = new Bundle();
        // Each SkuDetails becomes a map of description, price, sku, title and the SkuDetails
        // object itself, stored in the bundle under its title; two products with the same title
        // leave only the last.
        for (Object itm : skuDetailsList) {
            HashMap<String, Object> productInfo = new HashMap<>();

            SkuDetails details = (SkuDetails) itm;

            String sku = details.getSku();
            String price = details.getPrice();
            productInfo.put("description", details.getDescription());
            productInfo.put("price", price);
            productInfo.put("sku", sku);
            productInfo.put("title", details.getTitle());
            productInfo.put("details", details);

            bundle.putSerializable(details.getTitle(), productInfo);
        }

        //show purchase page
        if (bundle.size() > 0) {

            // Opens the purchase popup with the bundle. windowPopped is left set here, so Continue
            // stays blocked until poppedWindowClosed runs; skuList is cleared whether or not
            // loading succeeds.
            try {
                PurchaseFragment purchaseFragment = new PurchaseFragment();
                ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), bundle, purchaseFragment, ActivityConstants.PopupWindowPurchase);
                skuList.clear();
            } catch (Exception ee) {
                skuList.clear();
            }

        } else {
            // When no products came back, the list is cleared and an error is shown; dismissing
            // the error re-enables Continue.
            skuList.clear();

            DialogHelper.displayConfirmationWithTitle(getString(R.string.error),
                    getString(R.string.not_avail_purchase),getActivity(),
                    getString(R.string.ok),null, new SweetAlertDialog.DCompletionHandler() {
                        @Override
                        public void onOK() {
                            windowPopped = false;
                        }

                        @Override
                        public void onCancel() {
                            windowPopped = false;
                        }
                    });
        }
    }

    /**
     * Clears both guards so all buttons respond again, for example after the purchase popup
     * closes.
     */
    public void poppedWindowClosed(){
        windowPopped = false;
        closingStarted = false;

    }
}
