/*
 * Builds the about screen. It inflates the layout, shows the app name with the build's version
 * name, wires click handling for the share, email and close areas, and then rescales fonts and
 * margins to the screen. Clicks arrive in onClick, which dispatches by view id to doFollowUs,
 * doEmailUs or doClose. doFollowUs sends a plain-text share of the store URL straight to an
 * installed activity whose package starts with the checked prefix. doEmailUs opens a chooser for a
 * send intent. Both report failure through DialogHelper dialogs, and the view tree is unbound when
 * the view is destroyed.
 */
package com.quaviren.tonydumdum;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quaviren.MyApplication;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.ui.AutoResizeTextView;

import java.util.List;

/**
 * Screen scaling and font setup come from BaseFragment, and the fragment is its own click listener
 * for every view wired in onCreateView.
 */
public class AboutusFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "AboutusFragment";
    private View layout;
    private Button like_us;
    private Button follow_us;
    private Button email_us;
    private View viewLikeus;
    private View viewFollowus;
    private View viewEmailus;
    private AutoResizeTextView lblVersion;
    private Button btn_close;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_aboutus,container,false);

        like_us = layout.findViewById(R.id.like_us);
        follow_us = layout.findViewById(R.id.follow_us);
        email_us = layout.findViewById(R.id.email_us);
        viewLikeus = layout.findViewById(R.id.viewLikeUs);
        viewFollowus = layout.findViewById(R.id.viewFollowUs);
        viewEmailus = layout.findViewById(R.id.viewEmailUs);
        lblVersion = layout.findViewById(R.id.lbl_version);
        // Formats as the app name, a space, "v" and the version name, for example the app name
        // followed by " v1.61" with the BuildConfig shown.
        String version = String.format("%s v%s", getResources().getString(R.string.app_name), BuildConfig.VERSION_NAME);
        lblVersion.setText(version);

        btn_close = layout.findViewById(R.id.btnClose);

        // The clickable containers get the listener, not the inner buttons, so onClick sees the
        // container ids and btnClose.
        viewLikeus.setOnClickListener(this);
        viewFollowus.setOnClickListener(this);
        viewEmailus.setOnClickListener(this);
        btn_close.setOnClickListener(this);

        setFonts(layout);
        // setMyLayout relies on this layout holding views with the ids layout_top and layout_main.
        setMyLayout(layout);
        // Must run only once per view creation, because it multiplies the current text size and
        // margins; a second call would scale them again.
        adjustTextSize();

        return layout;
    }
    // Scales the button text sizes and margins by the screen height ratio
    protected void adjustTextSize() {
        double HEIGHTMP = MyApplication.getInstance().HEIGHT_RATIO();
        // One size, read from like_us in pixels, is applied to all three buttons; for example,
        // 40px at a height ratio of 1.5 becomes 60px on each.
        float textSize = (float) (like_us.getTextSize() * HEIGHTMP);

        // COMPLEX_UNIT_PX is needed because getTextSize returns pixels, and the default unit (sp)
        // would scale the value a second time.
        like_us.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        follow_us.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        email_us.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

        adjustView(like_us);
        adjustView(follow_us);
        adjustView(email_us);

    }

    @Override
    public void onClick(View view) {
        // Any id without a case here is ignored.
        switch (view.getId()) {
            case R.id.viewFollowUs:
                doFollowUs(view);
                break;
            case R.id.viewEmailUs:
                doEmailUs(view);
                break;
            case R.id.btnClose:
                doClose(view);
                break;
        }
    }

    /**
     * Scans every installed application's package name with exact equality and returns false when
     * none matches, including when the list is empty.
     */
    public boolean doesPackageExist(String targetPackage) {
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = getActivity().getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }
    public void doFollowUs(View view) {
        try {
            // ACTION_SEND with the text/plain type makes queryIntentActivities list share targets;
            // the extra text is the market_url resource formatted with this app's package name.
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString (R.string.market_url), getActivity().getPackageName()));
            intent.setType("text/plain");

            final PackageManager pm = getActivity().getPackageManager();
            // MATCH_DEFAULT_ONLY limits results to activities that accept implicit intents with
            // CATEGORY_DEFAULT, the same set startActivity could pick from.
            final List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (final ResolveInfo info : matches) {
                if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                    // setClassName makes the intent explicit so no chooser appears; the first
                    // matching activity wins and the method returns.
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    startActivity(intent);
                    return;
                }
            }
            // Reached only when no resolved activity's package starts with the prefix, which
            // includes an empty result list.
            DialogHelper.displayConfirmationWithTitle(getString(R.string.error),"Twitter app isn't found",getActivity(),getString(R.string.ok),null,null);
        } catch (Exception ex) {
            // Any exception is only printed to the stack trace, and no dialog is shown.
            ex.printStackTrace();
        }
    }
    /**
     * Adds a follow link built from the screen name to the caller's intent and starts it, so the
     * caller must already have set the action and type.
     */
    public void follow(Intent intent) {
        final String name = "ExampleAccount";//Twitter screen name
        intent.putExtra(Intent.EXTRA_TEXT, String.format("https://twitter.com/intent/follow?user_id=%s", name));
        startActivity(intent);
    }

    public void doEmailUs(View view){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setData(Uri.parse("mailto:"));
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // startActivity returns once the chooser is launched, so the log line runs before any
            // mail is actually sent.
            startActivity(Intent.createChooser(sendIntent, "Send mail..."));
            Log.d(TAG, "Finished sending email...");
        } catch (ActivityNotFoundException ex) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.error),"There is no email client installed.",getActivity(),getString(R.string.ok),null,null);
        }
    }
    @Override
    public void doClose(View view) {
        // Resets the popup flag through the activity, which may reset the fragment beneath on the
        // back stack instead, and then pops this fragment. An IllegalStateException, as thrown
        // after the state has been saved, is swallowed.
        try {
            ((BaseActivity)getActivity()).setWindowPopped(false);
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (IllegalStateException e) {

        }
    }
    @Override
    public void onDestroyView() {
        // Drawables are unbound before super, while layout still holds the tree; System.gc only
        // requests a collection.
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }
    protected void adjustMarginSize() {

    }
    public void doSettings(View view) {

    }
    /**
     * The body is empty, so nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
