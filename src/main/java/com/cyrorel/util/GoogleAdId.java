/*
 * Fetches the Google advertising ID on a background task and stores it in DataCache's
 * importParams.adData, then calls the listener on the main thread. All of the work starts from the
 * constructor, so creating an instance is enough.
 */
package com.cyrorel.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.cyrorel.data.DataCache;

public class GoogleAdId {

    public GoogleAdId(final Context context, final OnCompleteListener listener) {
        try {
            // If the Play services ads class is absent, the listener is called synchronously and
            // no lookup runs.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException e) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Any failure is printed and swallowed, leaving adData as it was;
                    // onPostExecute still notifies the listener.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    DataCache.getInstance().importParams.adData = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }.execute();

    }

    public interface OnCompleteListener {
        void onComplete();
    }

}
