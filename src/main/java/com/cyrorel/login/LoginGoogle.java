/*
 * Runs Google sign-in through Google Play services and reports the outcome to the host's
 * billingCallback rather than to a page. Two flags steer one shared GoogleApiClient callback.
 * autoLogin connects with both off, so a connection goes straight to the profile. login, once
 * GET_ACCOUNTS is granted, sets both on, so the first connection clears the default account and
 * reconnects toward the sign-in screen. That screen and any token consent screen return with
 * request code 0 to onActivityResult, which reconnects with needClear off. getProfileInformation
 * then fetches an OAuth token in the background and hands the account to billingCallback.
 */
package com.cyrorel.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.cyrorel.BillingActivity;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.GoogleApiService;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.PermissionRequest;

public class LoginGoogle {

    private static final String TAG = "@CyroRel." + LoginGoogle.class.getSimpleName();

    private static LoginGoogle instance;

    /**
     * Set by init and cast to Activity wherever an activity is needed, and to BillingActivity
     * after a failed auto login.
     */
    private Context context;

    /**
     * Created by each login call; onRequestPermissionsResult forwards to it, so that call must
     * follow a login.
     */
    private PermissionRequest permissionRequest;

    /**
     * Fetched again from GoogleApiService on every autoLogin and login, then reused by the
     * callback, the profile lookup and onActivityResult.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * True for a login started by the user, false for autoLogin; decides whether a failed
     * connection opens error or sign-in screens or sends the user back to the login page.
     */
    private boolean isLogin;

    /**
     * True from login until the sign-in screen returns RESULT_OK; while set, a connection clears
     * the default account instead of loading the profile.
     */
    private boolean needClear;

    private LoginGoogle() {
    }

    public static LoginGoogle getInstance() {
        if (instance == null) {
            instance = new LoginGoogle();
        }
        return instance;
    }

    private Activity getActivity() {
        return (Activity) context;
    }

