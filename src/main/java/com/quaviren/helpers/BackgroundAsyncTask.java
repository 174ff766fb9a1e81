/*
 * AsyncTask subclass whose background step returns null and does nothing else.
 */
package com.quaviren.helpers;

import android.os.AsyncTask;

public class BackgroundAsyncTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] objects) {

        return null;
    }
}
