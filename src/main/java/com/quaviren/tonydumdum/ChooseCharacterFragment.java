/*
 * Shows four characters (butterfly, dog, cat, rabbit), each with a button that reads "Set" when
 * the character is owned or a price when it is not, and lets the user switch the active character
 * or start buying one. onCreateView wires the click handlers, registers a receiver for purchase
 * broadcasts, and copies product maps from the fragment arguments into productList. Only after
 * that do setViewPurchase and setCurrentSlection fill in button labels and visibility. onClick
 * routes a buy button by its label: the localized "set" text selects the character through
 * changeAnimal, and any other text goes to doBuyUs. The closingStarted flag, raised once by
 * doClose, stops later clicks and results.
 */
package com.quaviren.tonydumdum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.DialogHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class ChooseCharacterFragment extends BaseFragment implements View.OnClickListener{

    private String TAG = "ChooseCharacterFragment";
    /**
     * Raised by doClose and never cleared; onActivityResult, onClick, doLockMessage and doBuyUs
     * all return early once it is true.
     */
    boolean closingStarted = false;
    private View layout;
    private Button btnPurchase;

    private TextView txt_thm_butterfly,txt_thm_dog,txt_thm_cat,txt_thm_rabbit;
    private Button btn_buy_butterfly,btn_buy_dog,btn_buy_cat,btn_buy_rabbit;
    private Button btn_close;
    private View viewDog,viewCat,viewButterfly;

    /**
     * Short product key ("butterfly", "dog", "cat" or "rabbit"), chosen by doBuyUs from the id of
     * the clicked button.
     */
    private String sku;
    private String checkedMark = "✓";

    /**
     * Maps a short product key such as "cat" to a map whose "price", "description" and "title"
     * entries setPrice reads as strings. It is filled once from the fragment arguments in
     * onCreateView.
     */
    private HashMap<String, HashMap> productList = new HashMap<>();

    public ChooseCharacterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Once closing has begun, results are dropped rather than passed to a fragment that is
        // being popped.
        if (closingStarted) { return; }
        super.onActivityResult(requestCode,resultCode, data);
    }

    @Override
    public void doClose(View v){
        if (closingStarted) { return; }
        closingStarted = true;
        // The receiver is unregistered before the pop, so a late purchase broadcast cannot relabel
        // buttons of a fragment that is leaving.
        MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
        // Exceptions from the steps below are printed and swallowed, and closingStarted stays true
        // even if the pop fails.
        try{
            ((BaseActivity)getActivity()).setWindowPopped(false);
            if (getActivity() instanceof ColorGameActivity)
                ((ColorGameActivity)getActivity()).allPopusRemoved();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            fm.popBackStack();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onClick(View v) {
        // doLockMessage sets windowPopped while its dialog is showing, so clicks are ignored until
        // that dialog's OK or cancel clears it.
        if (closingStarted || windowPopped) {
            return;
        }

        // Every view given this listener is a Button. The label is uppercased and trimmed so the
        // comparison with the localized "set" string ignores case and spaces; for example, "Set "
        // becomes "SET".
        String txt = (((Button)v).getText().toString()).toUpperCase().trim();
        switch (v.getId())
        {
            case R.id.btnClose:
                doClose(v);
                break;
            case R.id.btn_buy_butterfly:
            case R.id.btn_buy_dog:
            case R.id.btn_buy_cat:
            case R.id.btn_buy_rabbit:
                // Owned characters are labelled "Set" by setPurchaseText and setPurchaseSKU, so
                // any other label, such as a price, counts as a buy request.
                String set = getString(R.string.set).toUpperCase().trim();
                if (txt.equals(set)) {
                    doSelectUs(v);
                } else {
                    doBuyUs(v);
                }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are looked up before setViewPurchase and setCurrentSlection write to them.
        // productList is also filled before setViewPurchase, because setPrice reads it.
        layout = inflater.inflate(R.layout.fragment_chose_character, container, false);
        viewDog = layout.findViewById(R.id.viewDog);
        viewCat = layout.findViewById(R.id.viewCat);
        viewButterfly = layout.findViewById(R.id.viewButterfly);

        btn_buy_dog  = (Button)layout.findViewById(R.id.btn_buy_dog);
        btn_buy_butterfly = (Button)layout.findViewById(R.id.btn_buy_butterfly);
        btn_buy_cat = (Button)layout.findViewById(R.id.btn_buy_cat);
        btn_buy_rabbit = (Button)layout.findViewById(R.id.btn_buy_rabbit);

        btn_close = (Button)layout.findViewById(R.id.btnClose);
        txt_thm_butterfly = (TextView)layout.findViewById(R.id.txt_thm_butterfly);
        txt_thm_dog = (TextView)layout.findViewById(R.id.txt_thm_dog);
        txt_thm_cat = (TextView)layout.findViewById(R.id.txt_thm_cat);
        txt_thm_rabbit = (TextView)layout.findViewById(R.id.txt_thm_rabbit);


        btn_buy_dog.setOnClickListener(this);
        btn_buy_butterfly.setOnClickListener(this);
        btn_buy_cat.setOnClickListener(this);
        btn_buy_rabbit.setOnClickListener(this);

        btn_close.setOnClickListener(this);


        // mMessageReceiver checks for this same action string, and doClose unregisters the
        // receiver.
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.tonydumdum.ThemePurchasedNotification");

        Bundle args = getArguments();
        if (args!= null) {
            // Each argument value is cast to a Serializable HashMap, and its key becomes the short
            // product key that setPrice looks up.
            Set<String> keys = args.keySet();
            for (String key : keys) {
                HashMap hm = (HashMap)args.getSerializable(key);
                productList.put(key, hm);
            }
        }

        adjustView(layout.findViewById(R.id.layout_top));

        setFonts(layout);
        setViewPurchase();
        setCurrentSlection();
        return layout;
    }

    /**
     * Passes each entry of the purchase-status map from AnimalConfig to setPurchaseText. Product
     * ids that setPurchaseText does not know leave every button unchanged.
     */
    private void setViewPurchase(){
        HashMap<String, Boolean> purchase = AnimalConfig.getInstance().getPurchaseStatus();
        Set<String> keys = purchase.keySet();
        for (String key:keys){
            setPurchaseText(key, purchase.get(key));
        }
    }
    /**
     * Indices are 0 butterfly, 1 dog, 2 cat and 3 rabbit, the same as in doSelectUs. For the
     * current index, the parent of that character's button is hidden and the other three are
     * shown, while the txt_thm labels are toggled per case. Any other value leaves visibility as
     * it was.
     */
    private void setCurrentSlection(){

        int currentAnimal = AnimalConfig.getInstance().getCurrentANIMAL();
        switch (currentAnimal){
            case 0:
                ((View)btn_buy_butterfly.getParent()).setVisibility(View.GONE);
                ((View)btn_buy_dog.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_cat.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_rabbit.getParent()).setVisibility(View.VISIBLE);
                txt_thm_butterfly.setVisibility(View.VISIBLE);
                txt_thm_dog.setVisibility(View.GONE);
                txt_thm_cat.setVisibility(View.GONE);
                txt_thm_rabbit.setVisibility(View.GONE);
                break;
            case 1:
                ((View)btn_buy_butterfly.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_dog.getParent()).setVisibility(View.GONE);
                ((View)btn_buy_cat.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_rabbit.getParent()).setVisibility(View.VISIBLE);
                txt_thm_butterfly.setVisibility(View.GONE);
                txt_thm_dog.setVisibility(View.VISIBLE);
                txt_thm_cat.setVisibility(View.GONE);
                txt_thm_rabbit.setVisibility(View.GONE);
                break;
            case 2:
                ((View)btn_buy_butterfly.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_dog.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_cat.getParent()).setVisibility(View.GONE);
                ((View)btn_buy_rabbit.getParent()).setVisibility(View.VISIBLE);
                txt_thm_butterfly.setVisibility(View.VISIBLE);
                txt_thm_dog.setVisibility(View.GONE);
                txt_thm_cat.setVisibility(View.VISIBLE);
                txt_thm_rabbit.setVisibility(View.GONE);
                break;
            case 3:
                ((View)btn_buy_butterfly.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_dog.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_cat.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_rabbit.getParent()).setVisibility(View.GONE);
                txt_thm_butterfly.setVisibility(View.VISIBLE);
                txt_thm_dog.setVisibility(View.GONE);
                txt_thm_cat.setVisibility(View.GONE);
                txt_thm_rabbit.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sets the button text to the "price" entry only when productList holds the key; otherwise the
     * button keeps its current label. For example, key "cat" with price "0.99" makes the cat
     * button read "0.99".
     */
    private void setPrice(Button button, String sku){
        if (productList.containsKey(sku)){
            HashMap hm = productList.get(sku);
            String price = (String)hm.get("price");
            String description = (String)hm.get("description");
            String title = (String)hm.get("title");

            button.setText(price);
        }
    }

    /**
     * Takes the short key carried by the purchase broadcast and relabels only that character's
     * button "Set". Unknown keys change nothing, and a null key throws NullPointerException from
     * the String switch.
     */
    private void setPurchaseSKU(String sku){
        switch (sku){
            case "butterfly":
                btn_buy_butterfly.setText("Set");
                break;
            case "dog":
                btn_buy_dog.setText("Set");
                break;
            case "cat":
                btn_buy_cat.setText("Set");
                break;
            case "rabbit":
                btn_buy_rabbit.setText("Set");
                break;
        }
    }


    /**
     * Maps the full product id from the purchase-status map to a button and its short productList
     * key. For example, "com.quaviren.tonydumdum.rab" maps to the rabbit button and "rabbit". A
     * true status shows "Set"; a false status shows the price when one is known.
     */
    private void setPurchaseText(String sku, boolean status){
        switch (sku){
            case "com.quaviren.tonydumdum.cat":
                if (status){
                    btn_buy_cat.setText("Set");
                }
                else{
                    setPrice(btn_buy_cat, "cat");
                }
                break;
            case "com.quaviren.tonydumdum.dog":
                if (status){
                    btn_buy_dog.setText("Set");
                }
                else{
                    setPrice(btn_buy_dog, "dog");
                }
                break;
            case "com.quaviren.tonydumdum.rab":
                if (status){
                    btn_buy_rabbit.setText("Set");
                }
                else{
                    setPrice(btn_buy_rabbit, "rabbit");
                }

                break;
            case "com.quaviren.tonydumdum.fly":
                if (status){
                    btn_buy_butterfly.setText("Set");
                }
                else{
                    setPrice(btn_buy_butterfly, "butterfly");
                }
                break;
        }

    }


    /**
     * On the purchase broadcast, relabels the bought character's button "Set" and re-enables the
     * button that doBuyUs disabled. It also clears purchasingProgress so another purchase can
     * start.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.quaviren.tonydumdum.ThemePurchasedNotification")){
                String sku = intent.getStringExtra("sku");
                setPurchaseSKU(sku);
                purchasingProgress = false;
                btnPurchase.setEnabled(true);
            }

        }
    };


    /**
     * If the index is already current, shows a dialog and changes nothing. Otherwise it stores the
     * index in AnimalConfig and, when hosted by ColorGameActivity, posts activity.changeAnimal to
     * the main looper so it runs after this click handler returns.
     */
    public void changeAnimal(int animal){
        int currentAnimal = AnimalConfig.getInstance().getCurrentANIMAL();
        if (currentAnimal == animal){
            DialogHelper.displayConfirmationWithTitle("Chosen Character has already been set.", null, getActivity(), "OK", null, null);
        }
        else {
            AnimalConfig.getInstance().setCurrentANIMAL(animal);
            if (getActivity() instanceof ColorGameActivity) {
                final ColorGameActivity activity = ((ColorGameActivity) getActivity());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        activity.changeAnimal();
                    }
                });
            }
        }
        // Both refreshes run in every case, after setCurrentANIMAL, so the new character's button
        // is hidden and all labels are reread.
        setCurrentSlection();
        setViewPurchase();
    }

    /**
     * Converts a button id to a character index (butterfly 0, dog 1, rabbit 3, cat 2) and passes
     * it to changeAnimal. Exceptions are printed and swallowed.
     */
    public void doSelectUs(View v){
        try {
            switch (v.getId()) {
                case R.id.btn_buy_butterfly:
                {
                    AnimalConfig.getInstance();
                    changeAnimal(0);
                    break;
                }
                case R.id.btn_buy_dog:
                {
                    AnimalConfig.getInstance();
                    changeAnimal(1);
                    break;
                }
                case R.id.btn_buy_rabbit:
                {
                    AnimalConfig.getInstance();
                    changeAnimal(3);
                    break;
                }
                case R.id.btn_buy_cat:
                {
                    AnimalConfig.getInstance();
                    changeAnimal(2);
                    break;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog title and message for a locked character, with required level 4 for the
     * butterfly, 8 for the dog and 12 for the rabbit. Any other id keeps level 7 and shows both
     * strings unformatted. windowPopped stays true until the dialog's OK or cancel clears it.
     */
    public void doLockMessage(View v){
        if (closingStarted) { return; }
        windowPopped = true;
        String msg = getString(R.string.achieve_cat);
        String strAnimal = getString(R.string.unlock);
        int levelID = 7;
        String avataName = "";
        switch (v.getId())
        {
            case R.id.btn_buy_butterfly:
                strAnimal = String.format(strAnimal, getString(R.string.butterfly_messagestrip));
                levelID = 4;
                avataName = getString(R.string.butterfly_messagestrip);
                // The format arguments are the level, the cat's name and the avatar's name, in
                // that order. Locale.US formats the level with Western digits whatever the device
                // locale.
                msg = String.format(Locale.US, msg, levelID, getString(R.string.cat_messagestrip), avataName);
                break;
            case R.id.btn_buy_dog:
                strAnimal = String.format(strAnimal, getString(R.string.dog_messagestrip));
                levelID = 8;
                avataName = getString(R.string.dog_messagestrip);
                msg = String.format(Locale.US, msg, levelID, getString(R.string.cat_messagestrip), avataName);
                break;
            case R.id.btn_buy_rabbit:
                strAnimal = String.format(strAnimal, getString(R.string.rabbit_messagestrip));
                levelID = 12;
                avataName = getString(R.string.rabbit_messagestrip);
                msg = String.format(Locale.US, msg, levelID, getString(R.string.cat_messagestrip), avataName);
                break;

            default:
                break;
        }

        DialogHelper.displayConfirmationWithTitle(strAnimal, msg, getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
            @Override
            public void onCancel() {
                windowPopped = false;
            }
            @Override
            public void onOK() {
                windowPopped = false;
            }
        });
    }




    /**
     * True from the start of doBuyUs until either the purchase broadcast or the empty-label early
     * return clears it; while true, a second buy request returns at once.
     */
    private boolean purchasingProgress;
    public void doBuyUs(View v){
        if (closingStarted || purchasingProgress) {return;}

        switch (v.getId()) {
            case R.id.btn_buy_butterfly:
                sku = "butterfly";
                break;
            case R.id.btn_buy_cat:
                sku = "cat";
                break;
            case R.id.btn_buy_dog:
                sku = "dog";
                break;
            case R.id.btn_buy_rabbit:
                sku = "rabbit";
                break;
            default:
                break;
        }

        // The clicked button is kept so that mMessageReceiver can re-enable it when the purchase
        // notification arrives.
        btnPurchase = (Button)v;
        purchasingProgress = true;

        Constants.PLAY_SOUND_CLICK();

        btnPurchase.setEnabled(false);
        String txt = btnPurchase.getText().toString();
        // A button with no label has no known price, so the request ends here and the button is
        // re-enabled at once.
        if (txt == null || txt.equals("")){
            btnPurchase.setEnabled(true);
            purchasingProgress = false;
            return;
        }

        // Showing the wait dialog needs an attached activity; any exception here is printed and
        // swallowed.
        try{
            final String base64EncodedPublicKey ="inapp:" + getActivity().getPackageName() + ":" + sku;
            MyApplication.getInstance().showWait(getActivity(), "Connecting to playStore...");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
