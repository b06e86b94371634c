/*
 * Runs RemoteHelper.request off the main thread with the first three string parameters and hands
 * back its string result.
 */
package com.bririlix.animalsound;

import android.os.AsyncTask;

class DecodeTask extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... params) {
            return RemoteHelper.request(params[0], params[1], params[2]);
    }
}
