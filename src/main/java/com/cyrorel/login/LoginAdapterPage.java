/*
 * Dialog page that starts a login flow. On create it initializes every login provider that
 * BillingFunction enables and asks for permission to read external storage. Once that is granted,
 * it routes either to a login with the saved account or to an account-change page, depending on
 * the state page argument. If permission is denied, the page steps back instead. Activity results,
 * resume and destroy are forwarded to the providers that use them, and permission results go back
 * to the PermissionRequest.
 */
package com.cyrorel.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyrorel.BillingFunction;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.util.PermissionRequest;

public class LoginAdapterPage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel." + LoginAdapterPage.class.getSimpleName();

    /**
     * Page argument key whose int value selects login() for STATE_LOGIN or loginChange() for
     * STATE_LOGIN_CHANGE.
     */
    public static final String STATE = "state";
    public static final byte STATE_LOGIN = 1;
    public static final byte STATE_LOGIN_CHANGE = 2;

    private PermissionRequest permissionRequest;
    /**
     * Stays 0 when the page args lack STATE. That matches neither constant, so a granted
     * permission then leads to no navigation at all.
     */
    private int state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getPageArgs() != null && getPageArgs().containsKey(STATE)) {
            state = getPageArgs().getInt(STATE);
        }

        // init Login interface
        {
            // Providers are set up with this page's context before any login runs; LoginAmazon,
            // for example, takes from init the context, dialog and handler that its login() later
            // uses. Disabled providers are skipped here and in every lifecycle forward below.
            if (BillingFunction.isLoginGoogle()) {
                LoginGoogle.getInstance().init(getContext());
            }
            if (BillingFunction.isLoginFacebook()) {
                LoginFacebook.getInstance().init(getContext());
            }
            if (BillingFunction.isLoginAmazon()) {
                LoginAmazon.getInstance().init(getContext());
            }
            if (BillingFunction.isLoginVK()) {
                LoginVK.getInstance().init(getContext());
            }
        }

        String permission = "android.permission.READ_EXTERNAL_STORAGE";
        permissionRequest = new PermissionRequest(getActivity());
        // Navigation waits for this callback, so login() and loginChange() run only after read
        // access is granted; a refusal pops this page with backward().
        permissionRequest.startRequest(permission, 10000, new PermissionRequest.Callback() {
            @Override
            public void onCallback(boolean success) {
                if (success) {
                    if (state == STATE_LOGIN) {
                        login();
                    } else if (state == STATE_LOGIN_CHANGE) {
                        loginChange();
                    }
                } else {
                    getPageManager().backward();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume Login interface
        {
            if (BillingFunction.isLoginVK()) {
                LoginVK.getInstance().onResume();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult:requestCode=" + requestCode + ";resultCode=" + resultCode);

        // onActivityResult Login interface
        {
            // Only Google, Facebook and VK receive activity results; Amazon is initialized but
            // gets no forward here.
            if (BillingFunction.isLoginGoogle()) {
                LoginGoogle.getInstance().onActivityResult(requestCode, resultCode, data);
            }
            if (BillingFunction.isLoginFacebook()) {
                LoginFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
            }
            if (BillingFunction.isLoginVK()) {
                LoginVK.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onDestroy Login interface
        {
            if (BillingFunction.isLoginVK()) {
                LoginVK.getInstance().onDestroy();
            }
        }
    }

    private void login() {

        // The account manager is initialized with this context before the current account is read
        // from it.
        AccountManager.initAccountManager(getContext());

        Account account = AccountManager.getCurrentAccount();

        if (account == null) {

            Log.d(TAG, "current account is null");

            getPageManager().forward(LoginMainPage.class, false);

        } else {

            // The saved account's type picks the provider. Facebook, Google and VK call autoLogin,
            // while Amazon calls login(), which runs its full authorization chain again.
            if (account.getType().equals("type.facebook")) {

                Log.d(TAG, "current account is facebook");

                LoginFacebook.getInstance().autoLogin();

            } else if (account.getType().equals("type.google")) {

                Log.d(TAG, "current account is google");

                LoginGoogle.getInstance().autoLogin();

            } else if (account.getType().equals("type.amazon")) {

                Log.d(TAG, "current account is amazon");

                LoginAmazon.getInstance().login();

            } else if (account.getType().equals("type.vk")) {

                Log.d(TAG, "current account is vk");

                LoginVK.getInstance().autoLogin();

            } else {

                // Any other type, such as the type.common and type.random accounts that
                // LoginChangePage lists, needs no provider call. The account goes to
                // BlackDialogPage through DataCache, and the page stack is cleared after
                // forwarding.
                DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                DataCache.getInstance().blackDialogAccount.account = account;

                getPageManager().forward(BlackDialogPage.class);
                getPageManager().clearAllPageStack();
            }
        }
    }

    private void loginChange() {

        AccountManager.initAccountManager(getContext());

        BillingVersion billingVersion = DataCache.getInstance().billingVersion;

        // Only these three billing versions get the saved-account chooser; every other version
        // goes straight to the main login page.
        if (           billingVersion == BillingVersion.BUTTERFLY_GOOGLE
                    || billingVersion == BillingVersion.BUTTERFLY_GOOGLE_JAPAN
                    || billingVersion == BillingVersion.BUTTERFLY_MORE_PAYMENT ) {

            getPageManager().forward(LoginChangePage.class, false);

        } else {

            getPageManager().forward(LoginMainPage.class, false);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here is what lets permissionRequest deliver the outcome to the callback
        // registered in onCreate.
        permissionRequest.onResponse(requestCode, permissions, grantResults);
    }
}
