/*
 * Stand-in for Google Play services' GoogleApiClient. The device has one account, the stand-in user,
 * chosen for the app at first: connecting then succeeds. Once Plus.AccountApi.clearDefaultAccount
 * has cleared the choice, connecting fails with a resolution (the account picker) until the picker
 * chooses again. Answers come on the main looper; disconnect() drops an answer not yet given.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public static final String STAND_IN_ACCOUNT = "standin.user@gmail.example";

    /** The account chosen for the app on this device, or null. */
    public static String chosenAccount = STAND_IN_ACCOUNT;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Builder builder;
    private boolean connecting;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            if (chosenAccount != null) {
                builder.connectionCallbacks.onConnected(null);
            } else {
                builder.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
            }
        });
    }

    public void disconnect() {
        connecting = false;
    }

    public static class Builder {

        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
        }

        /**
         * Keeps only the last listener, unlike Play services, which keeps every one added.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks = listener;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        /**
         * No API need be added here; Play services' build throws IllegalArgumentException without
         * one.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
