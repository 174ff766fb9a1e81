/*
 * Shows the failure screen after a level is lost and lets the player retry the level or return to
 * the title screen. onCreate takes the game status map from the session, or from saved state after
 * a restart, and fills the score, the level and one row per level target, ticked or crossed. A
 * button tap goes through closeMe, which may first show an ad. The ad-closed broadcast or
 * AD_Closed then leads through moveOut and ShowColorGameOptions to nextOption, which starts the
 * next activity. Two flags, _closingStarted for the ad phase and closingStarted for navigation,
 * stop repeated taps from acting twice.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.MusicManager;
import com.quaviren.utility.BaseUtility;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.JsonUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LevelFailedActivity extends BaseActivity {

    private boolean closingStarted = false;

    private Button btnClose, btnRetry;
    private TextView lblScore,lblLevel;
    private HashMap parmDict;
    private View tgtView1;
    private ImageView imageBack;
    Map _levelDictionary;
    int _myLevel,_myEpisode;
    private int _myScore;
    private boolean isWindowPopped = false;
    private boolean _closingStarted = false;
    private boolean _adShown = false;

    private View _closeSender;

    /**
     * Maps a target element key to a string resource name ending in "0". That "0" becomes "2" when
     * the target is met and "1" when it is not, so "E" gives "E2" or "E1".
     */
    private HashMap<String, String> TARGET_MESSAGE = new HashMap<String, String>() {
        {
            put("score", "score0");
            put("4", "I0");
            put("E", "E0");
            put("M", "M0");
            put("R", "R0");
            put("T", "T0");
            put("S", "S0");
            put("<", "LT0");
            put(")",  "BR0");
        }
    };


    /**
     * Reacts only to the AD_CLOSED action. A missing AdOption extra defaults to btnNext, which
     * matches neither case in AD_dismissed, so nothing happens.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaviren.tonydumdum.AD_CLOSED")) {
                int adOption = intent.getIntExtra("AdOption",R.id.btnNext);
                AD_dismissed(adOption);
            }
        }
    };

    public void linkViews(){
        btnRetry = (Button) findViewById(R.id.btnRetry);

        btnClose = (Button) findViewById(R.id.btnClose);

        lblScore = (TextView) findViewById(R.id.lblScore);

        tgtView1 = findViewById(R.id.tgtView1);

        lblLevel = (TextView) findViewById(R.id.title_text);

        imageBack = (ImageView) findViewById(R.id.imgBack);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_failed);
        linkViews();

        // The session copy is deleted once read, so it is used only once. After the activity is
        // recreated, the copy written by onSaveInstanceState is used instead. If neither exists,
        // parmDict stays null and the next get throws.
        if (SessionHelper.containsAttribute("GameStatus")){
            parmDict = (HashMap) SessionHelper.getAttribute("GameStatus");
            SessionHelper.deleteAttribute("GameStatus");
        }
        else if (savedInstanceState != null) {
            parmDict = (HashMap) savedInstanceState.getSerializable("GameStatus");
        }

        _myLevel = (int) parmDict.get("myLevel");

        _levelDictionary = JsonUtils.loadlevels(_myLevel);

        _myEpisode = (int) parmDict.get("episode");

        _myScore = (int) parmDict.get("score");

        lblLevel.setText(String.format("Level %d",_myLevel));

        lblScore.setText(String.format("%d",_myScore));

        processTargetMessage();

        // Episode 3 gives "episodetheme_03". Locale.US keeps the two-digit padding in ASCII
        // digits.
        int imageId =CommonUtility.getResourceId(this, String.format(Locale.US,"episodetheme_%02d",
                _myEpisode), "drawable");

        imageBack.setImageResource(imageId);

        this.setFonts();
        this.adjustTextSize();

        MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.levelfailed, true);


    }




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the status map so that onCreate can rebuild the screen after a restart, because
        // the session copy has already been deleted.
        outState.putSerializable("GameStatus", parmDict);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Registered on every start and unregistered once, in moveOut, when the screen starts to
        // leave.
        MyApplication.getInstance().registerBroadcast(mMessageReceiver,"com.quaviren.tonydumdum.AD_CLOSED");

    }


    /**
     * Scales the current pixel size by the screen height ratio, so 40px with a ratio of 1.5
     * becomes 60px. Only the retry button and the score label are scaled.
     */
    protected void adjustTextSize(){
        double ratio =  MyApplication.getInstance().HEIGHT_RATIO() ;
        float size = (float) (btnRetry.getTextSize() * ratio);
        btnRetry.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        size = (float) (lblScore.getTextSize() * ratio);
        lblScore.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
    }

    /**
     * Only positive sizes are scaled, so the negative MATCH_PARENT and WRAP_CONTENT constants are
     * left as they are. A width of 100 with a ratio of 0.75 becomes 75. The view's layout params
     * must be LinearLayout params, or the cast throws.
     */
    protected void adjustSize(View myView){
        double ratio =  MyApplication.getInstance().HEIGHT_RATIO() ;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) myView.getLayoutParams();
        if (lp.width > 0 ){
            lp.width = (int) (lp.width * ratio);
        }
        if (lp.height > 0 ){
            lp.height = (int) (lp.height * ratio);
        }
        myView.setLayoutParams(lp);

    }




    /**
     * Builds one row per target in the level definition. The first row reuses tgtView1, and each
     * later row is inflated and appended to tgtView1's parent.
     */
    protected void processTargetMessage(){

        Map statusTarget = (Map) parmDict.get("statusTarget");
        Map targetDict = (Map) parmDict.get("targetDictionary");

        Map targetDictionary = (Map) _levelDictionary.get("target");

        ViewGroup tableLayout = (ViewGroup) tgtView1.getParent();

        View previousRow = tgtView1;

        // Target keys must run without gaps from "1" to the key count. A missing key yields null,
        // and the split then throws.
        for(int i = 1; i < (targetDictionary.keySet().size()+1); i++) {
            // Each value has the form "element:count", so "E:12" means element E with 12 required.
            String[] nc = ((String) targetDictionary.get(String.format("%d", i))).split(":");
            String countElement = nc[0];
            int countRequired = Integer.parseInt(nc[1]);
            // A count in the game status overrides the level file's count for the same element. It
            // is stored as a String.
            if (targetDict.containsKey(countElement)) {
                countRequired = Integer.parseInt((String) targetDict.get(countElement));
            }

            View currentRow;
            TextView noText;
            ImageView tickImage;
            if ( i == 1)
            {
                // The text and tick views are found by the tags "99" and "98" in every row layout.
                noText = (TextView)previousRow.findViewWithTag("99");
                tickImage = (ImageView) previousRow.findViewWithTag("98");

            }
            else{
                LayoutInflater inflater = LayoutInflater.from(this);
                currentRow = inflater.inflate(R.layout.loss_tgt_view,null);
                currentRow.setVisibility(View.VISIBLE);
                tableLayout.addView(currentRow);


                noText = (TextView)currentRow.findViewWithTag("99");
                tickImage = (ImageView) currentRow.findViewWithTag("98");
            }
            String messageId = TARGET_MESSAGE.get(countElement);

            // The achieved count may be stored either as a String or as an Integer
            int achieved;
            if (statusTarget.get(countElement) instanceof String)
                achieved = Integer.parseInt((String)statusTarget.get(countElement));
            else
                achieved = (int)statusTarget.get(countElement);

            // The target is met when the achieved count is at least the required one, so 12
            // required and 12 achieved counts as met.
            if (countRequired <= achieved){

                tickImage.setImageResource(R.drawable.tgt_achieved);
                messageId = messageId.replace("0","2");
            }
            else{
                tickImage.setImageResource(R.drawable.tgt_failed);
                messageId = messageId.replace("0","1");
            }
            int resId = CommonUtility.getResourceId(this, messageId, "string");

            // The message string takes the achieved count first and the required count second.
            String message = String.format(getString(resId), achieved, countRequired);
            noText.setText(message);

        }
    }


    /**
     * The flag is reset when an ad is shown, so a later call skips the ad and goes through the
     * _adShown branch. _closeSender keeps the tapped button for AD_Closed. It is cleared when no
     * ad can be shown, so AD_Closed then returns false.
     */
    public void closeMe(View v){

        if (isWindowPopped)
            return;

        if (_closingStarted)
            return;

            _closingStarted = true;


        if (_adShown) {
            closeAfterAd(v,false);

            return;
        }
        else{
            _closeSender = v;
            if (MyApplication.getInstance().canShowAd()) {
                // If the ad fails to show, the screen moves on at once, as if ads were not
                // allowed.
                if (!MyApplication.getInstance().showChosenADS(this,v.getId())) {
                    closeAfterAd(v,true);
                }
                else
                {

                    _adShown = true;
                    _closingStarted = false;
                }

            }else{
                _closeSender = null;
                closeAfterAd(v, true);
            }
        }

    }

    /**
     * Called from the broadcast receiver with the id of the button that started the ad. It
     * finishes that button's action.
     */
    public void AD_dismissed(int adoption){
        switch (adoption){
            case R.id.btnClose:
                closeAfterAd(btnClose,false);
                break;
            case R.id.btnRetry:
                closeAfterAd(btnRetry,false);
                break;
        }
    }

    /**
     * Returns true only when a close was waiting on an ad, and it finishes that close.
     */
    public boolean AD_Closed(){
        if (_closeSender != null){
            closeAfterAd(_closeSender,false);
            return true;
        }
        return false;
    }

    /**
     * Both the ad and the no-ad paths end in moveOut.
     */
    private void closeAfterAd(View v,boolean noAd){

            moveOut(v);
    }


    private void moveOut(View v) {

        // Nulling the field makes sure the receiver is unregistered only once.
        if (mMessageReceiver !=  null) {
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            mMessageReceiver = null;
        }


        ShowColorGameOptions(v);

    }

    /**
     * Navigates by button id behind the same closingStarted guard: close goes to the main
     * controller and retry to the game.
     */
    private void MoveToNext(View v) {

        if (!closingStarted) {
            closingStarted = true;

            int option = v.getId();

            switch (option){
                case R.id.btnClose:
                    MusicManager.stop();
                    BaseUtility.startNextActivity(this, ActivityConstants.MAINCCONTROLLER, true);
                    break;
                case R.id.btnRetry:
                    MusicManager.stop();
                    BaseUtility.startNextActivity(this, ActivityConstants.COLORGAMECONTROLLER,true);

                    break;
                default:
                    break;
            }
        }
    }

    private void ShowColorGameOptions(View v){
        // The first call sets closingStarted, so later taps do nothing until poppedWindowClosed
        // clears the flag. Retry maps to option 0, and any other button maps to option 3.
        if (closingStarted) return;

        closingStarted = true;


        int _myLevel = (int) parmDict.get("myLevel");


        int option = v.getId();


        switch (option) {
            case R.id.btnRetry:
                nextOption(0);
                break;
            default:
                nextOption(3);
                break;

        }


    }

    private void nextOption(int nOption){
        switch (nOption){

            case 0:
                // Above the life-free level with no lives left, the out-of-lives popup is shown
                // instead of a restart. closingStarted stays set while the popup is open.
                if ((_myLevel > Constants.LIFEFREE_LEVEL) && SessionHelper.getMyLives() <= 0)
                {
                    MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
                    Bundle b = new Bundle();
                    b.putInt("colorfrom", nOption);

                    ActivityHelper.loadMyFragment(this,b,new OutofLivesFragment(), ActivityConstants.PopupWindowOutOfLives,false);

                    break;
                }
                // Stores the current level in the session before the game activity is started
                // again.
                SessionHelper.setAttribute(_myLevel,Constants.sessLEVEL);

                MusicManager.stop();
                BaseUtility.startNextActivity( this,ActivityConstants.COLORGAMECONTROLLER,true);
                break;

            case 3:
                // Go straight to title screen
                MusicManager.stop();
                BaseUtility.startNextActivity( this,ActivityConstants.MAINCCONTROLLER,true);
                break;
        }

    }

    @Override
    protected void onResume() {

        // The music follows the activity's lifecycle, resuming here and pausing in onPause.
        MusicManager.resume();
        super.onResume();

    }

    @Override
    protected void onPause() {

        MusicManager.pause();
        super.onPause();

    }


    /**
     * Called when the popup closes. It clears both guard flags so that the buttons work again.
     */
    public void poppedWindowClosed(){
        _windowPopped = false;
        closingStarted = false;
        _closingStarted = false;

    }


}
