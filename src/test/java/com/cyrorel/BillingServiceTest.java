/*
 * Exercises BillingService's entry points on the game activity that PageTest supplies, with
 * StandInServer answering the billing requests. It covers argument and configuration checks that
 * show exactly one alert and change nothing, and a Google Play order posted with the product,
 * server and account ids. It also covers accounts stored encrypted in shared preferences and
 * restored by initAccountManager, one registration post per third-party account, and the float
 * view's show, dismiss, hide and destroy. setUp clears DataCache's loaded parameters and server id
 * before each test, so the refusal tests can assert that they stay null.
 */
package com.cyrorel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.view.FloatView;
import com.cyrorel.util.AesUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ralrenor.enTCPanda.R;

import standin.Await;
import standin.BillingRoutes;
import standin.StandInServer;

public class BillingServiceTest extends PageTest {

    /**
     * Filled by the callbacks made by callback(), one "code action args" string each, such as "1
     * action.create.order 160...".
     */
    private final List<String> results = new ArrayList<String>();

    /**
     * DataCache is a shared singleton, so values from an earlier test would otherwise carry over
     * into this one.
     */
    @Before
    public void setUp() {
        DataCache d = DataCache.getInstance();
        d.importParams = d.userCenterParams = null;
        d.paymentParams = null;
        d.hostParams = null;
        d.serverId = null;
    }

