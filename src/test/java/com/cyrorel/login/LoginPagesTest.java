/*
 * Robolectric tests of the login pages, driven through the PageTest helpers: login() opens the
 * first page, next() returns the next BillingActivity started, and click, type and tap act on
 * views by resource name. Each test checks the lines recorded in calls, where "1 action.login
 * [type, account, password, extra]" reports a login and "0 action.login null" a login left without
 * one, and checks the accounts held by AccountManager. Order matters across steps: the account
 * list is still empty right after the welcome, and only after loginSuccess does the next login go
 * straight to the welcome. logout comes before each further login so that the main page opens
 * again.
 */
package com.cyrorel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyrorel.BillingActivity;
import com.cyrorel.BillingService;
import com.cyrorel.BillingVersion;
import com.cyrorel.PageTest;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.page.BindAccountPage;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.page.ForgetPwdPage;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import java.io.IOException;

import org.junit.Test;

import standin.Await;

public class LoginPagesTest extends PageTest {

    @Test
    public void loginRefusesEmptyFieldsWelcomesThenSavesOffersAndDeletesTheAccount() throws Exception {
        BillingActivity main = login();
        assertEquals(LoginMainPage.class.getName(), page(main));
        click(main, "cyrorel_login_main_button_login");
        BillingActivity page = next();
        // Both fields are empty, so the alert names the account field; with the account typed, the
        // next click names the password field, so the account is checked first.
        click(page, "cyrorel_login_button_login");
        assertEquals(string("cyrorel_login_input_account"), alert());
        type(page, "cyrorel_login_input_account", "alice01");
        click(page, "cyrorel_login_button_login");
        assertEquals(string("cyrorel_login_input_pwd"), alert());
        // A quote and a backslash in the password show it reaches the callback and the saved list
        // unchanged.
        type(page, "cyrorel_login_input_pwd", "se\"cr\\et7");
        click(page, "cyrorel_login_button_login");
        BillingActivity welcome = next();
        assertEquals("alice01", text(welcome, "cyrorel_black_dialog_text1"));
        // The fourth entry is null for a login of an existing account; the register test shows 1
        // there for a new one.
        assertEquals("1 action.login [type.common, alice01, se\"cr\\et7, null]", welcome(welcome));
        // No account is saved by the welcome alone; the loginSuccess call below is what lets the
        // next login skip the main page.
        assertEquals(0, AccountManager.getAccountList().length());
        BillingService.loginSuccess(game);

        // A saved account, quote and backslash in its password, goes straight to the welcome dialog.
        calls.clear();
        BillingActivity again = login();
        assertEquals(BlackDialogPage.class.getName(), page(again));
        assertEquals("1 action.login [type.common, alice01, se\"cr\\et7, null]", welcome(again));

        // After logout the account page offers it in the saved list, which fills the fields and deletes it.
        BillingService.logout(game);
        // After logout the login starts at the main page, and the account field starts empty even
        // though the account is still saved.
        click(login(), "cyrorel_login_main_button_login");
        page = next();
        assertEquals("", text(page, "cyrorel_login_input_account"));
        click(page, "cyrorel_login_button_popup");
        // Row 0 is the only saved account.
        assertEquals("alice01", text(row(popup(), 0), "cyrorel_login_popup_text"));
        tap(popup(), 0);
        assertEquals("alice01", text(page, "cyrorel_login_input_account"));
        assertEquals("se\"cr\\et7", text(page, "cyrorel_login_input_pwd"));
        click(page, "cyrorel_login_button_popup");
        // The delete button inside the row, not the row itself; tapping the row fills the fields,
        // as just shown.
        row(popup(), 0).findViewById(com.cyrorel.util.ResUtil.getViewId("cyrorel_login_popup_button")).performClick();
        assertEquals(string("cyrorel_login_alert_text_message"), alert());
        assertEquals(0, AccountManager.getAccountList().length());
        // Deleting the account also clears the field that the earlier tap filled.
        assertEquals("", text(page, "cyrorel_login_input_account"));
    }

