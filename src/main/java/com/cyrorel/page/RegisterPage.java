/*
 * Runs a registration form where the user enters an account name and password, sees the agreement
 * links, and sends a registration request. For three billing versions the page first asks the
 * server for a generated account name and fills it in. That name is held in the static userName,
 * so every instance shares it and it survives the page being reopened. Clicking register validates
 * the input, waits for GoogleAdId to complete, then sends the common registration session.
 * onHttpResult tells the two responses apart by comparing them with the stored session fields, and
 * on success saves the account and moves on to BlackDialogPage.
 */
package com.cyrorel.page;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.RegisterCommonSessionAbroad;
import com.cyrorel.session.abroad.RegisterSquenceSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.RegisterSquenceResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.TextViewSpan;

public class RegisterPage extends AbstractDialogPage 
        implements View.OnClickListener, OnHttpResultListener {
    private EditText inputUsernameAccount;
    private EditText inputUsernamePwd;
    private View buttonDelete;
    private TextView buttonProtocol;
    private View buttonRegister;
    private View buttonBack;
    private View buttonClose;
    
    private HttpApp httpApp;
    /**
     * Kept so onHttpResult can recognise which request a result belongs to; each is assigned
     * before its request is sent.
     */
    private HttpSession registerSquenceSession;
    private HttpSession registerCommonSession;
    
    /**
     * Copied from the inputs at click time and reused when the response arrives, so edits made in
     * between don't change what gets saved.
     */
    private String accountString;
    private String pwdString;
    
    /**
     * Server-generated account name, or null when none is cached yet. Because it is static, it
     * outlives this page until a registration with exactly this name succeeds.
     */
    private static String userName;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_register_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        buttonBack = findViewById(ResUtil.getViewId(
                "cyrorel_title_button_back"));
        buttonClose = findViewById(ResUtil.getViewId(
                "cyrorel_title_button_close"));
        
        buttonBack.setOnClickListener(this);
        buttonClose.setOnClickListener(this);
        
        inputUsernameAccount = (EditText) findViewById(ResUtil.getViewId(
                "cyrorel_register_input_account"));
        inputUsernamePwd = (EditText) findViewById(ResUtil.getViewId(
                "cyrorel_register_input_pwd"));
        inputUsernamePwd.setTypeface(Typeface.SANS_SERIF);
        
        buttonDelete = findViewById(ResUtil.getViewId(
                "cyrorel_register_input_button_delete"));
        buttonDelete.setOnClickListener(this);
        
        buttonProtocol = (TextView) findViewById(ResUtil.getViewId(
                "cyrorel_register_button_protocol"));
        // The agreement line is rebuilt from scratch: plain text, then a clickable span that opens
        // WebViewPage with the title and url keys that page reads.
        buttonProtocol.setText("");
        buttonProtocol.append(ResUtil.getString(
                "cyrorel_register_protocol_text1"));
        TextViewSpan span1 = new TextViewSpan(ResUtil.getString(
                        "cyrorel_register_protocol_text2"));
        span1.setColor(0xFF048FFB);
        span1.setOnClick(new TextViewSpan.OnClick() {
            @Override
            public void onTextViewSpanClick() {
                Bundle args = new Bundle();
                args.putString("title", ResUtil.getString(
                        "cyrorel_register_protocol_text2"));
                args.putString("url", ResUtil.getString(
                        "cyrorel_config_register_protocol"));
                getPageManager().forward(WebViewPage.class, args);
            }
        });
        buttonProtocol.append(span1.getSpan());
        
        // Only these three versions show the second agreement link; any other version ends the
        // line after the first span.
        switch (DataCache.getInstance().billingVersion) {
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_GOOGLE_JAPAN:
            case BUTTERFLY_MORE_PAYMENT:
                buttonProtocol.append(ResUtil.getString(
                        "cyrorel_register_protocol_text3"));
                TextViewSpan span2 = new TextViewSpan(ResUtil.getString(
                        "cyrorel_register_protocol_text4"));
                span2.setColor(0xFF048FFB);
                span2.setOnClick(new TextViewSpan.OnClick() {
                    @Override
                    public void onTextViewSpanClick() {
                        Bundle args = new Bundle();
                        args.putString("title", ResUtil.getString(
                                "cyrorel_register_protocol_text4"));
                        args.putString("url", ResUtil.getString(
                                "cyrorel_config_register_protocol2"));
                        getPageManager().forward(WebViewPage.class, args);
                    }
                });
                buttonProtocol.append(span2.getSpan());
                break;
            default:
                break;
        }
        
        // Without a movement method the TextView would not pass taps on to the appended spans.
        buttonProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        
        buttonRegister = findViewById(ResUtil.getViewId(
                "cyrorel_register_button_register"));
        buttonRegister.setOnClickListener(this);
        
        // One HttpApp serves both requests, and all of its results come back through onHttpResult
        // on this page.
        httpApp = new HttpApp(getContext());
        httpApp.setOnHttpResultListener(this);
        
        switch (DataCache.getInstance().billingVersion) {
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_GOOGLE_JAPAN:
            case BUTTERFLY_MORE_PAYMENT:
                // A generated name is requested only when none is cached, so reopening the page
                // reuses the earlier name instead of fetching another.
                if (userName == null) {
                    registerSquenceSession = new RegisterSquenceSessionAbroad();
                    httpApp.request(registerSquenceSession);
                } else {
                    inputUsernameAccount.setText(userName);
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(buttonClose)) {
            // Close ends the whole activity and reports code 0 with action.login to the host's
            // billing callback.
            getActivity().finish();
            DataCache.getInstance().importParams.billingCallback.
                    onCallback(0, "action.login", null);
        } else if (v.equals(buttonBack)) {
            getPageManager().backward();
        } else if (v.equals(buttonDelete)) {
            inputUsernameAccount.setText("");
        } else if (v.equals(buttonRegister)) {
            accountString = inputUsernameAccount.getText().toString();
            if (TextUtils.isEmpty(accountString)) {
                MyAlertDialog.show(getContext(),
                        ResUtil.getString("cyrorel_register_input_account"));
            } else {
                
                pwdString = inputUsernamePwd.getText().toString();
                if (TextUtils.isEmpty(pwdString)) {
                    MyAlertDialog.show(getContext(),
                            ResUtil.getString("cyrorel_register_input_pwd"));
                } else {
                    // SNAIL and the three Butterfly versions check the name with AccountCheck, but
                    // an untouched generated name skips that check. Any other version requires an
                    // email address of 6 to 50 characters. For example, a 5-character address that
                    // passes the email check still gets the length dialog, since 5 < 6.
                    switch (DataCache.getInstance().billingVersion) {
                        case SNAIL:
                        case BUTTERFLY_GOOGLE:
                        case BUTTERFLY_GOOGLE_JAPAN:
                        case BUTTERFLY_MORE_PAYMENT:
                            // Exact match only: if the user changes even one character of the
                            // generated name, it is treated as a chosen name and validated.
                            boolean isRandom = accountString.equals(userName);
                            if (!isRandom) {
                                if (!AccountCheck.isValidAccount(getContext(), accountString)) {
                                    return;
                                }
                            }
                            break;
                        default:
                            if (!BillingStringUtil.isValidEmail(accountString)) {
                                MyAlertDialog.show(getContext(), ResUtil.
                                        getString("cyrorel_account_invalid_email"));
                                return;
                            }
                            if (accountString.length() < 6 || accountString.length() > 50) {
                                MyAlertDialog.show(getContext(), ResUtil.
                                        getString("cyrorel_account_invalid_length"));
                                return;
                            }
                            break;
                    }
                    // The same password string fills both of the last two arguments, and nothing
                    // is sent when this check fails.
                    if (AccountCheck.isValidPwd(getContext(), accountString, pwdString, pwdString)) {
                        // The registration request is issued only from onComplete, so it waits
                        // until GoogleAdId has finished.
                        new GoogleAdId(getContext(), new GoogleAdId.OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                // The same exact match as for validation and after success: only
                                // the generated name itself is sent as random.
                                boolean isRandom = accountString.equals(userName);
                                registerCommonSession = new RegisterCommonSessionAbroad(
                                        accountString, pwdString, isRandom);
                                httpApp.request(registerCommonSession);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onHttpResult(HttpResult result) {
        // Only successful results are parsed, and the response body is read as a JSON string.
        if (result.isSuccess()) {
            HttpSession httpSession = result.getHttpSession();
            String json = (String) httpSession.getResponseData();
            if (httpSession.equals(registerSquenceSession)) {
                RegisterSquenceResponse response = new RegisterSquenceResponse(json);
                // A code of 1 counts as success. The name is cached in userName before it is
                // shown, so a later onCreate fills it in without a new request.
                if (response.getCode() == 1) {
                    userName = response.getAccount();
                    inputUsernameAccount.setText(userName);
                }
            } else if (httpSession.equals(registerCommonSession)) {
                BaseJsonResponse response = new BaseJsonResponse(json);
                if (response.getCode() == 1) {
                    // Clearing the cache after the generated name is registered makes the next
                    // registration page request a fresh one.
                    boolean isRandom = accountString.equals(userName);
                    if (isRandom) {
                        userName = null;
                    }
                    
                    // The new account is stored as type.common whether or not its name was
                    // generated.
                    Account account = new Account();
                    account.setAccount(accountString);
                    account.setPwd(pwdString);
                    account.setType("type.common");
                    AccountManager.setAccount(account);
                    
                    BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
                    blackDialogAccount.account = account;
                    blackDialogAccount.isRegister = "1";
                    DataCache.getInstance().blackDialogAccount = blackDialogAccount;
                    // The account is handed on through DataCache rather than page arguments, and
                    // the page stack is cleared after forwarding.
                    getPageManager().forward(BlackDialogPage.class);
                    getPageManager().clearAllPageStack();
                } else {
                    // Any other code shows the server's message as a short toast and leaves the
                    // form unchanged.
                    Toast.makeText(getContext(), response.getMessage(), 
                            Toast.LENGTH_SHORT).show();
                } 
            }
        }
    }
}
