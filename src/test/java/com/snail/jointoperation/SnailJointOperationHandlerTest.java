/*
 * Robolectric tests of the SDK's static entry points that the native game calls, each run from a
 * fresh AmberActivity built in @Before. Each result is read from what the calls reach:
 * Engine.calls for answers to the game, the AppsFlyerLib call list for tracked events,
 * ShareDialog.shown and Games.Achievements.calls, and the DataCache and AccountManager state.
 * Every test first calls init(); most entry points post their work, so each is followed by idling
 * the main looper. Login answers go to the game as OnLogin or OnLoginEx, and the game then
 * confirms or refuses with OnGameLoginRes.
 */
package com.snail.jointoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.cyrorel.BillingActivity;
import com.cyrorel.BillingService;
import com.cyrorel.BillingVersion;
import com.cyrorel.PageTest;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.IabHelper;
import com.cyrorel.page.view.FloatView;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.games.Games;
import com.ralrenor.enTCPanda.AmberActivity;

import engine.Engine;
import standin.Await;
import standin.BillingRoutes;

/** Each job of the native game's calls into SnailJointOperationSDK, from the game activity to the engine's stand-in. */
public class SnailJointOperationHandlerTest extends PageTest {

    private final List<String> events = AppsFlyerLib.getInstance().calls;

    @Before
    public void startTheGameActivity() {
        // DataCache is a singleton kept across tests; these fields are reset so the init test can
        // see what init changes.
        DataCache cache = DataCache.getInstance();
        cache.isSandbox = false;
        cache.gameId = null;
        cache.locale = null;
        cache.billingVersion = BillingVersion.SNAIL;
        game = Robolectric.buildActivity(AmberActivity.class).setup().get();
        BillingService.userCenterFloatViewDestory(game); // one float view per process, as one game activity
        Engine.calls.clear();
        events.clear();
        ShareDialog.shown.clear();
        Games.Achievements.calls.clear();
    }

    /** What the game does first: debug mode (the sandbox), then init. */
    private static void init() {
        // appSetting(0, 1) turns the sandbox on, where appSetting(0, 0) leaves it off, as the init
        // test checks.
        SnailJointOperationSDK.appSetting(0, 1);
        SnailJointOperationSDK.init("38", "key", "1", "orderKey");
        ShadowLooper.idleMainLooper();
    }

    /** The calls the engine's stand-in received that start so. */
    private static List<String> engine(String prefix) {
        // Filters Engine.calls by prefix, keeping their order.
        return Engine.calls.stream().filter(call -> call.startsWith(prefix)).collect(Collectors.toList());
    }

    /** The login page of loginOfficial, an account typed in, the welcome closing itself. */
    private void accountLogin(String account, String pwd) throws InterruptedException {
        // loginOfficial starts one page that is skipped before the main page.
        SnailJointOperationSDK.loginOfficial("", "");
        ShadowLooper.idleMainLooper();
        next();
        click(next(), "cyrorel_login_main_button_login");
        BillingActivity page = next();
        type(page, "cyrorel_login_input_account", account);
        type(page, "cyrorel_login_input_pwd", pwd);
        click(page, "cyrorel_login_button_login");
        welcomeCloses();
    }

