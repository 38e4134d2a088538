/*
 * Robolectric tests of the account pages: registration and its input rules, password reset with a
 * code sent to the bound email, and the user center for a named and a guest account. BillingRoutes
 * seeds accounts on the server side and returns the code sent to an email, and
 * StandInServer.received gives the requests made to a path, so counts are compared with a value
 * read before the action. Each page is reached through the PageTest helpers, and results are
 * checked in the recorded callback lines, toasts, alerts, page texts and the current
 * AccountManager account. Server answers arrive off the main thread, so checks on loaded text wait
 * with Await.until first.
 */
package com.cyrorel.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyrorel.BillingActivity;
import com.cyrorel.BillingService;
import com.cyrorel.PageTest;
import com.cyrorel.data.AccountManager;
import com.cyrorel.login.LoginPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Await;
import standin.BillingRoutes;
import standin.StandInServer;

public class AccountPagesTest extends PageTest {

    private static void awaitToast(String text) throws InterruptedException {
        // Waits for the latest toast to have this text, then asserts it so that a failure shows
        // the text last shown.
        Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static String email(Activity page) {
        // The second text of row 0 in the user center list, which holds the masked bound email or
        // the not-bound text.
        return text(row(list(page, "cyrorel_user_center_list_view"), 0), "cyrorel_user_center_item_text2");
    }

    @Test
    public void registerOffersTheSequenceNameChecksTheRulesThenCreatesTheAccount() throws Exception {
        // The request count before the test, so the check below needs exactly one new register
        // request whatever earlier tests sent.
        int registered = StandInServer.received("/v2/json/passport/register.post").size();
        click(login(), "cyrorel_login_main_button_register");
        BillingActivity register = next();
        Await.until(() -> text(register, "cyrorel_register_input_account").length() > 0);
        String name = text(register, "cyrorel_register_input_account");
        // The suggested name is filled asynchronously and starts with "player".
        assertTrue(name, name.startsWith("player"));
        click(register, "cyrorel_register_button_register");
        // The name is already filled in, so the first failing check is the empty password.
        assertEquals(string("cyrorel_register_input_pwd"), alert());
        type(register, "cyrorel_register_input_account", "abc");
        type(register, "cyrorel_register_input_pwd", "k3y7pq");
        click(register, "cyrorel_register_button_register");
        // "abc" fails the length rule while the password "k3y7pq" is acceptable, so the alert is
        // about the account length.
        assertEquals(string("cyrorel_account_invalid_length"), alert());
        type(register, "cyrorel_register_input_account", name);
        type(register, "cyrorel_register_input_pwd", "123456");
        click(register, "cyrorel_register_button_register");
        // "123456" is refused as an ascending or descending sequence.
        assertEquals(string("cyrorel_pwd_invalid_asc_desc"), alert());
        type(register, "cyrorel_register_input_pwd", "k3y7pq");
        click(register, "cyrorel_register_button_register");
        BillingActivity welcome = next();
        assertEquals(name, text(welcome, "cyrorel_black_dialog_text1"));
        // The fourth entry is 1 for a newly registered account, where a plain login gives null.
        assertEquals("1 action.login [type.common, " + name + ", k3y7pq, 1]", welcome(welcome));
        assertEquals(name, AccountManager.getCurrentAccount().getAccount());
        assertEquals(registered + 1, StandInServer.received("/v2/json/passport/register.post").size());
        assertTrue(overTls("/v2/json/passport/register.post"));
    }

    @Test
    public void forgotPasswordSendsACodeToTheBoundEmailAndResetsWithIt() throws Exception {
        BillingRoutes.addAccount("nomail1", "oldpw55", null);
        BillingRoutes.addAccount("bob0001", "oldpw55", "bob0001@mail.example");
        click(login(), "cyrorel_login_main_button_login");
        click(next(), "cyrorel_login_button_forget_pwd");
        BillingActivity forget = next();
        click(forget, "cyrorel_forget_pwd_button_captcha");
        // With the account field empty, the captcha button shows an alert rather than sending a
        // request.
        assertEquals(string("cyrorel_forget_pwd_input_account"), alert());
        type(forget, "cyrorel_forget_pwd_input_account", "nomail1");
        click(forget, "cyrorel_forget_pwd_button_captcha");
        // nomail1 was seeded with no email, so no code can be sent.
        awaitToast(string("cyrorel_forget_pwd_error_can_not_use"));
        type(forget, "cyrorel_forget_pwd_input_account", "bob0001");
        // a wait that the user cancels ends there, and the late answer is dropped
        int asked = StandInServer.received("/json/passport/queryemail.post").size();
        view(forget, "cyrorel_forget_pwd_button_captcha").performClick();
        // the cancel as the dialog gives it, before any answer can be queued
        Dialog wait = ShadowDialog.getLatestDialog();
        shadowOf(wait).getOnCancelListener().onCancel(wait);
        wait.dismiss();
        Await.until(() -> StandInServer.received("/json/passport/queryemail.post").size() > asked);
        // The pause lets the late answer arrive and the idle runs anything it posted; the layout
        // staying invisible shows that the answer was dropped.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, view(forget, "cyrorel_forget_pwd_layout").getVisibility());
        click(forget, "cyrorel_forget_pwd_button_captcha");
        Await.until(() -> view(forget, "cyrorel_forget_pwd_layout").getVisibility() == View.VISIBLE);
        // The email is masked by keeping the first three characters of the local part: "bob0001"
        // becomes "bob****".
        assertEquals("bob****@mail.example", text(forget, "cyrorel_forget_pwd_text_email"));
        click(forget, "cyrorel_forget_pwd_button");
        BillingActivity reset = next();
        // Once the code is sent, the send button stops being clickable and shows a count of
        // digits.
        Await.until(() -> !view(reset, "cyrorel_forget_pwd_button_send").isClickable());
        assertTrue(text(reset, "cyrorel_forget_pwd_button_send").matches("[0-9]+"));
        String code = BillingRoutes.emailCode("bob0001@mail.example");
        // A leading "x" makes the code wrong, so the reset is refused with a toast.
        type(reset, "cyrorel_forget_pwd_input_captcha", "x" + code);
        type(reset, "cyrorel_forget_pwd_input_pwd", "newpw77");
        type(reset, "cyrorel_forget_pwd_input_pwd2", "newpw77");
        click(reset, "cyrorel_forget_pwd_button");
        awaitToast("The verification code is wrong.");
        type(reset, "cyrorel_forget_pwd_input_captcha", code);
        click(reset, "cyrorel_forget_pwd_button");
        BillingActivity page = next();
        assertEquals(LoginPage.class.getName(), page(page));
        // After the reset, the login page opens filled with the account and the new password.
        assertEquals("bob0001", text(page, "cyrorel_login_input_account"));
        assertEquals("newpw77", text(page, "cyrorel_login_input_pwd"));
        assertTrue(overTls("/json/passport/password/resetpwdbyemail.post"));
    }

    @Test
    public void userCenterBindsTheEmailChangesThePasswordAndOpensTheServicePage() throws Exception {
        String aid = BillingRoutes.addAccount("carol01", "carolpw1", null);
        signIn("carol01", "carolpw1");
        // The account id and server id are set before the user center is opened.
        BillingService.setAccountId(game, aid);
        BillingService.setServerId("1");
        BillingService.userCenterButton(game, null, callback);
        BillingActivity center = next();
        Await.until(() -> email(center).length() > 0);
        assertEquals(string("cyrorel_bind_text_not_bind"), email(center));

        // Row 1 is the password change; with no bound email it shows an alert and still opens the
        // change page.
        tap(list(center, "cyrorel_user_center_list_view"), 1);
        assertEquals(string("cyrorel_user_center_error_not_bind"), alert());
        BillingActivity modify = next();
        assertEquals("carol01", text(modify, "cyrorel_modify_pwd_text_account"));
        type(modify, "cyrorel_modify_pwd_input_old_pwd", "wrongpw9");
        type(modify, "cyrorel_modify_pwd_input_new_pwd1", "carolpw2");
        type(modify, "cyrorel_modify_pwd_input_new_pwd2", "carolpw2");
        click(modify, "cyrorel_modify_pwd_button");
        // A wrong old password is refused with a toast and the page stays open for a retry.
        awaitToast("The old password is wrong.");
        type(modify, "cyrorel_modify_pwd_input_old_pwd", "carolpw1");
        click(modify, "cyrorel_modify_pwd_button");
        BillingActivity center2 = next();
        assertEquals("1 action.modify.pwd [carolpw2]", calls.get(calls.size() - 1));
        assertEquals("carolpw2", AccountManager.getCurrentAccount().getPwd());
        // The change needs both the password-update request and a new session login.
        assertTrue(overTls("/json/passport/password/updatePwd.post") && overTls("/v2/passport/session/login.post"));

        Await.until(() -> email(center2).length() > 0);
        tap(list(center2, "cyrorel_user_center_list_view"), 0);
        BillingActivity bind = next();
        type(bind, "cyrorel_bind_email_input", "carol@mail.example");
        click(bind, "cyrorel_bind_email_button_captcha");
        Await.until(() -> view(bind, "cyrorel_bind_email_button").getVisibility() == View.VISIBLE);
        Await.until(() -> !view(bind, "cyrorel_bind_email_button_captcha").isClickable());
        assertTrue(text(bind, "cyrorel_bind_email_button_captcha").matches("[0-9]+"));
        type(bind, "cyrorel_bind_email_input_captcha", BillingRoutes.emailCode("carol@mail.example"));
        click(bind, "cyrorel_bind_email_button");
        BillingActivity center3 = next();
        assertEquals("1 action.bind.email [carol@mail.example]", calls.get(calls.size() - 1));
        // After the bind the list reloads asynchronously; "carol" is masked to "car**", keeping
        // three characters as above.
        Await.until(() -> email(center3).startsWith("car*"));
        assertEquals("car**@mail.example", email(center3));

        // Row 2 opens the service page, whose row 0 starts a SENDTO mail intent to the configured
        // address.
        tap(list(center3, "cyrorel_user_center_list_view"), 2);
        BillingActivity service = next();
        tap(list(service, "cyrorel_service_list_view"), 0);
        Intent mail = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + string("cyrorel_config_service"), mail.getDataString());
        click(service, "cyrorel_title_button_close");
        assertTrue(service.isFinishing());
    }

