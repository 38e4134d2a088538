/*
 * Drives Facebook login for the login pages through one shared instance. init stores the host
 * context and registers a result callback with the SDK's login manager, login opens the SDK login
 * screen, and the host's activity results come back through onActivityResult. A successful login,
 * or autoLogin with a cached token, leads to requestGraph, which asks the Graph API for the user's
 * name and business token, stores the account and opens the confirmation page. The context given
 * to init is cast to both Activity and IPageManager, so it must be both, and init must run before
 * any other call.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.ResUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginFacebook {

    private static final String TAG = "@CyroRel." + LoginFacebook.class.getSimpleName();

    /**
     * Single shared instance; the context and callbackManager it holds stay in place until init is
     * called again.
     */
    private static LoginFacebook instance;

    /**
     * Null until init creates it; onActivityResult hands results to it, and it routes login
     * results to callback below.
     */
    private CallbackManager callbackManager;

    private Context context;

    private LoginFacebook() {
    }

    /**
     * Receives the outcome of LoginManager's login. Cancel and error only log, so the user stays
     * on the current page; success goes on to requestGraph with the new token.
     */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onCancel() {
            Log.d(TAG, "login facebook cancel");
        }

        @Override
        public void onError(FacebookException exception) {
            Log.d(TAG, "login facebook error");
            Log.w(TAG, exception);
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d(TAG, "login facebook success");

            AccessToken accessToken = loginResult.getAccessToken();
            requestGraph(accessToken);
        }
    };

    public static LoginFacebook getInstance() {
        if (instance == null) {
            instance = new LoginFacebook();
        }
        return instance;
    }

    /**
     * 自动登录失败
     */
    private void autoLoginFail() {
        // Falls back to the manual login page; used when autoLogin ends with no token or the Graph
        // request returns no data.
        getPageManager().forward(LoginMainPage.class);
        getPageManager().clearAllPageStack();
    }

    private Context getContext() {
        return context;
    }

    private IPageManager getPageManager() {
        // Unchecked cast: the context passed to init has to implement IPageManager.
        return (IPageManager) getContext();
    }

    /**
     * 登录成功
     *
     * @param userName
     * @param userId
     * @param token
     * @param tokenBusiness
     */
    private void loginSuccess(String userName, String userId, String token, String tokenBusiness) {

        Log.d(TAG, "facebook userName=" + userName);
        Log.d(TAG, "facebook userId=" + userId);
        Log.d(TAG, "facebook token received");
        Log.d(TAG, "facebook tokenBusiness=" + tokenBusiness);

        // Only the account type is set on the account; the Facebook identity is kept in the
        // BlackDialogAccount put into DataCache before the page opens.
        Account account = new Account();
        account.setType("type.facebook");
        AccountManager.setCurrentAccount(account);

        BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
        blackDialogAccount.account = account;
        blackDialogAccount.userName = userName;
        blackDialogAccount.userId = userId;
        blackDialogAccount.token = token;
        blackDialogAccount.tokenBusiness = tokenBusiness;

        DataCache.getInstance().blackDialogAccount = blackDialogAccount;

        getPageManager().forward(BlackDialogPage.class);
        getPageManager().clearAllPageStack();
    }

    /**
     * 根据accessToken信息，请求Facebook Graph API
     *
     * @param accessToken
     */
    private void requestGraph(final AccessToken accessToken) {

        // The load dialog can't be cancelled, so it stays up until onCompleted dismisses it.
        final Dialog dialog = DialogUtil.createLoadDialog(context);
        dialog.setCancelable(false);
        dialog.show();

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,token_for_business");

        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                dialog.dismiss();

                JSONObject object = response.getJSONObject();
                // A failed request (no network, an expired token) carries no object: the user goes
                // back to the login page, as after a failed auto login.
                if (object == null) {
                    autoLoginFail();
                    return;
                }
                Log.d(TAG, object.toString());

                String userName = "";
                String userId;
                String token;
                String tokenBusiness = "";

                // The reads run in this order, so a missing name also skips token_for_business:
                // both then stay empty strings, and loginSuccess still runs with them.
                try {
                    userName = object.getString("name");
                    tokenBusiness = object.getString("token_for_business");
                } catch (Exception e) {
                }

                // User id and token come from the access token, not from the Graph response, so
                // the id field asked for above is not read.
                userId = accessToken.getUserId();
                token = accessToken.getToken();

                loginSuccess(userName, userId, token, tokenBusiness);
            }
        };
        // Queries the me node of the token's user; executeAsync returns at once and onCompleted
        // runs when the response arrives.
        GraphRequest request = new GraphRequest(accessToken, "me", parameters, null, callback);
        request.executeAsync();
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        // A token the SDK has cached from an earlier login skips the login screen and goes
        // straight to the Graph request.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            requestGraph(accessToken);
        } else {
            // With no cached token, waits for the SDK to report a token change. The first change
            // either proceeds with the current token or falls back to the login page, and
            // stopTracking keeps it from firing again.
            AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(
                        AccessToken oldAccessToken,
                        AccessToken currentAccessToken) {

                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null) {
                        requestGraph(accessToken);
                    } else {
                        autoLoginFail();
                    }

                    stopTracking();
                }
            };
        }
    }

    /**
     * 初始化Facebook登录
     *
     * @param context
     */
    public void init(Context context) {

        // The app id is only read and logged here; it isn't passed to the SDK.
        String facebook_app_id = ResUtil.getString("facebook_app_id");
        Log.d(TAG, "facebook_app_id=" + facebook_app_id);

        this.context = context;
        // The SDK gets the application context, while the page context is kept for dialogs, page
        // changes and the login call.
        FacebookSdk.sdkInitialize(this.context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    /**
     * 执行Facebook登录
     */
    public void login() {
        AccountManager.clearCurrentAccount();
        LoginManager.getInstance().logOut();
        // Clearing the current account and logging out of Facebook first drops any earlier
        // session, so the login screen asks again instead of reusing a cached token.
        LoginManager
                .getInstance()
                .logInWithReadPermissions((Activity) getContext(), Arrays.asList("public_profile"));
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
        // Passes each result on without checking the request code; the callback manager acts on
        // Facebook's own results and fires callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
