/*
 * Singleton that signs a user in with Login with Amazon and hands the result to BlackDialogPage.
 * init must run first, because it stores the context and creates the loading dialog and
 * main-thread handler that every later step uses. login() asks for authorization. On success, a
 * chain of listeners fetches the profile and then the token, keeping the name and id in fields
 * shared between the listeners. Finally loginSuccess saves an Amazon account as current and
 * forwards. Errors and cancels along the chain are only logged, and the loading dialog is
 * dismissed if it was shown.
 */
package com.cyrorel.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.util.DialogUtil;

public class LoginAmazon {

    private static final String TAG = "@CyroRel." + LoginAmazon.class.getSimpleName();

    private Context context;
    private Handler handler;
    private Dialog dialog;

    private AmazonAuthorizationManager mAuthManager;

    private String userName;
    private String userId;
    private String token;

    private static LoginAmazon instance;

    /**
     * Created on the first call; later calls return the same object, so state set by init persists
     * across pages.
     */
    public static LoginAmazon getInstance() {
        if (instance == null) {
            instance = new LoginAmazon();
            return instance;
        } else {
            return instance;
        }
    }

    private LoginAmazon() {

    }

    /**
     * Calling init again replaces the context, dialog and handler. The context must also implement
     * IPageManager, because loginSuccess casts it in order to navigate.
     */
    public void init(Context context) {
        this.context = context;

        dialog = DialogUtil.createLoadDialog(getContext());
        // Not cancelable, so the spinner stays up while the profile and token requests are in
        // flight.
        dialog.setCancelable(false);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Passed both to authorize and to getToken, so the token covers the same scopes the user
     * approved.
     */
    private static final String[] APP_SCOPE = {
            "profile",
            "postal_code"
    };

    public void login() {

        try {
            Log.d(TAG, "login amazon start");

            // A new authorization manager is made on every login; the profile and token listeners
            // use whichever one was created last.
            mAuthManager = new AmazonAuthorizationManager(getContext(), Bundle.EMPTY);

            mAuthManager.authorize(APP_SCOPE, Bundle.EMPTY, new AuthorizationListenerImp());

        } catch (IllegalArgumentException e) {
            // The code treats an IllegalArgumentException from the manager as a missing or
            // incorrect API key; the user sees a short toast and no listener runs.
            Toast.makeText(getContext(), "APIKey is incorrect or does not exist.", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Unable to Use Amazon Authorization Manager. APIKey is incorrect or does not exist.", e);
        }

    }

    private Context getContext() {
        return context;
    }

    private class AuthorizationListenerImp implements AuthorizationListener {

        @Override
        public void onSuccess(Bundle response) {

            Log.d(TAG, "login amazon success");

            // The dialog appears only after authorization succeeds, which is why onError and
            // onCancel have nothing to dismiss.
            showDialog();

            mAuthManager.getProfile(new ProfileListener());
        }

        @Override
        public void onError(AuthError error) {
            Log.d(TAG, "login amazon error");
        }

        @Override
        public void onCancel(Bundle response) {
            Log.d(TAG, "login amazon cancel");
        }
    }

    private class ProfileListener implements APIListener {

        @Override
        public void onSuccess(Bundle response) {

            final Bundle profileBundle = response.getBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val);

            if (profileBundle != null) {

                Log.d(TAG, "amazon get profile success");

                // The profile's email address is kept as the user name.
                userName = profileBundle.getString(AuthzConstants.PROFILE_KEY.EMAIL.val);
                userId = profileBundle.getString(AuthzConstants.PROFILE_KEY.USER_ID.val);

                mAuthManager.getToken(APP_SCOPE, new TokenListener());

            } else {

                // A missing profile bundle ends the flow here, and no token is requested.
                dismissDialog();

                Log.d(TAG, "amazon get profile retrieving");
            }
        }

        @Override
        public void onError(AuthError ae) {
            Log.d(TAG, "amazon get profile error");

            dismissDialog();
        }
    }

    private class TokenListener implements APIListener {

        @Override
        public void onSuccess(Bundle response) {

            Log.d(TAG, "amazon get token success");

            token = response.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val);

            dismissDialog();

            // The profile values are passed along with the token; the token is null when the
            // response has no entry under that key.
            loginSuccess(userName, userId, token);
        }

        @Override
        public void onError(AuthError ae) {

            dismissDialog();

            Log.d(TAG, "amazon get token error");
        }
    }

    private void loginSuccess(String userName, String userId, String token) {

        Log.d(TAG, "amazon userName=" + userName);
        Log.d(TAG, "amazon userId=" + userId);
        Log.d(TAG, "amazon token received=" + (token != null));

        Account account = new Account();
        // Only the type is set on the saved account; the name, id and token reach BlackDialogPage
        // through DataCache instead.
        account.setType("type.amazon");

        AccountManager.setCurrentAccount(account);

        BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
        blackDialogAccount.account = account;
        blackDialogAccount.userName = userName;
        blackDialogAccount.userId = userId;
        blackDialogAccount.token = token;
        DataCache.getInstance().blackDialogAccount = blackDialogAccount;

        ((IPageManager)getContext()).forward(BlackDialogPage.class);
        ((IPageManager)getContext()).clearAllPageStack();
    }

    private void dismissDialog() {
        // Posting to the main looper keeps dialog changes on the UI thread whichever thread the
        // listener ran on, and keeps show and dismiss in call order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    private void showDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

}
