/*
 * Stand-in for the progress helper of a customised SweetAlertDialog (cn.pedant.SweetAlert; the
 * served 1.3 lacks the dialog's other members): colours the dialog's progress bar.
 */
package cn.pedant.SweetAlert;

import android.content.res.ColorStateList;
import android.widget.ProgressBar;

public class ProgressHelper {

    private final ProgressBar progressBar;

    ProgressHelper(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setBarColor(int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