    private static void welcomeCloses() throws InterruptedException {
        next();
        // Three seconds is long enough for the welcome to close itself and send the login to the
        // game.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void initAnswersTheGameAndSetsUpTheLibraryInTheStoredLanguage() {
        // The stored languageIndex 1 is what init turns into TRADITIONAL_CHINESE.
        game.getSharedPreferences("language", Context.MODE_PRIVATE).edit().putInt("languageIndex", 1).commit();
        SnailJointOperationSDK.appSetting(0, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(DataCache.getInstance().isSandbox);
        init();
        assertEquals(List.of("OnInit(0)"), Engine.calls);
        assertTrue(DataCache.getInstance().isSandbox);
        assertEquals("38", DataCache.getInstance().gameId);
        assertEquals(Locale.TRADITIONAL_CHINESE, DataCache.getInstance().locale);
        // init replaces the SNAIL billing version set in @Before with BUTTERFLY_GOOGLE.
        assertEquals(BillingVersion.BUTTERFLY_GOOGLE, DataCache.getInstance().billingVersion);
    }

    @Test
    public void loginAndSwitchAccountAnswerEachLoginTypeAndTheGameConfirmsOrRefuses() throws Exception {
        init();
        accountLogin("alice01", "secret7");
        assertEquals(List.of("OnLogin(2, alice01, secret7)"), engine("OnLogin"));
        // The first login of an account tracks one registration event tagged with the account.
        assertEquals(List.of("trackEvent af_complete_registration {af_registration_method=snail|alice01}"), events);
        SnailJointOperationSDK.OnGameLoginRes(0, "", "");
        ShadowLooper.idleMainLooper();
        // The account is saved once the game confirms with code 0.
        assertEquals(1, AccountManager.getAccountList().length());

        // the switch offers the saved account; then another way in: Facebook
        SnailJointOperationSDK.switchAccount();
        ShadowLooper.idleMainLooper();
        next();
        click(next(), "cyrorel_login_change_button");
        welcomeCloses();
        // Logging in again with the saved account from the switch page gives the same OnLogin as
        // the first login.
        assertEquals(List.of("OnLogin(2, alice01, secret7)", "OnLogin(2, alice01, secret7)"), engine("OnLogin"));
        SnailJointOperationSDK.switchAccount();
        ShadowLooper.idleMainLooper();
        next();
        click(next(), "cyrorel_login_change_button_other");
        click(next(), "cyrorel_login_main_button_facebook");
        welcomeCloses();
        String fb = Engine.calls.get(Engine.calls.size() - 1);
        // The token varies between runs, so it is taken from the call and used to build the
        // expected line.
        String token = fb.replaceAll(".*, (fb-token-[^,]+),.*", "$1");
        assertEquals("OnLoginEx(2, 100000000000001, " + token + ", #facebook_gmid" + token + ",100000000000001, FaceBook)", fb);
        SnailJointOperationSDK.OnGameLoginRes(1, "", "");
        ShadowLooper.idleMainLooper();
        // Code 1 refuses the login, and no current account remains.
        assertNull(AccountManager.getCurrentAccount());

        SnailJointOperationSDK.loginOfficial("", "");
        ShadowLooper.idleMainLooper();
        next();
        click(next(), "cyrorel_login_main_button_google");
        Await.until(() -> Engine.calls.get(Engine.calls.size() - 1).endsWith("google)"));
        assertEquals("OnLoginEx(2, 110000000000000000001, google-token-standin.user@gmail.example, "
                + "#google_gmidgoogle-token-standin.user@gmail.example,110000000000000000001, google)",
                Engine.calls.get(Engine.calls.size() - 1));
        // The switch and the social logins add no event beyond the first registration.
        assertEquals(1, events.size());
    }

    @Test
    public void roleInfoGivesTheLibraryTheServerAndAccountShowsTheFloatViewAndLogoutRemovesIt() throws Exception {
        init();
        accountLogin("bob0001", "bobpw01");
        SnailJointOperationSDK.OnGameLoginRes(0, "", "");
        // Role info is submitted twice and af_login is still tracked once.
        for (int i = 0; i < 2; i++) {
            SnailJointOperationSDK.submitLoginRoleInfo(10, "Hero", "7", "Server Seven", "bob0001", "c9", "10001", 0);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("7", DataCache.getInstance().serverId);
        assertEquals("10001", AccountManager.getCurrentAccount().getAid());
        assertEquals(List.of("trackEvent af_complete_registration {af_registration_method=snail|bob0001}",
                "trackEvent af_login {af_param_1=snail|bob0001|Hero}"), events);
        ViewGroup content = game.findViewById(android.R.id.content);
        // The float view is added as the last child of the activity's content view.
        View floatView = content.getChildAt(content.getChildCount() - 1);
        assertTrue(floatView instanceof FloatView);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        SnailJointOperationSDK.logout();
        ShadowLooper.idleMainLooper();
        // logout removes the float view from its parent.
        assertNull(floatView.getParent());
    }

    @Test
    public void userCenterBindsTheEmailAndTellsTheGame() throws Exception {
        init();
        String aid = BillingRoutes.addAccount("carol01", "carolpw1", null);
        accountLogin("carol01", "carolpw1");
        SnailJointOperationSDK.OnGameLoginRes(0, "", "");
        SnailJointOperationSDK.submitLoginRoleInfo(3, "Carol", "1", "One", "carol01", "c1", aid, 0);
        SnailJointOperationSDK.enterUserCenter();
        ShadowLooper.idleMainLooper();
        BillingActivity center = next();
        Await.until(() -> text(row(list(center, "cyrorel_user_center_list_view"), 0), "cyrorel_user_center_item_text2").length() > 0);
        tap(list(center, "cyrorel_user_center_list_view"), 0);
        BillingActivity bind = next();
        type(bind, "cyrorel_bind_email_input", "carol@mail.example");
        click(bind, "cyrorel_bind_email_button_captcha");
        Await.until(() -> view(bind, "cyrorel_bind_email_button").getVisibility() == View.VISIBLE);
        type(bind, "cyrorel_bind_email_input_captcha", BillingRoutes.emailCode("carol@mail.example"));
        click(bind, "cyrorel_bind_email_button");
        // Waits until the engine has received onBindEmail().
        Await.engine("onBindEmail()");
        assertEquals(List.of("onBindEmail()"), engine("onBindEmail"));
    }

    @Test
    public void orderOfAGameProductIsForItsStoreProductAndOnlyAPaidPurchaseIsTracked() throws Exception {
        init();
        String aid = BillingRoutes.addAccount("dave001", "davepw1", null);
        accountLogin("dave001", "davepw1");
        SnailJointOperationSDK.OnGameLoginRes(0, "", "");
        SnailJointOperationSDK.submitLoginRoleInfo(3, "Dave", "7", "Seven", "dave001", "c2", aid, 0);
        // The same order flow runs unpaid, then paid; only the paid pass should track a purchase.
        for (boolean paid : new boolean[] { false, true }) {
            int before = engine("OnCreateOrderNoRes").size();
            SnailJointOperationSDK.createOrderNo("38", "7", aid, "007", "enTCPanda.101", "60 diamonds", "0.99");
            Await.until(() -> engine("OnCreateOrderNoRes").size() > before);
            // The order number is the argument of OnCreateOrderNoRes.
            String order = engine("OnCreateOrderNoRes").get(before).replaceAll("OnCreateOrderNoRes\\((.*)\\)", "$1");
            assertTrue(order, order.startsWith("16"));
            // Waits for the prepurchase request to carry the store product n60d.entcpanda for the
            // game product enTCPanda.101.
            Await.request("/json/payment/googleplay/prepurchase.post", "n60d.entcpanda");
            if (paid) {
                IabHelper.setNextPurchasePaid("n60d.entcpanda");
            }
            events.clear();
            SnailJointOperationSDK.payProduct(aid, order, "60 diamonds", "enTCPanda.101", "0.99", "", "", "", "", "", "");
            ShadowLooper.idleMainLooper();
            // The billing page started by payProduct is built from the started intent so its flow
            // runs and it finishes.
            Activity page = Robolectric.buildActivity(BillingActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            Await.until(page::isFinishing);
            if (paid) {
                Await.until(() -> !events.isEmpty());
            }
            assertEquals(paid ? List.of("trackEvent af_purchase {af_revenue=0.99, af_param_1=snail|n60d.entcpanda}") : List.of(), events);
        }
    }

    @Test
    public void tutorialEventOnceFromLevelSeven() {
        init();
        // Events are not cleared between levels: 6 adds none, 7 adds the tutorial event and 9 adds
        // no second one.
        int[] levels = { 6, 7, 9 };
        for (int level : levels) {
            SnailJointOperationSDK.roleLevelUp(level, "7", "Seven");
            ShadowLooper.idleMainLooper();
            assertEquals(level < 7 ? List.of() : List.of("trackEvent af_tutorial_completion null"), events);
        }
    }

    @Test
    public void openUrlOpensTheLinkAndShowWebViewTheNoticePageUnlessEmpty() {
        init();
        SnailJointOperationSDK.openURL("Notice", "http://www.game.example/news");
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.game.example/news", view.getDataString());
        SnailJointOperationSDK.showWebView("");
        ShadowLooper.idleMainLooper();
        // An empty URL opens nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
        SnailJointOperationSDK.showWebView("http://www.game.example/notice");
        ShadowLooper.idleMainLooper();
        Intent notice = shadowOf(game).getNextStartedActivity();
        assertEquals(NoticeWebViewActivity.class.getName(), notice.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(NoticeWebViewActivity.class, notice).setup().get();
        // The notice page's content view holds its WebView as first child.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.game.example/notice", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void languageDialogStoresTheChoiceAndRestartSchedulesTheLauncher() {
        init();
        SnailJointOperationSDK.showChooseDialog(0);
        // showChooseDialog(0) shows the language dialog; choosing index 1 stores it and tells the
        // game with onSystemSetLanguage().
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Please Choose Language", shadowOf(dialog).getTitle());
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, game.getSharedPreferences("language", Context.MODE_PRIVATE).getInt("languageIndex", 2));
        assertEquals(1, SnailJointOperationSDK.getLanguageIndex());
        assertEquals(List.of("onSystemSetLanguage()"), engine("onSystemSetLanguage"));

        // showChooseDialog(1) schedules an alarm that starts LaunchingActivity and finishes the
        // game activity.
        SnailJointOperationSDK.showChooseDialog(1);
        ShadowLooper.idleMainLooper();
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.ralrenor.enTCPanda.LaunchingActivity", restart.getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    @Test
    public void achievementsReachTheGamesClient() {
        init();
        SnailJointOperationSDK.unLockAchievment("ach_first_win");
        SnailJointOperationSDK.showAchievment();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("unlock ach_first_win", "getAchievementsIntent"), Games.Achievements.calls);
        // The achievements screen is started for a result.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void facebookShareAndInviteReportEachOutcome() {
        init();
        // Each outcome is set before the share and again before the invite: no outcome, cancel and
        // error give share codes 1, 2, 0 and invite codes 1, -1, -1.
        for (String outcome : new String[] { null, "cancel", "error" }) {
            ShareDialog.nextOutcome = outcome;
            SnailJointOperationSDK.shareFacebook("Title", "Short", "Long", "http://u1.example/", "http://img.example/a.png", "x");
            ShadowLooper.idleMainLooper();
            ShareDialog.nextOutcome = outcome;
            SnailJointOperationSDK.requsetFBFriendsInvite("http://app.example/link", "http://img.example/p.png");
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of("OnShareFacebook(1)", "OnShareFacebook(2)", "OnShareFacebook(0)"), engine("OnShareFacebook"));
        assertEquals(List.of("onRequsetFBFriendInvite(1)", "onRequsetFBFriendInvite(-1)", "onRequsetFBFriendInvite(-1)"),
                engine("onRequsetFBFriendInvite"));
        assertEquals("link title=Title description=Short image=http://img.example/a.png url=http://www.game.example/",
                ShareDialog.shown.get(0).toString());
        assertEquals("invite applink=http://app.example/link preview=http://img.example/p.png", ShareDialog.shown.get(1).toString());
    }

    @Test
    public void codesLeftToTheDefaultDoNothing() {
        init();
        Engine.calls.clear();
        SnailJointOperationSDK.login();
        SnailJointOperationSDK.enterBBS();
        SnailJointOperationSDK.exitSDK();
        SnailJointOperationSDK.shareVK("Title", "http://img.example/a.png", "http://link.example/", "Desc");
        SnailJointOperationSDK.faceBookLogout();
        ShadowLooper.idleMainLooper();
        // None of these calls answers the game, starts an activity or finishes the game activity.
        assertEquals(List.of(), Engine.calls);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(game.isFinishing());
    }
}
