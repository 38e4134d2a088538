/*
 * Shows the main login choices as a dialog page and routes each one. Account login and
 * registration open their own pages, the quick-register button reuses or creates a random account,
 * and each provider enabled in BillingFunction is initialized in onCreate and started from
 * onClick. Activity results, permission results and the resume and destroy events are passed to
 * the enabled providers, whose flows run through the host activity. Closing the page, by button or
 * back, finishes the activity and reports code 0 for "action.login" to billingCallback. A new
 * random account arrives in onHttpResult and is saved before the confirmation page opens.
 */
package com.cyrorel.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cyrorel.BillingFunction;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.AbstractDialogPage;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.page.RegisterPage;
import com.cyrorel.session.abroad.RegisterRandomSessionAbroad;
import com.cyrorel.session.response.RegisterRandomResponse;
import com.cyrorel.util.AlertUtil;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.ResUtil;

public class LoginMainPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

    private static final String TAG = "@CyroRel." + LoginMainPage.class.getSimpleName();

    /**
     * Created in onCreate with this page as listener; sends the random-registration request.
     */
    private HttpApp httpApp;

    private View buttonClose;

    private View buttonVersion;

    private View buttonRandomRegister;

    private View buttonLogin;

    private View buttonRegister;

    private View buttonFacebook;

    private View buttonGoogle;

    private View buttonAmazon;

    private View buttonVK;

    /**
     * Kept so onHttpResult can tell the random-registration response from other results.
     */
    private HttpSession registerRandomSession;

    /**
     * Counts taps on the version button; reset to 0 each time the version alert shows.
     */
    private int buttonVersionClickCount;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_login_main_activity");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult:"
                + "requestCode=" + requestCode
                + ";resultCode=" + resultCode);

        // Each enabled provider gets every result and filters on its own: Google acts only on
        // request code 0, Facebook's callback manager on its own results.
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

    @Override
    public void onBackPressed() {
        getActivity().finish();
        // Back acts as cancel: the activity closes and the host is told the login ended with code
        // 0 and no data.
        DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.login", null);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(buttonClose)) {
            getActivity().finish();
            DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.login", null);
        } else if (v.equals(buttonVersion)) {
            // Taps one to three only raise the count to 3; the fourth finds 3, resets it to 0 and
            // shows the alert, so every fourth tap shows it.
            if (buttonVersionClickCount < 3) {
                this.buttonVersionClickCount++;
            } else {
                this.buttonVersionClickCount = 0;
                AlertUtil.show(getContext(), "code version: 2016.03.23");
            }
        } else if (v.equals(buttonRandomRegister)) {
            // A random account saved by an earlier quick registration is reused instead of
            // registering again.
            Account account = AccountManager.getRandomAccount();
            if (account == null) {
                // The ad id is fetched first, and the registration request is sent only after that
                // finishes.
                new GoogleAdId(getContext(), new GoogleAdId.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        registerRandomSession = new RegisterRandomSessionAbroad();
                        httpApp.request(registerRandomSession);
                    }
                });
            } else {
                // The reused account becomes the active one and goes into DataCache without
                // isRegister before BlackDialogPage opens.
                AccountManager.setAccount(account);
                DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                DataCache.getInstance().blackDialogAccount.account = account;
                getPageManager().forward(BlackDialogPage.class);
                getPageManager().clearAllPageStack();
            }
        } else if (v.equals(buttonLogin)) {
            getPageManager().forward(LoginPage.class);
        } else if (v.equals(buttonRegister)) {
            getPageManager().forward(RegisterPage.class);
        } else if (BillingFunction.isLoginFacebook() && v.equals(buttonFacebook)) {
            LoginFacebook.getInstance().login();
        } else if (BillingFunction.isLoginGoogle() && v.equals(buttonGoogle)) {
            LoginGoogle.getInstance().login();
        } else if (BillingFunction.isLoginAmazon() && v.equals(buttonAmazon)) {
            LoginAmazon.getInstance().login();
        } else if (BillingFunction.isLoginVK() && v.equals(buttonVK)) {
            LoginVK.getInstance().login();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
        buttonClose.setOnClickListener(this);

        buttonVersion = findViewById(ResUtil.getViewId("cyrorel_login_button_version"));
        buttonVersion.setOnClickListener(this);

        buttonRandomRegister = findViewById(ResUtil.getViewId("cyrorel_login_main_button_random_register"));
        buttonRandomRegister.setOnClickListener(this);

        buttonLogin = findViewById(ResUtil.getViewId("cyrorel_login_main_button_login"));
        buttonLogin.setOnClickListener(this);

        buttonRegister = findViewById(ResUtil.getViewId("cyrorel_login_main_button_register"));
        buttonRegister.setOnClickListener(this);

        // The quick-register button is made visible only in sandbox mode; otherwise it keeps its
        // layout visibility.
        if (DataCache.getInstance().isSandbox) {
            buttonRandomRegister.setVisibility(View.VISIBLE);
        }

        // Buttons are looked up and providers given this page's context only when enabled; the
        // other button fields stay null and never match in onClick.
        if (BillingFunction.isLoginGoogle()) {
            LoginGoogle.getInstance().init(getContext());
            buttonGoogle = findViewById(ResUtil.getViewId("cyrorel_login_main_button_google"));
            buttonGoogle.setOnClickListener(this);
        }

        if (BillingFunction.isLoginFacebook()) {
            LoginFacebook.getInstance().init(getContext());
            buttonFacebook = findViewById(ResUtil.getViewId("cyrorel_login_main_button_facebook"));
            buttonFacebook.setOnClickListener(this);
        }

        if (BillingFunction.isLoginAmazon()) {
            LoginAmazon.getInstance().init(getContext());
            buttonAmazon = findViewById(ResUtil.getViewId("cyrorel_login_main_button_amazon"));
            buttonAmazon.setOnClickListener(this);
        }

        if (BillingFunction.isLoginVK()) {
            LoginVK.getInstance().init(getContext());
            buttonVK = findViewById(ResUtil.getViewId("cyrorel_login_main_button_vk"));
            buttonVK.setOnClickListener(this);
        }

        httpApp = new HttpApp(getContext());
        httpApp.setOnHttpResultListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // LoginVK hears of destroy and resume only when enabled, the same condition under which
        // onCreate initialized it.
        if (BillingFunction.isLoginVK()) {
            LoginVK.getInstance().onDestroy();
        }
    }

    @Override
    public void onHttpResult(HttpResult result) {
        // Failed requests are ignored, and only the random-registration session is handled.
        if (result.isSuccess()) {
            HttpSession httpSession = result.getHttpSession();
            String responseString = (String) httpSession.getResponseData();

            if (httpSession.equals(registerRandomSession)) {
                RegisterRandomResponse response = new RegisterRandomResponse(responseString);

                // On code 1 the returned account, password and aid become a new random account;
                // any other code shows the response message as a short toast and the page stays.
                if (response.getCode() == 1) {

                    String account = response.getAccount();
                    String pwd = response.getPwd();

                    Account newAccount = new Account();
                    newAccount.setType("type.random");
                    newAccount.setAccount(account);
                    newAccount.setPwd(pwd);
                    newAccount.setAid(response.getAid());

                    // Stored with setRandomAccount, the counterpart of the getRandomAccount check
                    // in onClick.
                    AccountManager.setRandomAccount(newAccount);

                    DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                    DataCache.getInstance().blackDialogAccount.account = newAccount;
                    // isRegister is set to "1" only here, for a freshly registered account, unlike
                    // the reuse path in onClick.
                    DataCache.getInstance().blackDialogAccount.isRegister = "1";
                    getPageManager().forward(BlackDialogPage.class);
                    getPageManager().clearAllPageStack();
                } else {
                    Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results go only to Google login, the only provider here that asks for a
        // permission.
        if (BillingFunction.isLoginGoogle()) {
            LoginGoogle.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (BillingFunction.isLoginVK()) {
            LoginVK.getInstance().onResume();
        }
    }

}