    @Test
    public void guestRegistersARandomAccountAndBindsItToANamedOne() throws Exception {
        click(login(), "cyrorel_login_main_button_random_register");
        BillingActivity welcome = next();
        // For a random account the welcome shows the update text, not the generated name.
        assertEquals(string("cyrorel_black_dialog_update_text1"), text(welcome, "cyrorel_black_dialog_text1"));
        Account guest = AccountManager.getCurrentAccount();
        assertEquals(Account.TYPE_RANDOM, guest.getType());
        assertTrue(guest.getAccount().startsWith("guest"));
        // The guest's name and password, in the order the bind callback lists them after the new
        // account and password.
        String was = guest.getAccount() + ", " + guest.getPwd();

        // The welcome's button for a guest leads to the bind page.
        click(welcome, "cyrorel_black_dialog_button");
        BillingActivity bind = next();
        assertEquals(BindAccountPage.class.getName(), page(bind));
        type(bind, "cyrorel_bind_account_input_account", "named01");
        type(bind, "cyrorel_bind_account_input_pwd", "pass7x9");
        click(bind, "cyrorel_bind_account_button");
        BillingActivity named = next();
        assertEquals("1 action.bind.account [named01, pass7x9, " + was + "]", calls.get(0));
        assertEquals("named01", text(named, "cyrorel_black_dialog_text1"));
        // After the bind, the named account is reported as a common login with the new password.
        assertEquals("1 action.login [type.common, named01, pass7x9, null]", welcome(named));
        assertEquals(Account.TYPE_COMMON, AccountManager.getAccountList().getAll().get(0).getType());
        // overTls must hold for both the random-register request and the account-bind request.
        assertTrue(overTls("/v2/json/passport/register/random.post") && overTls("/v2/json/passport/information/accountbind.post"));
    }

    @Test
    public void signInsReportTheirTypeUserIdAndToken() throws Exception {
        click(login(), "cyrorel_login_main_button_facebook");
        // Only a prefix is compared because the token ends with a variable part.
        assertTrue(welcome(next()).startsWith("1 action.login [type.facebook, Stand-in User, 100000000000001, fb-token-"));

        // Google after a welcome left by its switch button: loginSuccess must keep the Google account.
        BillingService.logout(game);
        click(login(), "cyrorel_login_main_button_login");
        BillingActivity page = next();
        type(page, "cyrorel_login_input_account", "zed0001");
        type(page, "cyrorel_login_input_pwd", "zedpw01");
        click(page, "cyrorel_login_button_login");
        // The welcome's button leads through one page that is skipped to the account-change page,
        // whose "other" button opens the main page again.
        click(next(), "cyrorel_black_dialog_button");
        next();
        click(next(), "cyrorel_login_change_button_other");
        click(next(), "cyrorel_login_main_button_google");
        // The Google login ends off the main thread, so the test waits for the callback line
        // before reading it.
        Await.until(() -> calls.get(calls.size() - 1).contains("google"));
        assertEquals("1 action.login [type.google, standin.user@gmail.example, 110000000000000000001, "
                + "google-token-standin.user@gmail.example]", calls.get(calls.size() - 1));
        BillingService.loginSuccess(game);
        assertEquals(Account.TYPE_GOOGLE, AccountManager.getCurrentAccount().getType());

        BillingService.logout(game);
        // The VK login is run under GOOGLE_RUSSIA and the Amazon login below under AMAZON.
        BillingService.setVersion(BillingVersion.GOOGLE_RUSSIA);
        click(login(), "cyrorel_login_main_button_vk");
        assertTrue(welcome(next()).startsWith("1 action.login [type.vk, StandinUser, 200000001, vk-token-"));

        BillingService.logout(game);
        BillingService.setVersion(BillingVersion.AMAZON);
        click(login(), "cyrorel_login_main_button_amazon");
        assertTrue(welcome(next()).startsWith("1 action.login [type.amazon, standin.user@amazon.example, "
                + "amzn1.account.STANDIN0001, amazon-token-"));
    }

    @Test
    public void autoLoginWithATokenTheServiceRefusesFallsBackToTheMainPage() throws Exception {
        click(login(), "cyrorel_login_main_button_facebook");
        welcome(next());
        BillingService.loginSuccess(game);
        // Same user id as the saved login with only the token changed, so the token alone decides
        // whether the automatic login goes ahead.
        AccessToken.setCurrentAccessToken(new AccessToken("expired", LoginManager.USER_ID));
        assertEquals(LoginMainPage.class.getName(), page(login()));

        BillingService.setVersion(BillingVersion.GOOGLE_RUSSIA);
        click(login(), "cyrorel_login_main_button_vk");
        welcome(next());
        BillingService.loginSuccess(game);
        // The same check for VK: a token for the saved user id that the service refuses.
        VKAccessToken revoked = new VKAccessToken();
        revoked.userId = VKSdk.USER_ID;
        revoked.accessToken = "revoked";
        VKSdk.setAccessToken(revoked, false);
        assertEquals(LoginMainPage.class.getName(), page(login()));
    }

