/*
 * Stand-in for a customised SweetAlertDialog (cn.pedant.SweetAlert; the served 1.3 lacks
 * DCompletionHandler, setTypface, setHandler and setGraviy): a Dialog, built in code, that shows its
 * title, content text and confirm/cancel buttons, or a progress bar for PROGRESS_TYPE. Its colour
 * red_btn_bg_color comes from the app's resources (cn.pedant.SweetAlert.R).
 */
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

    /**
     * Only types 0 and 5 exist in this stub. The library also defines ERROR_TYPE, SUCCESS_TYPE,
     * WARNING_TYPE and CUSTOM_IMAGE_TYPE (1 to 4), which show an icon this stub never draws.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int PROGRESS_TYPE = 5;

    private final TextView titleText;
    private final TextView contentText;
    private final Button cancelButton;
    private final Button confirmButton;
    private final ProgressHelper progressHelper;
    private OnSweetClickListener cancelClickListener;
    private OnSweetClickListener confirmClickListener;
    private DCompletionHandler handler;
    /** Set while the confirm listener runs, so that its cancel() does not count as a cancel. */
    private boolean confirming = false;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /**
     * onOK is for the confirm button; onCancel for the cancel button, the back key or a touch
     * outside.
     */
    public interface DCompletionHandler {
        void onOK();

        void onCancel();
    }

    /**
     * The views are made in code, with no layout resource or dialog theme; the library inflates
     * its own layout under its alert_dialog style.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        progressHelper = new ProgressHelper(progressBar);
        root.addView(progressBar);

        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(20);
        titleText.setVisibility(View.GONE);
        root.addView(titleText);

        contentText = new TextView(context);
        contentText.setGravity(Gravity.CENTER);
        contentText.setPadding(0, padding / 2, 0, 0);
        contentText.setVisibility(View.GONE);
        root.addView(contentText);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(0, padding, 0, 0);
        buttons.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        root.addView(buttons);

        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(SweetAlertDialog.this);
                } else {
                    // With no cancel listener the stub calls cancel(), while the library's dialog
                    // dismisses with its animation.
                    cancel();
                }
            }
        });
        buttons.addView(cancelButton);

        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirming = true;
                    confirmClickListener.onClick(SweetAlertDialog.this);
                    confirming = false;
                } else {
                    // With no confirm listener the stub dismisses at once, while the library plays
                    // its dismiss animation through dismissWithAnimation.
                    dismiss();
                    if (handler != null)
                        handler.onOK();
                }
            }
        });
        buttons.addView(confirmButton);

        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText.setText(text);
        titleText.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText.setText(text);
        contentText.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setTypface(Typeface typeface) {
        titleText.setTypeface(typeface);
        contentText.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
        confirmButton.setTypeface(typeface);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public void setHandler(DCompletionHandler handler) {
        this.handler = handler;
    }

    /**
     * Places the dialog in its window by the given Gravity value, e.g. 80 (BOTTOM).
     */
    public void setGraviy(int gravity) {
        getWindow().setGravity(gravity);
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    /**
     * A cancel from the cancel button, the back key or a touch outside tells the handler; the
     * cancel() that a confirm listener makes to close the dialog does not.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (!confirming && handler != null)
            handler.onCancel();
    }
}