    private GoogleApiService.Callback callback = new GoogleApiService.Callback() {
        @Override
        public void onConnected(Bundle connectionHint) {
            // Clearing the default account and reconnecting stops the previous account from being
            // reused silently; with needClear still on, a resolvable failure of that reconnect
            // opens the sign-in screen below.
            if (needClear) {
                Log.d(TAG, "clear default account");
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.disconnect();
                mGoogleApiClient.connect();
            } else {
                Log.d(TAG, "getProfileInformation");
                // The hosting activity stays open until the token is fetched, so that a consent
                // screen can return to it. The result is then delivered through billingCallback,
                // not through a page.
                getProfileInformation();
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            if (isLogin) {
                // With no resolution only the Play services error dialog is shown, and the login
                // goes no further.
                if (!result.hasResolution()) {
                    GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), getActivity(), 0).show();
                } else {
                    // The sign-in screen is started only while needClear is set, and with request
                    // code 0, the code onActivityResult acts on.
                    if (needClear) {
                        try {
                            Log.d(TAG, "open Google Login UI");
                            result.startResolutionForResult(getActivity(), 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, "", e);
                        }
                    }
                }
            } else {
                // A failed auto login forgets the current account and shows the login page; the
                // context must then be a BillingActivity.
                AccountManager.clearCurrentAccount();
                ((BillingActivity) getActivity()).forward(LoginMainPage.class);
            }
        }
    };

    private void getProfileInformation() {
        try {
            // A null person ends the login here with no dialog and no callback; any exception in
            // the lookup is only printed by the catch at the end.
            Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            if (person != null) {
                Log.d(TAG, "login google success");

                // The account name is both the userName passed on and the account getToken asks a
                // token for.
                final String userName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                final String userId = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getId();

                Log.d(TAG, "userName=" + userName);
                Log.d(TAG, "userId=" + userId);

                // GoogleAuthUtil.getToken must not run on the main thread, so it runs in
                // doInBackground while onPreExecute and onPostExecute handle the dialog and the
                // result on the main thread.
                AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

                    Dialog dialog;

                    UserRecoverableAuthException userRecoverableAuthException;

                    @Override
                    protected String doInBackground(Void... params) {

                        String token = null;

                        try {
                            token = GoogleAuthUtil.getToken(
                                    MyEngine.getEngine().getContext(),
                                    userName,
                                    "oauth2:https://www.googleapis.com/auth/plus.login");
                            Log.d(TAG, "token received");
                        } catch (UserRecoverableAuthException e) {
                            e.printStackTrace();
                            // Kept so onPostExecute can open the consent screen; any other
                            // exception leaves token null with no recovery intent.
                            userRecoverableAuthException = e;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return token;
                    }

                    @Override
                    protected void onPostExecute(String token) {
                        // dialog is set by onPreExecute, which runs before the task, so it is
                        // never null here.
                        dialog.dismiss();

                        if (token == null) {
                            // After consent, request code 0 comes back through onActivityResult(),
                            // which reconnects and retries. Any other failure ends the login with
                            // code 0, as a cancelled one.
                            if (userRecoverableAuthException != null) {
                                Intent recoveryIntent = userRecoverableAuthException.getIntent();
                                getActivity().startActivityForResult(recoveryIntent, 0);
                            } else {
                                getActivity().finish();
                                DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.login", null);
                            }
                        } else {
                            // The activity is finished first; billingCallback then gets code 1 and
                            // the login fields.
                            getActivity().finish();
                            Account account = new Account();
                            account.setType("type.google");
                            AccountManager.setCurrentAccount(account);

                            BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
                            DataCache.getInstance().blackDialogAccount = blackDialogAccount;
                            blackDialogAccount.account = account;
                            blackDialogAccount.userName = userName;
                            blackDialogAccount.userId = userId;
                            blackDialogAccount.token = token;

                            // Fixed order for the receiver: account type, user name (the account
                            // name), user id, token.
                            String[] loginParams = new String[]{
                                    blackDialogAccount.account.getType(),
                                    blackDialogAccount.userName,
                                    blackDialogAccount.userId,
                                    blackDialogAccount.token
                            };

                            DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.login", loginParams);
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        dialog = DialogUtil.createLoadDialog(MyEngine.getEngine().getContext());
                        // Cancelling the dialog interrupts the task and closes the activity; a
                        // cancelled AsyncTask skips onPostExecute.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancel(true);
                                getActivity().finish();
                            }
                        });
                        dialog.show();
                    }
                };
                asyncTask.execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        // Both flags off: a successful connection loads the profile at once, and a failed one
        // sends the user to the login page.
        isLogin = false;
        needClear = false;

        GoogleApiService.setCallback(callback);
        mGoogleApiClient = GoogleApiService.getGoogleApiClient();
        // Disconnecting before connecting forces a new connection, so the callback fires again
        // even if the client was already connected.
        mGoogleApiClient.disconnect();
        mGoogleApiClient.connect();
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // Only stores the context; no client or callback is set up until autoLogin or login.
        this.context = context;
    }

    /**
     * 操作登录
     */
    public void login() {

        // Runs when the permission request finishes; a refusal does nothing further.
        PermissionRequest.Callback callback = new PermissionRequest.Callback() {
            @Override
            public void onCallback(boolean isSuccess) {
                if (isSuccess) {
                    isLogin = true;
                    needClear = true;

                    GoogleApiService.setCallback(LoginGoogle.this.callback);
                    mGoogleApiClient = GoogleApiService.getGoogleApiClient();
                    mGoogleApiClient.disconnect();
                    mGoogleApiClient.connect();
                }
            }
        };

        permissionRequest = new PermissionRequest(getActivity());
        // The answer returns through the page's onRequestPermissionsResult and the method below,
        // with 10000 as its request code.
        permissionRequest.startRequest(Manifest.permission.GET_ACCOUNTS, 10000, callback);
    }

    /**
     * 处理onActivityResult()
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(requestCode=" + requestCode + ",resultCode=" + resultCode + ");");
        // Clearing needClear before reconnecting makes the next onConnected load the profile
        // instead of clearing the account again; a result other than RESULT_OK is ignored and
        // nothing reconnects.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                needClear = false;
                mGoogleApiClient.disconnect();
                mGoogleApiClient.connect();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // permissionRequest exists only after login has run, so this must not be reached before a
        // login.
        permissionRequest.onResponse(requestCode, permissions, grantResults);
    }
}