    /** The message of the one alert that the call showed. */
    private String alert(Runnable call) {
        // Requires exactly one new dialog, so a call that alerts twice or not at all fails. It
        // returns the text of that dialog's message view.
        int shown = ShadowDialog.getShownDialogs().size();
        call.run();
        ShadowLooper.idleMainLooper();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cyrorel_view_alert_message)).getText()
                .toString();
    }

    /** Logs in with the main page's Google or Facebook button, as the game then confirms it with the aid. */
    private void signInWith(String button, String aid) throws InterruptedException {
        // Logs out first so that the sign-in starts with no current account.
        BillingService.logout(game);
        int before = calls.size();
        click(login(), button);
        // The Facebook route passes through one more page, which welcome(next()) handles.
        if (button.endsWith("facebook")) {
            welcome(next());
        }
        // Waits until the game has received a new call, then confirms the login and sets the aid
        // as the game would.
        Await.until(() -> calls.size() > before);
        BillingService.loginSuccess(game);
        BillingService.setAccountId(game, aid);
    }

    private BillingCallback callback(String action) {
        BillingCallback callback = new BillingCallback();
        callback.addAction(action, (code, a, args) -> results.add(code + " " + a + " " + String.join(",", args)));
        return callback;
    }

    private void order(Context context) {
        BillingService.createOrderAbroad(context, "100", "gem.100", "0.99", "Gems", "USD", "100", null,
                callback("action.create.order"));
    }

    /**
     * Each of the twelve entry points must show the configuration error for every bad case. A
     * SNAIL version counts as unset, an empty gameId as missing and "3a" as malformed. Afterwards
     * no parameters are loaded and no activity has been started.
     */
    @Test
    public void everyEntryPointRefusesAnUnsetVersionOrBadGameIdAndDoesNothingMore() {
        Activity a = game;
        Runnable[] entries = { () -> BillingService.setAccountId(a, "1"), () -> BillingService.login(a, null, null),
                () -> BillingService.loginChange(a, null, null), () -> BillingService.loginSuccess(a),
                () -> BillingService.loginFail(a), () -> BillingService.logout(a),
                () -> BillingService.selectPaymentStateAbroad(a, null, null),
                () -> BillingService.paymentAbroad(a, "1", null), () -> order(a),
                () -> BillingService.userCenterButton(a, null, null),
                () -> BillingService.userCenterFloatViewShow(a, null, null),
                () -> BillingService.sendLoginForm(a, null) };
        String[][] cases = { { "SNAIL", "38", "Version is not set" }, { "GOOGLE", "", "gameId is not set" },
                { "GOOGLE", "3a", "gameId param is error" } };
        // A server id is set so that the server-id check, which the next test triggers, is not
        // what fails here.
        BillingService.setServerId("1");
        for (String[] c : cases) {
            BillingService.setVersion(BillingVersion.valueOf(c[0]));
            BillingService.setGameId(c[1]);
            for (Runnable call : entries) {
                assertEquals(c[2], alert(call));
            }
        }
        DataCache d = DataCache.getInstance();
        assertTrue(d.hostParams == null && d.importParams == null && d.userCenterParams == null && d.paymentParams == null);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Refused parameters show their own alert and change nothing. After "" and "12x" the aid stays
     * "7", and the loaded parameters still equal the snapshot. Platform "101" passes the format
     * check but is refused as unsupported.
     */
    @Test
    public void entryPointsRefuseTheirOwnBadParameters() throws Exception {
        Activity a = game;
        signIn("bob0001", "secret1");
        BillingService.setAccountId(a, "7");
        DataCache d = DataCache.getInstance();
        Object[] params = { d.importParams, d.userCenterParams, d.paymentParams };
        assertEquals("accountId param is null", alert(() -> BillingService.setAccountId(a, "")));
        assertEquals("accountId param is error", alert(() -> BillingService.setAccountId(a, "12x")));
        assertEquals("7", AccountManager.getCurrentAccount().getAid());
        assertEquals("orderNo param is null", alert(() -> BillingService.paymentAbroad(a, "", null)));
        // "1o0" contains the letter o, so it fails the format check rather than the null check.
        String[][] platforms = { { "", "platformId param is null" }, { "1o0", "platformId param is error" },
                { "101", "this Version is not support" } };
        for (String[] p : platforms) {
            assertEquals(p[1], alert(() -> BillingService.createOrderAbroad(a, p[0], "gem", "1", "G", "USD", "1", null, null)));
        }
        // setUp cleared the server id, so both user-center calls stop at that check.
        assertEquals("serverId param is null", alert(() -> BillingService.userCenterButton(a, null, null)));
        assertEquals("serverId param is null", alert(() -> BillingService.userCenterFloatViewShow(a, null, null)));
        assertArrayEquals(params, new Object[] { d.importParams, d.userCenterParams, d.paymentParams });
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Counting the posts before the order lets the test read only its own prepurchase post. The
     * order is then retried with an unknown aid and then with an unreachable host. Each retry
     * shows a toast, and neither adds a callback result.
     */
    @Test
    public void createOrderAbroadMakesAGooglePlayOrderOrShowsWhyNot() throws Exception {
        String path = "/json/payment/googleplay/prepurchase.post";
        int sent = StandInServer.received(path).size();
        BillingService.setServerId("s1");
        String aid = BillingRoutes.addAccount("carol02", "secret1", null);
        signIn("carol02", "secret1");
        BillingService.setAccountId(game, aid);
        order(game);
        Await.until(() -> results.size() == 1);
        JSONObject params = new JSONObject(StandInServer.received(path).get(sent).form().get("params"));
        assertEquals("gem.100 s1 " + AccountManager.getCurrentAccount().getAid(), params.getString("productId") + " "
                + params.getString("teamId") + " " + params.getString("aid"));
        // The callback must report code 1 and a numeric argument beginning with 160.
        assertTrue(results.get(0).matches("1 action\\.create\\.order 160\\d+"));

        BillingService.setAccountId(game, "99999");
        order(game);
        Await.until(() -> "The account does not exist.".equals(ShadowToast.getTextOfLatestToast()));

        Resources r = game.getResources();
        // These Resources change only the sandbox host name, pointing it at port 1 so the
        // connection fails; every other string comes from the real resources.
        Resources closedHost = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public String getString(int id) {
                return getResourceEntryName(id).equals("cyrorel_sandbox_host_abroad") ? "sandbox.pay-api.example:1"
                        : super.getString(id);
            }
        };
        order(new ContextWrapper(game) {
            @Override
            public Resources getResources() {
                return closedHost;
            }
        });
        Await.until(() -> "Cannot connect to the server.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, results.size());
    }

    /**
     * The current account is stored as AES text of its JSON, and the stored list does not contain
     * the plain account name. Reading the preferences again gives a new but equal Account, and the
     * list is rebuilt from the current account when its key is missing.
     */
    @Test
    public void accountsAreKeptEncryptedAcrossARestart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BillingService.logout(game);
        assertNull(AccountManager.getCurrentAccount());
        signIn("dave002", "secret1");
        BillingService.setAccountId(game, "10042");
        assertNull(DataCache.getInstance().blackDialogAccount);
        String saved = "{\"account\":\"dave002\",\"pwd\":\"secret1\",\"type\":\"type.common\",\"aid\":\"10042\"}";
        Account current = AccountManager.getCurrentAccount();
        assertEquals(saved, current.toString());
        assertEquals("[" + saved + "]", AccountManager.getAccountList().toString());

        SharedPreferences prefs = game.getSharedPreferences("cyrorel_billing_configuration", 0);
        assertFalse(prefs.getString("account", "").contains("dave002"));
        assertEquals(saved, AesUtil.decrypt(prefs.getString("currentAccount", "")));
        // initAccountManager reads the preferences again, which is why the Account object is
        // different but equal.
        AccountManager.initAccountManager(game);
        assertNotSame(current, AccountManager.getCurrentAccount());
        assertEquals(saved, AccountManager.getCurrentAccount().toString());
        // With the list key removed, reading again still yields a one-entry list holding the
        // current account.
        prefs.edit().remove("account").commit();
        AccountManager.initAccountManager(game);
        assertEquals("[" + saved + "]", AccountManager.getAccountList().toString());

        BillingService.logout(game);
        AccountManager.initAccountManager(game);
        assertNull(AccountManager.getCurrentAccount());
        // a Google sign-in that the game's own login then refuses
        int before = calls.size();
        click(login(), "cyrorel_login_main_button_google");
        Await.until(() -> calls.size() > before);
        assertEquals(Account.TYPE_GOOGLE, AccountManager.getCurrentAccount().getType());
        BillingService.loginFail(game);
        assertNull(AccountManager.getCurrentAccount());
        assertNull(DataCache.getInstance().blackDialogAccount);
        // A refused sign-in stores "" for the current account rather than removing the key.
        assertEquals("", prefs.getString("currentAccount", null));
        assertEquals(1, AccountManager.getAccountList().length());
    }

    /**
     * Register posts go out once per aid and only for third-party accounts. A second send for
     * 880001 and a send for the common account gina001 post nothing, while the Facebook account
     * 880003 does post. The sendAd preference holding 880001 shows that the first post is done.
     */
    @Test
    public void sendLoginFormRegistersEachThirdPartyAccountOnceWithTheAdId() throws Exception {
        String path = "/json/passport/registerFrom.post";
        int sent = StandInServer.received(path).size();
        signInWith("cyrorel_login_main_button_google", "880001");
        BillingService.sendLoginForm(game, null);
        Await.until(() -> game.getSharedPreferences("cyrorel_billing_configuration", 0).getString("sendAd", "")
                .contains("880001"));
        JSONObject params = new JSONObject(StandInServer.received(path).get(sent).form().get("params"));
        assertEquals("880001 38 " + AdvertisingIdClient.ID,
                params.getString("aid") + " " + params.getString("gameId") + " " + params.getString("adData"));

        BillingService.sendLoginForm(game, null);
        signIn("gina001", "secret1");
        BillingService.setAccountId(game, "880002");
        BillingService.sendLoginForm(game, null);
        signInWith("cyrorel_login_main_button_facebook", "880003");
        BillingService.sendLoginForm(game, null);
        // After two posts have arrived, a 300 ms wait and a looper run give any extra post time to
        // arrive before the exact count is checked.
        Await.until(() -> StandInServer.received(path).size() >= sent + 2);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(sent + 2, StandInServer.received(path).size());
        assertTrue(StandInServer.received(path).get(sent + 1).form().get("params").contains("880003"));
    }

    /**
     * After the hide button is used, later show calls leave the view hidden until loginSuccess.
     * Destroy detaches the view, and calling dismiss after that must not throw.
     */
    @Test
    public void floatViewShowsDismissesHidesByConfigurationAndIsDestroyed() {
        // Destroys any view left over from another test, so the view found below is the new one.
        BillingService.userCenterFloatViewDestory(game);
        BillingService.setServerId("s1");
        BillingService.userCenterFloatViewShow(game, null, null);
        ViewGroup content = game.findViewById(android.R.id.content);
        // The float view is added as the last child of the activity's content view.
        FloatView floatView = (FloatView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        BillingService.userCenterFloatViewDismiss(game);
        assertEquals(View.GONE, floatView.getVisibility());
        BillingService.userCenterFloatViewShow(game, null, null);
        assertEquals(View.VISIBLE, floatView.getVisibility());

        floatView.findViewById(R.id.cyrorel_view_float_button).performClick();
        floatView.findViewById(R.id.cyrorel_view_float_hide).performClick();
        BillingService.userCenterFloatViewShow(game, null, null);
        assertEquals(View.GONE, floatView.getVisibility());
        BillingService.loginSuccess(game);
        BillingService.userCenterFloatViewShow(game, null, null);
        assertEquals(View.VISIBLE, floatView.getVisibility());

        BillingService.userCenterFloatViewDestory(game);
        assertNull(floatView.getParent());
        BillingService.userCenterFloatViewDismiss(game);
    }
}