    @Test
    public void googleAsksConsentFromTheOpenPageAndEndsTheLoginOnAnotherTokenFailure() throws Exception {
        // The next token request throws this recoverable exception, which carries the consent
        // screen's intent.
        GoogleAuthUtil.nextFailure = new UserRecoverableAuthException("consent", new Intent("standin.CONSENT"));
        BillingActivity main = login();
        click(main, "cyrorel_login_main_button_google");
        Await.until(() -> app().peekNextStartedActivity() != null);
        assertEquals("standin.CONSENT", app().getNextStartedActivity().getAction());
        // The main page stays open while the consent screen is shown, so it can receive the
        // result.
        assertFalse(main.isFinishing());
        // consent given: the screen returns RESULT_OK on the request code that LoginGoogle uses, 0
        shadowOf(main).callOnActivityResult(0, Activity.RESULT_OK, null);
        Await.until(() -> !calls.isEmpty());
        // The assertion message is the recorded line, so a failure shows what was reported.
        assertTrue(calls.get(0), calls.get(0).startsWith("1 action.login [type.google, "));
        assertTrue(main.isFinishing());

        BillingService.logout(game);
        calls.clear();
        // An IOException offers no consent screen: the login ends with code 0 and a null result,
        // and the page finishes.
        GoogleAuthUtil.nextFailure = new IOException("no network");
        BillingActivity again = login();
        click(again, "cyrorel_login_main_button_google");
        Await.until(() -> !calls.isEmpty());
        assertEquals("[0 action.login null]", calls.toString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginChangeOffersTheSavedAccountsAndLogsInWithTheChosenOne() throws Exception {
        signIn("dave001", "davepw1");
        signIn("eve0001", "evepw01");
        BillingService.loginChange(game, null, callback);
        // loginChange starts two pages; the first is skipped and the second is the account-change
        // page.
        next();
        BillingActivity change = next();
        // The account signed in last is shown first.
        assertEquals("eve0001", text(change, "cyrorel_login_change_text_account"));
        click(change, "cyrorel_login_change_button_popup");
        // dave001, signed in earlier, is row 1 of the saved list.
        assertEquals("dave001", text(row(popup(), 1), "cyrorel_login_popup_text"));
        tap(popup(), 1);
        assertEquals("dave001", text(change, "cyrorel_login_change_text_account"));
        click(change, "cyrorel_login_change_button");
        assertEquals("1 action.login [type.common, dave001, davepw1, null]", welcome(next()));
        assertEquals("dave001", AccountManager.getCurrentAccount().getAccount());
    }

    @Test
    public void backReturnsToThePreviousPageAndCloseEndsTheLogin() throws Exception {
        click(login(), "cyrorel_login_main_button_login");
        // Back from the forget-password page returns to the login page, and back from there
        // returns to the main page.
        click(next(), "cyrorel_login_button_forget_pwd");
        BillingActivity forget = next();
        assertEquals(ForgetPwdPage.class.getName(), page(forget));
        click(forget, "cyrorel_title_button_back");
        BillingActivity page = next();
        assertEquals(LoginPage.class.getName(), page(page));
        click(page, "cyrorel_title_button_back");
        BillingActivity main = next();
        assertEquals(LoginMainPage.class.getName(), page(main));
        click(main, "cyrorel_login_main_button_register");
        BillingActivity register = next();
        // The register page fills in a name asynchronously; the test waits for it before closing.
        Await.until(() -> text(register, "cyrorel_register_input_account").length() > 0);
        click(register, "cyrorel_title_button_close");
        assertTrue(register.isFinishing());
        // Close on the register page ends the login with code 0 and no result.
        assertEquals("[0 action.login null]", calls.toString());

        BillingActivity main2 = login();
        main2.onBackPressed();
        // System back on the main page ends the login the same way; idling the looper runs the
        // posted work before the check.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(main2.isFinishing());
        assertEquals("[0 action.login null, 0 action.login null]", calls.toString());
    }
}
