package com.cyrorel;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.os.DialogPageActivity;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.ResUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Await;
import standin.StandInServer;

/** Drives the library's pages as a person would: from a game activity, in sandbox mode, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTest {

    /**
     * A plain Activity that plays the game calling the library.
     */
    protected Activity game;
    /** Each callback the game got, as "code action [args]". */
    protected final List<String> calls = new ArrayList<String>();
    /**
     * Static, so pages from every test reach stopCountDowns; it is emptied after each test.
     */
    private static final List<BillingActivity> opened = new ArrayList<BillingActivity>();
    /**
     * Shared by all pages of a test. Subclasses add their own actions to it.
     */
    protected final BillingCallback callback = new BillingCallback();

    @Before
    public void startGame() throws Exception {
        standin.StandInServer.start();
        // Both permissions are granted up front, so no page stops to ask for them.
        app().grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.GET_ACCOUNTS");
        BillingService.setVersion(BillingVersion.BUTTERFLY_GOOGLE);
        BillingService.setGameId("38");
        BillingService.setSandBox(true);
        // The library keeps its state in statics, as a process would: each test starts afresh.
        BillingSessionHttpApp.sessionId = null;
        DataCache.getInstance().blackDialogAccount = null;
        // DialogPageActivity keeps its page stack in a private static. It is cleared through
        // reflection so no page survives from the last test.
        Field stack = DialogPageActivity.class.getDeclaredField("stack");
        stack.setAccessible(true);
        ((Stack<?>) stack.get(null)).clear();
        AccountManager.initAccountManager(RuntimeEnvironment.getApplication());
        AccountManager.clearCurrentAccount();
        // Always removes the first entry, so removal never skips an account, and the loop ends on
        // an empty list.
        while (AccountManager.getAccountList().length() > 0) {
            AccountManager.removeAccount(AccountManager.getAccountList().getAll().get(0));
        }
        // Records only the login, bind and password callbacks into calls.
        for (String action : new String[] { BillingCallback.ACTION_LOGIN, BillingCallback.ACTION_BIND_ACCOUNT,
                BillingCallback.ACTION_BIND_EMAIL, BillingCallback.ACTION_MODIFY_PWD }) {
            callback.addAction(action, (code, a, args) -> calls.add(code + " " + a + " " + Arrays.toString(args)));
        }
        // setup() takes the activity through create, start and resume.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The page that the last forward, backward or start opened (waiting up to 5 s for it). */
    protected static BillingActivity next() throws InterruptedException {
        Await.until(() -> app().peekNextStartedActivity() != null);
        // Robolectric records started intents but does not run them, so each page is built here
        // from its intent. getNextStartedActivity also takes the intent off the queue.
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, app().getNextStartedActivity()).setup().get();
        opened.add(activity);
        return activity;
    }

    /** The pages' count-downs tick on timers of their own, which would reach into the next test. */
    @After
    public void stopCountDowns() throws Exception {
        // currentPage is private to DialogPageActivity, so it is read through reflection.
        Field current = DialogPageActivity.class.getDeclaredField("currentPage");
        current.setAccessible(true);
        for (BillingActivity activity : opened) {
            Object page = current.get(activity);
            // A page that never got a current page has no count-downs to stop.
            for (Field field : page == null ? new Field[0] : page.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.getType() == ButtonCountDown.class && field.get(page) != null) {
                    ((ButtonCountDown) field.get(page)).stop();
                }
            }
        }
        opened.clear();
    }

    /** BillingService.login, past its invisible router: the page it shows. */
    protected BillingActivity login() throws InterruptedException {
        // The first next() takes the invisible router page; the second takes the page it opens.
        BillingService.login(game, null, callback);
        next();
        return next();
    }

    /** Logs in with a typed account from the main page, as the game then confirms it. */
    protected void signIn(String account, String pwd) throws InterruptedException {
        BillingService.logout(game);
        click(login(), "cyrorel_login_main_button_login");
        BillingActivity page = next();
        type(page, "cyrorel_login_input_account", account);
        type(page, "cyrorel_login_input_pwd", pwd);
        click(page, "cyrorel_login_button_login");
        welcome(next());
        BillingService.loginSuccess(game);
    }

    /** Lets the welcome dialog close itself; returns the callback it gave. */
    protected String welcome(BillingActivity page) {
        // Three seconds of main-looper time run the welcome dialog's timed close, which sends the
        // login callback.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return calls.get(calls.size() - 1);
    }

    protected static String page(Activity page) {
        // The "class" extra names which page the BillingActivity shows.
        return page.getIntent().getStringExtra("class");
    }

    protected static View view(Activity page, String id) {
        View view = page.findViewById(ResUtil.getViewId(id));
        // The id is the failure message, so a missing view names itself.
        assertNotNull(id, view);
        return view;
    }

    protected static void click(Activity page, String id) {
        view(page, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Activity page, String id, String text) {
        ((TextView) view(page, id)).setText(text);
    }

    protected static String text(View row, String id) {
        return ((TextView) row.findViewById(ResUtil.getViewId(id))).getText().toString();
    }

    protected static String text(Activity page, String id) {
        return text(page.getWindow().getDecorView(), id);
    }

    /** Row i of a list, shown as the list shows it. */
    protected static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row.
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps row i of a list. */
    protected static void tap(ListView list, int i) {
        // The item id passed is the position.
        list.performItemClick(row(list, i), i, i);
        ShadowLooper.idleMainLooper();
    }

    protected static ListView list(Activity page, String id) {
        return (ListView) view(page, id);
    }

    /** The saved-account list that the arrow opened. */
    protected static ListView popup() {
        return (ListView) app().getLatestPopupWindow().getContentView()
                .findViewById(ResUtil.getViewId("cyrorel_login_popup_listview"));
    }

    /** Taps the first link in a text. */
    protected static void link(Activity page, String id) {
        // Only the first ClickableSpan is tapped. A text without one throws
        // ArrayIndexOutOfBoundsException.
        TextView text = (TextView) view(page, id);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        ShadowLooper.idleMainLooper();
    }

    /** The message of the alert last shown; presses its OK (or confirm) button. */
    protected static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = text(dialog.getWindow().getDecorView(), "cyrorel_view_alert_message");
        // The message is read before the press, since the press closes the dialog.
        dialog.findViewById(ResUtil.getViewId("cyrorel_view_alert_positive")).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    /** Whether the last request on the path came over HTTPS, as passwords must. */
    protected static boolean overTls(String path) {
        List<StandInServer.Request> got = StandInServer.received(path);
        // Only the newest request counts, so earlier requests on the same path do not change the
        // answer.
        return got.get(got.size() - 1).secure;
    }

    protected static String string(String name) {
        return ResUtil.getString(name);
    }
}
