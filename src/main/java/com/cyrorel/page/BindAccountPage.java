/*
 * A dialog form that binds the current account to a new account name and password. A click runs
 * the checks in order: empty account, empty password, then a format check chosen by billing
 * version and a password check. After that it sends a bind request through BillingSessionHttpApp
 * with this page as the result listener. On a success response it stores the new credentials,
 * reports old and new credentials through the billing callback, and replaces itself with
 * BlackDialogPage, with all history cleared. The agreement text holds tappable spans that open
 * WebViewPage with a title and a URL.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.BindAccountSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.TextViewSpan;

public class BindAccountPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

    private View buttonClose;
    private EditText inputAccount;
    private EditText inputPwd;
    private TextView buttonProtocol;
    private View button;

    private String accountString;
    private String pwdString;

    /**
     * Kept so onHttpResult can tell whether a response belongs to the request this page created.
     */
    private HttpSession bindAccountSession;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_bind_account_activity");
    }

    @Override
    public void onClick(View v) {

        // Closing finishes the host activity, and its finish clears the whole page stack.
        if (v.equals(buttonClose)) {

            getActivity().finish();
        } else if (v.equals(button)) {

            // The account is checked before the password is read. Each empty field shows its own
            // alert and stops the submit.
            accountString = inputAccount.getText().toString();

            if (TextUtils.isEmpty(accountString)) {
                MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_bind_account_input_account"));
            } else {

                pwdString = inputPwd.getText().toString();

                if (TextUtils.isEmpty(pwdString)) {
                    MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_bind_account_input_pwd"));
                } else {

                    // The listed versions rely on AccountCheck.isValidAccount. All other versions
                    // need a valid email 6 to 50 characters long, inclusive, so a 5-character
                    // address fails the length check even when it is a valid email.
                    switch (DataCache.getInstance().billingVersion) {
                        case SNAIL:
                        case BUTTERFLY_GOOGLE:
                        case BUTTERFLY_GOOGLE_JAPAN:
                        case BUTTERFLY_MORE_PAYMENT:
                            if (!AccountCheck.isValidAccount(getContext(), accountString)) {
                                return;
                            }
                            break;
                        default:
                            if (!BillingStringUtil.isValidEmail(accountString)) {
                                MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_account_invalid_email"));
                                return;
                            }
                            if (accountString.length() < 6 || accountString.length() > 50) {
                                MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_account_invalid_length"));
                                return;
                            }
                            break;
                    }

                    // pwdString is passed twice, as both the password and its confirmation,
                    // because the form has a single password field.
                    if (AccountCheck.isValidPwd(getContext(), accountString, pwdString, pwdString)) {

                        BillingSessionHttpApp billingSessionHttpApp = new BillingSessionHttpApp(
                                getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener() {

                            @Override
                            public HttpSession getRequestHttpSesssion() {

                                // The session is created inside the callback and stored in the
                                // field, so the equality check in onHttpResult compares against
                                // the session most recently handed to the helper.
                                bindAccountSession = new BindAccountSessionAbroad(accountString, pwdString);
                                return bindAccountSession;
                            }
                        });

                        billingSessionHttpApp.setOnHttpResultListener(this);
                        billingSessionHttpApp.request();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
        buttonClose.setOnClickListener(this);

        inputAccount = (EditText) findViewById(ResUtil.getViewId("cyrorel_bind_account_input_account"));
        inputPwd = (EditText) findViewById(ResUtil.getViewId("cyrorel_bind_account_input_pwd"));

        buttonProtocol = (TextView) findViewById(ResUtil.getViewId("cyrorel_bind_button_protocol"));

        // Starts from empty text so the appended plain parts and link spans make up the whole
        // line.
        buttonProtocol.setText("");
        buttonProtocol.append(ResUtil.getString("cyrorel_register_protocol_text1"));

        TextViewSpan text2 = new TextViewSpan(ResUtil.getString("cyrorel_register_protocol_text2"));
        text2.setColor(0xFF048FFB);
        text2.setOnClick(new TextViewSpan.OnClick() {
            @Override
            public void onTextViewSpanClick() {

                Bundle args = new Bundle();
                args.putString("title", ResUtil.getString("cyrorel_register_protocol_text2"));
                args.putString("url", ResUtil.getString("cyrorel_config_register_protocol"));

                // forward pushes this page onto the stack, so backward from the web page reopens
                // the bind form.
                getPageManager().forward(WebViewPage.class, args);
            }
        });

        buttonProtocol.append(text2.getSpan());

        // Only these three versions get a second link to a separate agreement URL.
        switch (DataCache.getInstance().billingVersion) {
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_GOOGLE_JAPAN:
            case BUTTERFLY_MORE_PAYMENT:
                buttonProtocol.append(ResUtil.getString("cyrorel_register_protocol_text3"));
                TextViewSpan text4 = new TextViewSpan(ResUtil.getString("cyrorel_register_protocol_text4"));
                text4.setColor(0xFF048FFB);
                text4.setOnClick(new TextViewSpan.OnClick() {
                    @Override
                    public void onTextViewSpanClick() {

                        Bundle args = new Bundle();
                        args.putString("title", ResUtil.getString("cyrorel_register_protocol_text4"));
                        args.putString("url", ResUtil.getString("cyrorel_config_register_protocol2"));

                        getPageManager().forward(WebViewPage.class, args);
                    }
                });
                buttonProtocol.append(text4.getSpan());
                break;
        }

        // Without LinkMovementMethod, taps on the spans would not reach their click handlers.
        buttonProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        button = findViewById(ResUtil.getViewId("cyrorel_bind_account_button"));
        button.setOnClickListener(this);
    }

    @Override
    public void onHttpResult(HttpResult httpResult) {

        // Failed requests, and responses to any other session, are ignored without a message.
        if (httpResult.isSuccess()) {

            HttpSession httpSession = httpResult.getHttpSession();

            String responseData = (String) httpSession.getResponseData();

            if (httpSession.equals(bindAccountSession)) {

                BaseJsonResponse response = new BaseJsonResponse(responseData);

                // A response code of 1 means the bind succeeded. Any other code shows the server's
                // message.
                if (response.getCode() == 1) {

                    // The old account and password are read before they are overwritten, because
                    // the callback reports both the new and the old values.
                    Account account = AccountManager.getCurrentAccount();
                    String oldAccount = account.getAccount();
                    String oldPwd = account.getPwd();
                    account.setAccount(accountString);
                    account.setPwd(pwdString);
                    AccountManager.setBindAccount(account);

                    // The NORMAL type sends plain passwords and the PWD_MD5 type sends MD5 hashes
                    // of both passwords. Any other type sends no callback.
                    if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
                        DataCache.getInstance().importParams.billingCallback.onCallback(
                                1, "action.bind.account",
                                new String[] {accountString, pwdString, oldAccount, oldPwd});
                    } else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5) {
                        DataCache.getInstance().importParams.billingCallback.onCallback(
                                1, "action.bind.account",
                                new String[] {accountString, BillingEncode.MD5(pwdString), oldAccount, BillingEncode.MD5(oldPwd)});
                    }

                    DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                    DataCache.getInstance().blackDialogAccount.account = account;

                    // forward pushes this page onto the stack. Clearing after it drops that entry
                    // and every older one, so back from BlackDialogPage has no history to return
                    // to. Clearing before forward would leave this page on the stack.
                    getPageManager().forward(BlackDialogPage.class);
                    getPageManager().clearAllPageStack();
                } else {
                    Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
}
