/*
 * Shows a message with an optional title and two buttons in one of two layouts, and hands each
 * button press to a DialogCallback. The constructor sets window features, then the layout, then
 * looks up views, wires listeners and fills in text, in that order, because each step uses what
 * the one before it prepared.
 */
package com.quaviren.utility.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quaviren.tonydumdum.R;

public class CustomAlertDialog extends Dialog {

    private Activity mActivity;
    private Button btn_Positive, btn_Negative;
    private String positiveBtnName, negativeBtnName, title, message;
    private DialogCallback mDialogCallback;
    private TextView tv_Title, tv_Message;

    public CustomAlertDialog(Activity activity, String positiveBtn, String negativeBtn, String title, String message,
                             boolean originalStyle, DialogCallback callback) {
        super(activity);
        // Window features must be requested before setContentView, which follows; the transparent
        // background lets the layout's own shape show instead of the default dialog frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.mActivity = activity;
        this.mDialogCallback = callback;

        this.title = title;
        this.message = message;
        this.positiveBtnName = positiveBtn;
        this.negativeBtnName = negativeBtn;
        if (originalStyle) {
            setContentView(R.layout.alert_box1);
        } else {
            setContentView(R.layout.alert_box);
        }


        initView();
        setListener();
        setData();
    }

    private void initView() {

        btn_Positive = (Button) findViewById(R.id.btn_Positive);
        btn_Negative = (Button) findViewById(R.id.btn_Negative);
        tv_Title = (TextView) findViewById(R.id.tv_Title);
        tv_Message = (TextView) findViewById(R.id.tv_Message);

    }

    private void setListener() {

        // title must be non-null here; an empty title hides the title view, and GONE frees the
        // space it would take.
        if (title.equalsIgnoreCase("")) {
            tv_Title.setVisibility(View.GONE);
        } else {
            tv_Title.setVisibility(View.VISIBLE);
        }


        btn_Positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons do not dismiss the dialog; the callback must do that if it should
                // close.
                mDialogCallback.onSubmit();
            }
        });
        btn_Negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogCallback.onCancle();
            }
        });
    }

    private void setData() {
        btn_Positive.setText(positiveBtnName);
        btn_Negative.setText(negativeBtnName);

        tv_Title.setText(title);
        tv_Message.setText(message);
    }


}
