/*
 * Builds and shows SweetAlertDialog popups in the font from FontManager.
 * displayConfirmationWithTitle makes a two-button dialog when a confirm label is given; otherwise
 * it makes one button labelled with the cancel text. displayConfirmation always makes a single
 * button and sets the dialog's gravity value to 80. In both methods, pressing the confirm button
 * dismisses the dialog and then calls handler.onOK when a handler was given. A non-null handler is
 * also attached to the dialog through setHandler. A null message leaves the content text unset.
 */
package com.quaviren.helpers;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quaviren.managers.FontManager;

public class DialogHelper {


    /**
     * Callers such as rateOurApp pass a null confirmButtonText to get a single acknowledgement
     * button. A null handler is allowed, because every use of it is null-checked.
     */
    public static void displayConfirmationWithTitle(String title, String message, Context mContext, String cancelButtonText, String confirmButtonText, SweetAlertDialog.DCompletionHandler handler) {
        SweetAlertDialog alert = null;
        if (confirmButtonText != null) {
            alert = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE)
                                  .setTitleText(title)
                                  .setCancelText(cancelButtonText)
                                  .setConfirmText(confirmButtonText)
                                  .showCancelButton(true)
                                  .setTypface(FontManager.getFont())
                                  .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // The cancel button only dismisses the dialog, and
                                            // this listener never calls the handler.
                                            sDialog.cancel();
                                        }
                                  }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                              @Override
                                              public void onClick(SweetAlertDialog sDialog) {
                                                  // The dialog is dismissed before onOK runs, so work
                                                  // in the handler starts after this popup is closing.
                                                  sDialog.cancel();
                                                  if(handler!=null)
                                                  {
                                                      handler.onOK();
                                                  }

                                              }
                                  });

            if (message != null) {
                alert.setContentText(message);
            }

        } else {
            // single-button dialog: the cancel text labels the confirm button
            alert = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(title)
                    .setTypface(FontManager.getFont())
                    .setConfirmText(cancelButtonText)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                            if(handler!=null)
                            {
                                handler.onOK();
                            }

                        }
                    });
            if (message != null) {
                alert.setContentText(message);
            }
        }

        // The handler goes to the dialog only when it is non-null, matching the checks in the
        // click listeners.
        if (handler != null) {
            alert.setHandler(handler);
        }

        alert.show();

    }

    /**
     * Single-button variant. okButtonText labels the confirm button, which dismisses the dialog
     * and then calls onOK when a handler was given.
     */
    public static void displayConfirmation(String title, String message, Context mContext, String okButtonText, SweetAlertDialog.DCompletionHandler handler) {
        SweetAlertDialog alert = null;
        alert = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setTypface(FontManager.getFont())
                .setConfirmText(okButtonText)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        if (handler != null) {
                            handler.onOK();
                        }

                    }
                });
        if (message != null) {
            alert.setContentText(message);
        }

        if (handler != null) {
            alert.setHandler(handler);
        }
        alert.setGraviy(80);
        alert.show();

    }
}
