/*
 * Abstract AsyncTask that fetches the URL given as its first argument off the main thread, reads
 * the body as an integer and passes the number to the subclass's onResponseReceived on the main
 * thread.
 */
package com.obbevel.circle.box.util;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public abstract class CallServiceTask extends AsyncTask<String, Void, Long> implements ResponceIF {
   Activity activity;

    protected CallServiceTask(Activity activity) {
        this.activity = activity;
    }
    /**
     * Each line is parsed and replaces the previous value, so a body of 3 then 7 yields 7. Any
     * exception, including a non-numeric line, returns what was parsed so far, or 0.
     */
    @Override
    protected Long doInBackground(String... params) {
        long result = 0;
        try {
            URL url = new URL(params[0]);
            InputStream is = url.openStream();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {

                String line = "";

                while ((line = reader.readLine()) != null) {
                    result = Integer.parseInt(line);
                }
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Long result) {
        onResponseReceived(result);
    }

    @Override
    public abstract void onResponseReceived(Long result);
}
