/*
 * Lazily builds one process-wide GoogleApiClient for Google+ sign-in and Play Games, and relays
 * its connection events to a single registered Callback. getGoogleApiClient creates the client on
 * first use with the engine's current activity and returns that same instance afterwards. It does
 * not connect the client, so callers must call connect themselves. setCallback should run before
 * connecting, because events that arrive while no callback is set are only logged.
 */
package com.cyrorel.google;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.cyrorel.os.MyEngine;

public class GoogleApiService {

    private static final String TAG = "@CyroRel." + GoogleApiService.class.getSimpleName();

    /**
     * Built once and never reset here, so it stays bound to the activity that was current at the
     * first call.
     */
    private static GoogleApiClient googleApiClient;
    /**
     * Holds one listener at a time; a later setCallback replaces the earlier one.
     */
    private static Callback callback;

    private static GoogleApiClient.ConnectionCallbacks connectionCallbacks =
            new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    Log.d(TAG, "GoogleApiClient onConnected");
                    if (callback != null) {
                        callback.onConnected(bundle);
                    }
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    // A suspension is not reported to the callback; the client just reconnects,
                    // and the next onConnected is forwarded as usual.
                    googleApiClient.connect();
                }
            };

    private static GoogleApiClient.OnConnectionFailedListener connectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {

                    Log.d(TAG, "GoogleApiClient onConnectionFailed");
                    if (callback != null) {
                        // The ConnectionResult is passed on unchanged, so the callback decides how
                        // to handle the failure.
                        callback.onConnectionFailed(connectionResult);
                    }
                }
            };

    public static GoogleApiClient getGoogleApiClient() {

        if (googleApiClient != null) {
            return googleApiClient;

        } else {

            Log.d(TAG, "GoogleApiClient create");

            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(MyEngine.getEngine().getActivity());
            builder.addConnectionCallbacks(connectionCallbacks);
            builder.addOnConnectionFailedListener(connectionFailedListener);
            builder.addApi(Plus.API);
            builder.addScope(Plus.SCOPE_PLUS_LOGIN);
            builder.addApi(Games.API);
            builder.addScope(Games.SCOPE_GAMES);
            googleApiClient = builder.build();

            return googleApiClient;
        }
    }

    public static void setCallback(Callback callback) {
        GoogleApiService.callback = callback;
    }

    public interface Callback {
        public void onConnected(Bundle bundle);
        public void onConnectionFailed(ConnectionResult result);
    }

}
