/*
 * Shows a share popup with rows for two messaging apps and a close button, with the row views
 * routed through one onClick switch. The first target builds a plain-text send intent carrying the
 * app's store URL, looks for an installed activity whose package starts with a fixed prefix and
 * targets it directly, or shows an error dialog if none is found. The second target sets the
 * package on the intent and relies on ActivityNotFoundException when that app is absent. Text
 * sizes are scaled by the app's height ratio after fonts and layout are applied.
 */
package com.quaviren.tonydumdum;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quaviren.MyApplication;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.ui.AutoResizeTextView;

import java.util.List;

public class ShareFragment extends BaseFragment implements View.OnClickListener {
    private Button shareFB;
    private Button sharetwitter;
    private Button sharewhatsapp;
    private Button btn_close;

    private View viewFBShare;
    private View viewTwitter;
    private View viewWhatsApp;

    private View layout;

    private AutoResizeTextView lblVersion;

    private String TAG = "ShareFragment";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_share, container, false);

        shareFB = (Button) layout.findViewById(R.id.shareFB);
        sharetwitter = (Button) layout.findViewById(R.id.sharetwitter);
        sharewhatsapp = (Button) layout.findViewById(R.id.sharewhatsapp);
        btn_close = (Button) layout.findViewById(R.id.btnClose);

        viewFBShare = layout.findViewById(R.id.viewFBShare);
        viewTwitter = layout.findViewById(R.id.viewTwitter);
        viewWhatsApp = layout.findViewById(R.id.viewWhatsApp);

        viewFBShare.setOnClickListener(this);
        viewTwitter.setOnClickListener(this);
        viewWhatsApp.setOnClickListener(this);
        btn_close.setOnClickListener(this);

        setFonts(layout);
        setMyLayout(layout);

        adjustTextSize();

        return layout;
    }


    protected void adjustTextSize() {
        // Uses shareFB's size as the base for all three buttons. Example: 24 px with a ratio of
        // 1.25 gives 30 px.
        double factor = MyApplication.getInstance().HEIGHT_RATIO();
        float textSize = shareFB.getTextSize();
        textSize *= factor;
        shareFB.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        sharetwitter.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        sharewhatsapp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        adjustView(shareFB);
        adjustView(sharetwitter);
        adjustView(sharewhatsapp);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewTwitter:
                doShareTwitter(v);
                break;
            case R.id.viewWhatsApp:
                doShareWhatsApp(v);
                break;
            case R.id.btnClose:
                doClose(v);
                break;
            default:
                break;
        }
    }


    /**
     * Uses the first matching resolved activity; if none matches, it shows an error dialog instead
     * of a chooser.
     */
    public void doShareTwitter(View view) {
        try {
            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            // String.format fills the placeholder in the market_url pattern with this app's
            // package name.
            tweetIntent.putExtra(Intent.EXTRA_TEXT, String.format(getActivity().getString(R.string.market_url),
                    getActivity().getPackageName()
            ));
            tweetIntent.setType("text/plain");

            PackageManager packManager = getActivity().getPackageManager();
            // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which
            // startActivity needs for an implicit intent.
            List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

            boolean resolved = false;
            for (ResolveInfo resolveInfo : resolvedInfoList) {
                // A prefix match, so any package beginning with this string qualifies, and the
                // loop stops at the first one.
                if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                    // Setting the class name makes the intent explicit, so no chooser appears.
                    tweetIntent.setClassName(
                            resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name);
                    resolved = true;
                    break;
                }
            }
            if (resolved) {
                startActivity(tweetIntent);
            } else {
                DialogHelper.displayConfirmationWithTitle(getString(R.string.error), "Twitter app isn't found", getActivity(), getString(R.string.ok), null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void doShareWhatsApp(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
        sendIntent.setType("text/plain");
        // Restricts resolution to this one package; if it is not installed, startActivity throws
        // ActivityNotFoundException, which is caught below.
        sendIntent.setPackage("com.whatsapp");

        try {
            startActivity(sendIntent);
            startActivity(Intent.createChooser(sendIntent, "Post WhatsApp..."));
            Log.d(TAG, "Finished sending email...");
        } catch (ActivityNotFoundException ex) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.error), "WhatsApp not installed.", getActivity(), getString(R.string.ok), null, null);
        }
    }


}
