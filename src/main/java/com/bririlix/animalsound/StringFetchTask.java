/*
 * Background task returning RemoteHelper.fetch(urls[0], urls[1]); execute needs at least two
 * strings.
 */
package com.bririlix.animalsound;

import android.os.AsyncTask;

class StringFetchTask extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... urls) {
        return RemoteHelper.fetch(urls[0], urls[1]);
    }
}
