/*
 * Shows a Google connect popup with connecting, failed and success panels and one action button.
 * The button's label decides what a tap does: the connect label switches the popup to its
 * connecting state and calls doGoogleLogin, and the ok label closes the popup. showFacebookWindow
 * sets panel visibility and the button label for states 0 to 3, so the label carries the state
 * between taps. onStart also calls doGoogleLogin, whose body is empty. The close button and the ok
 * path both end in closeME, which clears the host's popup flag and pops the fragment immediately.
 */
package com.quaviren.tonydumdum;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.quaviren.helpers.CleanupHelper;

@SuppressLint("ValidFragment")
public class GoogleConnectFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "GoogleConnectFragment";

    private Button btnClose;
    private Button btnConnect;
    private View layout;
    private View viewConnecting;
    private View viewFailed;
    private View viewSuccess;
    private ImageView waitImage;
    private AnimationDrawable frameAnimation;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Cleared to null in closeME.
     */
    private ConnectionResult mConnectionResult = null;
    /**
     * Request code used to invoke sign in user interactions.
     */
    private static final int RC_SIGN_IN = 105;
    public GoogleConnectFragment () {
    }
    ProgressDialog progress;

    /**
     * Both flags read true when arguments exist but lack the key, and stay false when there are no
     * arguments.
     */
    private boolean startConnecting = false;
    private boolean askFriend = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_google_connect, container, false);
        btnConnect = (Button) layout.findViewById(R.id.btnFBConnect);
        viewConnecting = (FrameLayout) layout.findViewById(R.id.connectingView);
        viewFailed = (FrameLayout) layout.findViewById(R.id.failedViewGOOG);
        viewSuccess = (FrameLayout) layout.findViewById(R.id.successView);
        btnClose = (Button) layout.findViewById(R.id.btnFBClose);
        waitImage = (ImageView) layout.findViewById(R.id.imgWaiting);
        // loading_anim is set as the background of the waiting image; frameAnimation is not
        // assigned anywhere here.
        waitImage.setBackgroundResource(R.drawable.loading_anim);
        waitImage.setAdjustViewBounds(true);
        waitImage.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
        btnClose.setOnClickListener(this);
        btnConnect.setOnClickListener(this);

        Bundle bundlein = getArguments();
        if (bundlein != null) {
            startConnecting = bundlein.getBoolean("startConnecting", true);
            askFriend = bundlein.getBoolean("askFriend", true);
        }
        setFonts(layout);
        return layout;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnFBClose:
                CancelCloseME(v);
                break;
            case R.id.btnFBConnect:
                // The label is compared with localized strings, so the text set by
                // showFacebookWindow decides the action.
                String btnTxt = ((Button) v).getText().toString();
                if (btnTxt.equals(getActivity().getString(R.string.connect))) {
                    // State 2 relabels the button to the connecting text, which matches neither
                    // branch, so later taps on it do nothing until another state sets the label.
                    showFacebookWindow(2, null);
                    doGoogleLogin(v);
                }
                if (btnTxt.equals(getActivity().getString(R.string.ok))) {
                    closeME(v);
                }
                break;
        }
    }

    public void CancelCloseME(View v) {
        closeME(v);
    }

    /**
     * popBackStackImmediate runs the pop synchronously; any exception from it, or from the flag
     * reset, is swallowed.
     */
    public void closeME(View v) {
        final LoginActivity activity = (LoginActivity) (getActivity());
        Handler hHandler = new Handler();
        hHandler.post(new Runnable() {
            public void run() {
            }
        });
        try {
            mConnectionResult = null;

            ((BaseActivity) getActivity())._windowPopped = false;
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        doGoogleLogin(null);
    }

    /**
     * Values 0 and 1 show the failed panel with the connect label, and 1 also sets the failure
     * text to msg. Value 2 shows the failed panel with the connecting label. Value 3 shows the
     * success panel with the ok label. Any other value changes nothing, and exceptions are
     * swallowed.
     */
    private void showFacebookWindow(int option, String msg) {
        try {
            switch (option) {
                case 0:
                    viewConnecting.setVisibility(View.INVISIBLE);
                    viewFailed.setVisibility(View.VISIBLE);
                    viewSuccess.setVisibility(View.INVISIBLE);
                    btnConnect.setText(getActivity().getString(R.string.connect));
                    break;
                case 1:
                    TextView failtext = viewFailed.findViewById(R.id.failedText);
                    failtext.setText(msg);
                    viewFailed.setVisibility(View.VISIBLE);
                    viewConnecting.setVisibility(View.INVISIBLE);
                    viewSuccess.setVisibility(View.INVISIBLE);
                    btnConnect.setText(getActivity().getString(R.string.connect));
                    break;
                case 2:
                    viewConnecting.setVisibility(View.INVISIBLE);
                    viewFailed.setVisibility(View.VISIBLE);
                    viewSuccess.setVisibility(View.INVISIBLE);
                    btnConnect.setText(getActivity().getString(R.string.connecting_to_google));
                    break;
                case 3:

                    viewConnecting.setVisibility(View.INVISIBLE);
                    viewFailed.setVisibility(View.INVISIBLE);
                    viewSuccess.setVisibility(View.VISIBLE);
                    btnConnect.setText(getActivity().getString(R.string.ok));
                    break;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
    private void doGoogleLogin(View view) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Unbinds the layout's drawables before asking the runtime to collect them, and only then
        // lets the base class destroy the view.
        CleanupHelper.unbindDrawables(layout);
        System.gc();

        super.onDestroyView();

    }




}
