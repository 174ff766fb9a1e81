package com.quaviren.utility.dialogs;

/**
 * Buttons of a CustomAlertDialog. The dialog does not dismiss itself; the callback does if needed.
 */
public interface DialogCallback {

    /** The positive button was tapped. */
    void onSubmit();

    /** The negative button was tapped. */
    void onCancle();
}
