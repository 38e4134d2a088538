/*
 * Static entry points that a game calls to configure and drive a billing SDK. Setters store the
 * version, game id, sandbox flag, locale and server id in the shared DataCache singleton. Action
 * methods check their input, save it in DataCache, and then open a page through BillingActivity or
 * hand off to a new BillingLogic. All action methods except the float view destroy and dismiss
 * calls first run initContext, which binds the context to MyEngine, checks that a version and a
 * numeric game id are set, and rebuilds the host parameters; on any failure it shows an alert
 * dialog and the action returns early. So the setters must be called before the actions, and
 * login, order, payment-page and ad calls share one importParams slot while the user center calls
 * use a separate userCenterParams slot.
 */
package com.cyrorel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.HostParams;
import com.cyrorel.data.ImportParams;
import com.cyrorel.data.PaymentParams;
import com.cyrorel.login.LoginAdapterPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.PaymentStateSelectPage;
import com.cyrorel.page.UserCenterPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.ResUtil;

import java.util.Locale;

/**
 * 对接口参数进行验证
 */
public class BillingService {

    private static final String TAG = "@CyroRel." + BillingService.class.getSimpleName();

    /**
     * code version: 2016.03.23
     */
    public static final String CODE_VERSION = "code version: 2016.03.23";

    /**
     * 日志标签前缀
     */
    public static final String CYROREL = "@CyroRel.";

    /**
     * 设置version
     */
    public static void setVersion(BillingVersion billingVersion) {

        Log.d(TAG, "BillingService.setVersion(" + billingVersion + ");");
        // Only stored here; initContext reads it on the next validating action, and a value of
        // SNAIL makes those actions show an alert and return.
        DataCache.getInstance().billingVersion = billingVersion;
    }

    /**
     * 设置gameId
     */
    public static void setGameId(String gameId) {

        Log.d(TAG, "BillingService.setGameId(" + gameId + ");");
        // Not checked here but in initContext, which needs it to parse as an int: "12" passes,
        // while "12a" makes each validating action show an alert and return.
        DataCache.getInstance().gameId = gameId;
    }

    /**
     * 是否为沙箱的标示
     */
    public static void setSandBox(boolean isSandbox) {

        Log.d(TAG, "BillingService.setSandBox(" + isSandbox + ");");
        // Read by initHostParams inside initContext, so changing this flag after an action only
        // changes the hosts at the next validating action.
        DataCache.getInstance().isSandbox = isSandbox;
    }

    /**
     * 是否为测试模式, 用于测试在线支付
     */
    public static void setTestOnlinePayment(boolean isTestOnlinePayment) {

        Log.d(TAG, "BillingService.setTestOnlinePayment(" + isTestOnlinePayment + ");");
        DataCache.getInstance().isTestOnlinePayment = isTestOnlinePayment;
    }

    /**
     * 设置语言
     */
    public static void setLocale(Locale locale) {

        Log.d(TAG, "BillingService.setLocale(" + locale + ");");
        DataCache.getInstance().locale = locale;
    }

    /**
     * 设置登录回调类型
     */
    public static void setLoginCallbackType(BillingLoginCallbackType billingLoginCallbackType) {

        Log.d(TAG, "BillingService.setLoginCallbackType(" + billingLoginCallbackType + ");");
        DataCache.getInstance().billingLoginCallbackType = billingLoginCallbackType;
    }

    /**
     * 设置账号id
     */
    public static void setAccountId(Context context, String accountId) {

        // Arguments are joined into one debug line; a null argument prints as "null".
        String param_context = "context=" + context;
        String param_accountId = ",accountId=" + accountId;
        Log.d(TAG, "BillingService.setAccountId(" + param_context + param_accountId + ");");

        // Runs before the accountId checks, so the version and game id are validated and the
        // engine gets the context first.
        if (initContext(context) == false)
            return;

        if (TextUtils.isEmpty(accountId)) {
            MyAlertDialog.show(context, "accountId param is null");
            return;
        }
        // accountId must be a decimal long: "1001" passes, while "10.5" or a number beyond the
        // long range throws and is reported as an error; the parsed value is discarded and the
        // string itself is stored.
        try {
            Long.parseLong(accountId);
        } catch (Exception e) {
            MyAlertDialog.show(context, "accountId param is error");
            return;
        }

        // Without a current account the id is validated but stored nowhere.
        Account account = AccountManager.getCurrentAccount();
        if (account != null) {
            account.setAid(accountId);
            String type = account.getType();
            // Accounts of type "type.common" or "type.random" are saved through setAccount, any
            // other type through setCurrentAccount; in both cases the new aid is set first.
            if (type.equals("type.common")
                    || type.equals("type.random")) {
                AccountManager.setAccount(account);
            } else {
                AccountManager.setCurrentAccount(account);
            }
        }
    }