    @Test
    public void userCenterOfAGuestBindsTheAccountAndOpensTheTermsPage() throws Exception {
        click(login(), "cyrorel_login_main_button_random_register");
        welcome(next());
        BillingService.loginSuccess(game);
        // The guest's name and password, in the order the bind callback lists them after the new
        // account and password.
        String was = AccountManager.getCurrentAccount().getAccount() + ", " + AccountManager.getCurrentAccount().getPwd();
        BillingService.setAccountId(game, AccountManager.getCurrentAccount().getAid());
        BillingService.setServerId("1");
        BillingService.userCenterButton(game, null, callback);
        ListView rows = list(next(), "cyrorel_user_center_list_view");
        // A guest's user center list has two rows.
        assertEquals(2, rows.getCount());
        tap(rows, 0);
        BillingActivity bind = next();
        // The terms link opens a web page with the terms title, loading the configured URL.
        link(bind, "cyrorel_bind_button_protocol");
        BillingActivity web = next();
        assertEquals(string("cyrorel_register_protocol_text2"), text(web, "cyrorel_title_text"));
        assertEquals(string("cyrorel_config_register_protocol"),
                shadowOf((WebView) view(web, "cyrorel_webview")).getLastLoadedUrl());
        click(web, "cyrorel_title_button_back");
        // Back from the terms page starts a new bind page, so the variable is reassigned.
        bind = next();
        type(bind, "cyrorel_bind_account_input_account", "named02");
        type(bind, "cyrorel_bind_account_input_pwd", "pass8x9");
        click(bind, "cyrorel_bind_account_button");
        // An effectively final copy so the lambda below can use it.
        BillingActivity done = bind;
        // Binding from the user center ends with the bind page finishing itself rather than
        // opening a welcome.
        Await.until(() -> done.isFinishing());
        assertEquals("1 action.bind.account [named02, pass8x9, " + was + "]", calls.get(calls.size() - 1));
        assertEquals("named02", AccountManager.getCurrentAccount().getAccount());
    }
}