    /**
     * 初始化Context
     */
    private static boolean initContext(Context context) {

        // These two calls run before any check, so even a call that then fails validation replaces
        // the engine's context with the one passed in.
        MyEngine.getEngine().setContext(context);
        MyEngine.getEngine().setMainActivityClass(BillingActivity.class);

        boolean flag = false;
        // Checks run in the order version, empty game id, numeric game id, and only the first
        // failure is shown to the user.
        if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
            MyAlertDialog.show(context, "Version is not set");

        } else if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
            MyAlertDialog.show(context, "gameId is not set");

        } else {
            try {
                // Parsed as an int to reject ids such as "abc"; a numeric id above
                // Integer.MAX_VALUE also fails here.
                Integer.parseInt(DataCache.getInstance().gameId);
            } catch (Exception e) {
                MyAlertDialog.show(context, "gameId param is error");
                return flag;
            }
            // Host params are rebuilt on each successful validation rather than cached, so each
            // action picks up the current sandbox flag and version.
            initHostParams();
            flag = true;
        }
        return flag;
    }

    /**
     * 获取host地址
     */
    private static void initHostParams() {

        // A fresh HostParams replaces the previous one in DataCache at the end, so no host value
        // carries over between calls.
        HostParams hostParams = new HostParams();
        if (DataCache.getInstance().isSandbox == true) {
            try {
                // In sandbox mode the host comes from the string resource
                // "cyrorel_sandbox_host_abroad". The fixed fallback is used only when that
                // lookup throws, and only then is hostAbroadLog set. Otherwise it stays at the
                // HostParams default.
                hostParams.hostAbroad = ResUtil
                        .getString("cyrorel_sandbox_host_abroad");
            } catch (Exception e) {
                hostParams.hostAbroad = "10.202.20.10:8082";
                hostParams.hostAbroadLog = "172.16.11.231";
            }
        } else {
            // Outside sandbox the host follows the version: GOOGLE_KOREA, NAVER and ONE_STORE
            // share one host, the three BUTTERFLY versions pick one of two hosts by game id, and
            // any other version takes the default.
            switch (DataCache.getInstance().billingVersion) {
            case GOOGLE_KOREA:
            case NAVER:
            case ONE_STORE:
                hostParams.hostAbroad = "kr.sdk.pay-api.example";
                break;
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_GOOGLE_JAPAN:
            case BUTTERFLY_MORE_PAYMENT:
                // This is an exact string comparison: gameId "38" picks the first host, while
                // "038", which initContext accepts as the same int, picks the second.
                if (DataCache.getInstance().gameId.equals("38")) {
                    hostParams.hostAbroad = "sa.sdk2.pay-api.example";
                } else {
                    hostParams.hostAbroad = "sa.sdk.pay-api.example";
                }
                break;
            default:
                hostParams.hostAbroad = "main.pay-api.example";
                break;
            }
            // The log host is the same for every non-sandbox version.
            hostParams.hostAbroadLog = "us.log-api.example";
        }
        DataCache.getInstance().hostParams = hostParams;
    }

    /**
     * 同步ServerId
     */
    public static void setServerId(String serverId) {

        Log.d(TAG, "BillingService.setServerId(" + serverId + ");");
        DataCache.getInstance().serverId = serverId;
        // Changing the server clears areaId, so no area value from the previous server remains in
        // DataCache.
        DataCache.getInstance().areaId = null;
    }

    /**
     * 登录
     */
    public static void login(Context context, Bundle extra, BillingCallback billingCallback) {

        String param_context = "context=" + context;
        String param_extra = ",extra=" + extra;
        String param_BillingCallback = ",BillingCallback=" + billingCallback;
        Log.d(TAG, "BillingService.login(" + param_context + param_extra + param_BillingCallback
                + ");");

        if (initContext(context) == false)
            return;

        if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
            MyAlertDialog.show(context, "gameId param is null");
            return;
        }

        // A null callback is replaced by a default BillingCallback, so the stored importParams
        // never holds a null callback.
        if (billingCallback == null) {
            billingCallback = new BillingCallback();
        }

        // A new ImportParams replaces the old one, dropping any order number or product fields
        // stored by an earlier payment call.
        ImportParams importParams = new ImportParams();
        importParams.extra = extra;
        importParams.billingCallback = billingCallback;
        DataCache.getInstance().importParams = importParams;

        Bundle bundle = new Bundle();
        // The STATE value tells LoginAdapterPage which flow to run; loginChange passes
        // STATE_LOGIN_CHANGE here instead.
        bundle.putInt(LoginAdapterPage.STATE, LoginAdapterPage.STATE_LOGIN);
        BillingActivity.startPage(LoginAdapterPage.class, bundle);
    }

    /**
     * 切换账号
     */
    public static void loginChange(Context context, Bundle extra,
            BillingCallback billingCallback) {

        String param_context = "context=" + context;
        String param_extra = ",extra=" + extra;
        String param_BillingCallback = ",BillingCallback=" + billingCallback;
        Log.d(TAG, "BillingService.loginChange(" + param_context + param_extra
                + param_BillingCallback + ");");

        if (initContext(context) == false)
            return;

        if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
            MyAlertDialog.show(context, "gameId param is null");
            return;
        }

        if (billingCallback == null) {
            billingCallback = new BillingCallback();
        }

        ImportParams importParams = new ImportParams();
        importParams.extra = extra;
        importParams.billingCallback = billingCallback;
        DataCache.getInstance().importParams = importParams;

        Bundle bundle = new Bundle();
        // Apart from this state value and the log text, the steps match login.
        bundle.putInt(LoginAdapterPage.STATE, LoginAdapterPage.STATE_LOGIN_CHANGE);
        BillingActivity.startPage(LoginAdapterPage.class, bundle);
    }

    /**
     * 登录成功的标示
     */
    public static void loginSuccess(Context context) {

        Log.d(TAG, "BillingService.loginSuccess(" + context + ");");

        if (initContext(context) == false)
            return;

        // Each successful login stores a false float-hide setting in BillingConfiguration.
        BillingConfiguration c = new BillingConfiguration(context);
        c.setFloatHide(false);

        // A pending blackDialogAccount is committed here: with both userId and token present it
        // becomes the current account, otherwise it is only saved through setAccount.
        BlackDialogAccount blackDialogAccount = DataCache.getInstance().blackDialogAccount;
        if (blackDialogAccount != null) {
            Account account = blackDialogAccount.account;
            if (blackDialogAccount.userId != null && blackDialogAccount.token != null) {
                AccountManager.setCurrentAccount(account);
            } else {
                AccountManager.setAccount(account);
            }
            // Cleared after use, so a second loginSuccess call does not apply the same account
            // again.
            DataCache.getInstance().blackDialogAccount = null;
        }
    }

    /**
     * 登录失败的标示
     */
    public static void loginFail(Context context) {

        Log.d(TAG, "BillingService.loginFail(" + context + ");");

        if (initContext(context) == false)
            return;

        // A failed login drops the pending account without saving it, then clears the current
        // account, so no account stays signed in.
        if (DataCache.getInstance().blackDialogAccount != null) {
            DataCache.getInstance().blackDialogAccount = null;
        }
        AccountManager.clearCurrentAccount();
    }

    /**
     * 登出
     */
    public static void logout(Context context) {

        Log.d(TAG, "BillingService.logout(" + context + ");");

        if (initContext(context) == false)
            return;

        // Only the current account is cleared; the settings in DataCache stay, so a new login
        // needs no new setVersion or setGameId call.
        AccountManager.clearCurrentAccount();
    }

    /**
     * 支付选择页
     */
    public static void selectPaymentStateAbroad(Context context, Bundle extra,
            BillingCallback billingCallback) {

        String param_context = "context=" + context;
        String param_extra = ",extra=" + extra;
        String param_BillingCallback = ",billingCallback=" + billingCallback;
        Log.d(TAG, "BillingService.selectPaymentStateAbroad(" + param_context + param_extra
                + param_BillingCallback + ");");

        if (initContext(context) == false)
            return;

        // Unlike login, no extra gameId check and no state bundle are used; the payment selection
        // page is opened with only the stored importParams.
        if (billingCallback == null)
            billingCallback = new BillingCallback();

        ImportParams importParams = new ImportParams();
        importParams.extra = extra;
        importParams.billingCallback = billingCallback;
        DataCache.getInstance().importParams = importParams;

        BillingActivity.startPage(PaymentStateSelectPage.class);
    }

    /**
     * 支付对接口
     */
    public static void paymentAbroad(Context context, String orderNo,
            BillingCallback billingCallback) {

        String param_context = "context=" + context;
        String param_orderNo = ",orderNo=" + orderNo;
        String param_billingCallback = ",billingCallback=" + billingCallback;
        Log.d(TAG, "BillingService.paymentAbroad(" + param_context + param_orderNo
                + param_billingCallback + ");");

        if (initContext(context) == false)
            return;

        if (TextUtils.isEmpty(orderNo)) {

            MyAlertDialog.show(context, "orderNo param is null");
            return;
        }

        if (billingCallback == null) {
            billingCallback = new BillingCallback();
        }

        // Writes into the existing importParams instead of creating one, so it expects an earlier
        // call such as selectPaymentStateAbroad or createOrderAbroad to have stored it, and it
        // keeps that call's extra and product fields.
        DataCache.getInstance().importParams.order = orderNo;
        DataCache.getInstance().importParams.billingCallback = billingCallback;

        new BillingLogic(context).paymentAbroad();
    }

    /**
     * 创建订单
     */
    public static void createOrderAbroad(Context context, String platformId, String productId,
            String productPrice, String productName, String productCurrency, String productPoint,
            Bundle extra, BillingCallback billingCallback) {

        String param_context = "context=" + context;
        String param_platformId = ",platformId=" + platformId;
        String param_productId = ",productId=" + productId;
        String param_productPrice = ",productPrice=" + productPrice;
        String param_productName = ",productName=" + productName;
        String param_productCurrency = ",productCurrency=" + productCurrency;
        String param_productPoint = ",productPoint=" + productPoint;
        String param_extra = ",extra=" + extra;
        String param_BillingCallback = ",billingCallback=" + billingCallback;
        Log.d(TAG, "BillingService.createOrderAbroad(" + param_context + param_platformId
                + param_productId + param_productPrice + param_productName + param_productCurrency
                + param_productPoint + param_extra + param_BillingCallback + ");");

        if (initContext(context) == false)
            return;

        if (TextUtils.isEmpty(platformId)) {
            MyAlertDialog.show(context, "platformId param is null");
            return;
        }
        // platformId must parse as an int and then be known to BillingFunction.hasPaymentId: "5"
        // becomes 5 and is looked up, while a non-numeric value stops with an alert before
        // anything is stored.
        int _platformId = 0;
        try {
            _platformId = Integer.parseInt(platformId);
        } catch (Exception e) {
            MyAlertDialog.show(context, "platformId param is error");
            return;
        }
        if (BillingFunction.hasPaymentId(_platformId) == false) {
            MyAlertDialog.show(context, "this Version is not support");
            return;
        }
        // paymentParams is replaced only after all platform checks pass, so a rejected call leaves
        // the earlier paymentParams untouched.
        DataCache.getInstance().paymentParams = new PaymentParams();
        DataCache.getInstance().paymentParams.platformId = _platformId;

        if (billingCallback == null) {
            billingCallback = new BillingCallback();
        }

        ImportParams importParams = new ImportParams();
        // Product fields are stored as given without checks, so null or empty values pass straight
        // through to BillingLogic.
        importParams.productId = productId;
        importParams.productPrice = productPrice;
        importParams.productName = productName;
        importParams.productCurrency = productCurrency;
        importParams.productPoint = productPoint;
        importParams.extra = extra;
        importParams.billingCallback = billingCallback;
        DataCache.getInstance().importParams = importParams;

        // Reads the platform id back from DataCache, which at this point holds the value parsed
        // above.
        new BillingLogic(context).createOrderAbroad(DataCache.getInstance().paymentParams.platformId);
    }

    /**
     * 用户中心按钮
     */
    public static void userCenterButton(Context context, Bundle extra,
            BillingCallback billingCallback) {

        String param_context = "context=" + context;
        String param_extra = ",extra=" + extra;
        String param_billingCallback = ",billingCallback=" + billingCallback;
        Log.d(TAG, "BillingService.userCenterButton(" + param_context + param_extra
                + param_billingCallback + ");");

        if (initContext(context) == false)
            return;

        if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
            MyAlertDialog.show(context, "gameId param is null");
            return;
        }
        // The user center calls also need a serverId, set through setServerId, which the login
        // calls do not check.
        if (TextUtils.isEmpty(DataCache.getInstance().serverId)) {
            MyAlertDialog.show(context, "serverId param is null");
            return;
        }

        if (billingCallback == null) {
            billingCallback = new BillingCallback();
        }

        // Stored in userCenterParams, separate from importParams, so opening the user center does
        // not overwrite pending login or payment parameters.
        ImportParams userCenterParams = new ImportParams();
        userCenterParams.extra = extra;
        userCenterParams.billingCallback = billingCallback;
        DataCache.getInstance().userCenterParams = userCenterParams;

        BillingActivity.startPage(UserCenterPage.class);
    }

    /**
     * 显示浮标
     */
    public static void userCenterFloatViewShow(Context context, Bundle extra,
            BillingCallback billingCallback) {

        String param_context = "context=" + context;
        String param_extra = ",extra=" + extra;
        String param_billingCallback = ",billingCallback=" + billingCallback;
        Log.d(TAG, "BillingService.userCenterFloatViewShow(" + param_context + param_extra
                + param_billingCallback + ");");

        if (initContext(context) == false)
            return;

        if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
            MyAlertDialog.show(context, "gameId param is null");
            return;
        }
        if (TextUtils.isEmpty(DataCache.getInstance().serverId)) {
            MyAlertDialog.show(context, "serverId param is null");
            return;
        }

        if (billingCallback == null)
            billingCallback = new BillingCallback();

        // Same validation and storage as userCenterButton; only the final step differs, showing
        // the float view instead of opening a page.
        ImportParams userCenterParams = new ImportParams();
        userCenterParams.extra = extra;
        userCenterParams.billingCallback = billingCallback;
        DataCache.getInstance().userCenterParams = userCenterParams;

        new BillingLogic(context).showFloatView();
    }

    /**
     * 销毁浮标
     */
    public static void userCenterFloatViewDestory(Context context) {

        Log.d(TAG, "BillingService.userCenterFloatViewDestory(" + context + ");");

        // Skips initContext, so it runs without the version or game id checks and does not rebind
        // the engine's context.
        new BillingLogic(context).destoryFloatView();
    }

    /**
     * 隐藏浮标
     */
    public static void userCenterFloatViewDismiss(Context context) {

        Log.d(TAG, "BillingService.userCenterFloatViewDismiss(" + context + ");");

        // Same pattern as the destroy call: no initContext and no parameter checks before
        // BillingLogic runs.
        new BillingLogic(context).dismissFloatView();
    }

    /**
     * 发送广告
     */
    public static void sendLoginForm(Context context, Bundle extra) {

        String param_context = "context=" + context;
        String param_extra = ",extra=" + extra;
        Log.d(TAG, "BillingService.sendLoginForm(" + param_context + param_extra + ");");

        if (initContext(context) == false)
            return;

        // The new importParams holds only extra, so any callback, order number or product fields
        // stored by earlier calls are dropped before sendAd runs.
        ImportParams importParams = new ImportParams();
        importParams.extra = extra;
        DataCache.getInstance().importParams = importParams;
        new BillingLogic(context).sendAd();
    }
}
