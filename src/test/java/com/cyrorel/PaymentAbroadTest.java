/*
 * Runs each overseas payment flow against StandInServer, playing only the device side: create an
 * order, pay it, then check the callbacks and the server requests. Every test starts from
 * signInThePayer, which signs in a fresh account and records the three payment actions in got.
 * Each flow follows the same path. order() waits for the create-order callback and extracts the
 * order number, paymentAbroad starts a page, and open() builds that page from the intent it
 * started. The store's static setNextPurchasePaid switches decide whether a purchase succeeds.
 * finished() then waits for the page to close, or for a new callback when no page opened.
 */
package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.android.easy2pay.Easy2Pay;
import com.cyrorel.google.util.IabHelper;
import com.cyrorel.util.ResUtil;
import com.mol.payment.MOLPayment;
import com.naver.android.appstore.iap.NIAPHelper;
import com.skplanet.dodo.IapPlugin;
import com.tdp.GGWallet.GGWallet;

import org.onepf.oms.OpenIabHelper;

import tw.com.mycard.paymentsdk.MyCardSDK;

import android.widget.Button;
import com.cyrorel.page.view.MyAlertDialog;
import standin.Await;
import standin.BillingRoutes;
import standin.StandInServer;

/** Each payment job from BillingService.createOrderAbroad and paymentAbroad, doing only the device's part. */
public class PaymentAbroadTest extends PageTest {

    /** Each payment callback the game got, as "code action args". */
    private final List<String> got = new ArrayList<String>();
    /**
     * Account id that the server returned when the account was added; used for setAccountId and
     * for the snail-coin balance and password.
     */
    private String aid;

    /**
     * Runs after PageTest.startGame, so the game id and server id set here replace the ones set
     * there.
     */
    @Before
    public void signInThePayer() throws Exception {
        BillingService.setGameId("44");
        BillingService.setServerId("7");
        // Adding System.nanoTime gives each test its own account name on the server.
        String account = "payer" + System.nanoTime();
        aid = BillingRoutes.addAccount(account, "secret1", null);
        signIn(account, "secret1");
        BillingService.setAccountId(game, aid);
        // These results go into got rather than calls, so got holds nothing but payment traffic;
        // it is empty when a test starts.
        for (String action : new String[] { "action.create.order", "action.payment", "action.select.payment" }) {
            callback.addAction(action, (code, a, args) -> got.add(code + " " + a + " " + String.join(",", args)));
        }
    }

    /** Creates the order for the platform and returns its number. */
    private String order(String platform, String product, String price, String name, String currency, String point)
            throws InterruptedException {
        // The size is taken before the call so that a callback arriving quickly on another thread
        // is still caught; got.get(before) is the first new entry.
        int before = got.size();
        BillingService.createOrderAbroad(game, platform, product, price, name, currency, point, null, callback);
        Await.until(() -> got.size() > before);
        String done = got.get(before);
        // The callback must carry code 1 and arguments starting with "16"; the text after the last
        // space is returned as the order number.
        assertTrue(done, done.startsWith("1 action.create.order 16"));
        return done.substring(done.lastIndexOf(' ') + 1);
    }

    /** Starts the activity that the given one started, as the system does, and returns it (null if none). */
    private Activity open(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // The page comes from the next intent queued on the given activity, so every call uses up
        // one started page.
        return started == null ? null : Robolectric.buildActivity(BillingActivity.class, started).setup().get();
    }

    /** Waits until the page finishes (with no page: until the callback is told more). */
    private Activity finished(Activity page) throws InterruptedException {
        int before = got.size();
        // The lambda captures the page. When it is null, only a new callback can end the wait.
        Await.until(() -> page != null ? page.isFinishing() : got.size() > before);
        return page;
    }

    private Activity pay(String orderNo) throws InterruptedException {
        BillingService.paymentAbroad(game, orderNo, callback);
        return finished(open(game));
    }

    @Test
    public void googlePlayBuysSavesAndConsumesOnlyWhenPaidAndFinishesAPendingPurchaseFirst() throws Exception {
        BillingService.setVersion(BillingVersion.BUTTERFLY_GOOGLE);
        int consumed = StandInServer.received("/json/payment/googleplay/consume.post").size();
        // Unpaid purchase: the page still finishes, and got keeps only the create-order entry, so
        // no payment is reported.
        String unpaid = order("100", "gem100", null, null, null, null);
        assertTrue(pay(unpaid).isFinishing());
        assertEquals(1, got.size());

        String paid = order("100", "gem100", null, null, null, null);
        IabHelper.setNextPurchasePaid("gem100");
        int logged = StandInServer.received("/actionimp.json").size();
        pay(paid);
        // The check waits for a new /actionimp.json request, because the log may arrive after the
        // payment callback.
        Await.until(() -> StandInServer.received("/actionimp.json").size() > logged);
        assertEquals("1 action.payment " + paid, got.get(got.size() - 1));
        assertEquals(consumed + 1, StandInServer.received("/json/payment/googleplay/consume.post").size());
        List<StandInServer.Request> logs = StandInServer.received("/actionimp.json");
        // The game id was set as "44", and the log form is expected to carry it as "044".
        assertEquals("044", logs.get(logs.size() - 1).form().get("game_id"));

        // the store holds a paid purchase of the order that was never saved (the game stopped after paying)
        String pending = order("100", "gem100", null, null, null, null);
        // Running the purchase flow directly, with the order number as payload, leaves a paid
        // purchase unsaved in the store; pay(pending) must then save and consume it, which raises
        // the consume count to consumed + 2.
        IabHelper.setNextPurchasePaid("gem100");
        new IabHelper(game, null).launchPurchaseFlow(game, "gem100", 1, (r, p) -> { }, pending);
        pay(pending);
        assertEquals("1 action.payment " + pending, got.get(got.size() - 1));
        assertEquals(consumed + 2, StandInServer.received("/json/payment/googleplay/consume.post").size());
    }

    @Test
    public void amazonYandexAndOneStorePayThroughTheirOwnPagesOnlyWhenPaid() throws Exception {
        // Each row holds the billing version, the platform code passed to createOrderAbroad, and
        // the switch that makes that store's next purchase paid.
        Object[][] stores = { { BillingVersion.AMAZON, "101", (Runnable) () -> PurchasingService.setNextPurchasePaid(true) },
                { BillingVersion.YANDEX, "102", (Runnable) () -> OpenIabHelper.setNextPurchasePaid(true) },
                { BillingVersion.ONE_STORE, "104", (Runnable) () -> IapPlugin.setNextPurchasePaid(true) } };
        for (Object[] store : stores) {
            BillingService.setVersion((BillingVersion) store[0]);
            // For each store, an unpaid round runs first and a paid round second.
            for (boolean paid : new boolean[] { false, true }) {
                String o = order((String) store[1], "gem" + store[1], "0.99", "Gems", "USD", "100");
                if (paid) {
                    ((Runnable) store[2]).run();
                }
                int before = got.size();
                BillingService.paymentAbroad(game, o, callback);
                Activity page = open(game);
                // For Yandex, a web page opens first. Feeding it the redirect with access_token in
                // its fragment makes it start the payment page, which open(page) then builds.
                if (store[1].equals("102")) {
                    // the token page: Yandex's sign-in redirects with the token
                    WebView web = page.findViewById(ResUtil.getViewId("cyrorel_webview"));
                    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("client_id=standin-yandex-client-id"));
                    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                            "https://oauth.yandex.com/verification_code#access_token=ya-token&token_type=bearer");
                    page = open(page);
                }
                assertTrue(finished(page).isFinishing());
                // Only the callbacks after this payment are compared. The unpaid round must add
                // none, and the paid round exactly one action.payment.
                assertEquals(store[1] + " paid=" + paid, paid ? List.of("1 action.payment " + o) : List.of(), got.subList(before, got.size()));
            }
        }
    }

    @Test
    public void naverRefusesAPaidPurchaseThatItsKeyDoesNotVerify() throws Exception {
        BillingService.setVersion(BillingVersion.NAVER);
        int saved = StandInServer.received("/json/payment/nstore/verify.post").size();
        // An unpaid Naver purchase just closes its page.
        assertTrue(pay(order("103", "gem103", "0.99", "Gems", "USD", "100")).isFinishing());
        // The paid switch is set before both orders are created, so o and again both meet a paid
        // purchase.
        NIAPHelper.setNextPurchasePaid(true);
        String o = order("103", "gem103", "0.99", "Gems", "USD", "100");
        String again = order("103", "gem103b", "0.99", "Gems", "USD", "100");
        int before = got.size();
        BillingService.paymentAbroad(game, o, callback);
        Activity page = open(game);
        // For o, the purchase fails verification, so an alert appears and the page stays open.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("Signature verification failed."));
        assertFalse(page.isFinishing());
        // A second payment, on the other product, finishes its page but shows a different
        // verification message.
        BillingService.paymentAbroad(game, again, callback);
        assertTrue(finished(open(game)).isFinishing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("Purchase signature verification has been failed"));
        // Neither attempt reports a payment or posts to the Naver verify path.
        assertEquals(List.of(), got.subList(before, got.size()));
        assertEquals(saved, StandInServer.received("/json/payment/nstore/verify.post").size());
    }

    @Test
    public void amazonOffersToTryTheSaveAgainWhenTheServerCannotBeReached() throws Exception {
        BillingService.setVersion(BillingVersion.AMAZON);
        String o = order("101", "gem101", "0.99", "Gems", "USD", "100");
        PurchasingService.setNextPurchasePaid(true);
        BillingService.paymentAbroad(game, o, callback);
        // The server is stopped after the payment starts but before its page is built, so saving
        // the paid purchase fails and the retry alert appears.
        StandInServer.stop();
        Activity page = open(game);
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The negative button offers customer service and the positive one retries. The server is
        // restarted before the retry, so the save succeeds and the page finishes.
        Button service = alert.findViewById(ResUtil.getViewId("cyrorel_view_alert_negative"));
        Button again = alert.findViewById(ResUtil.getViewId("cyrorel_view_alert_positive"));
        assertEquals(ResUtil.getString("cyrorel_payment_alert_service"), service.getText().toString());
        assertEquals(ResUtil.getString("cyrorel_payment_alert_try"), again.getText().toString());
        StandInServer.start();
        again.performClick();
        assertTrue(finished(page).isFinishing());
        assertEquals("1 action.payment " + o, got.get(got.size() - 1));
    }

    @Test
    public void molGoodGameMyCardAndEasy2PayReportThePaymentWhenPaid() throws Exception {
        BillingService.setVersion(BillingVersion.BUTTERFLY_MORE_PAYMENT);
        // The network operator is set on the telephony shadow before any of these platforms runs.
        shadowOf(game.getSystemService(TelephonyManager.class)).setNetworkOperator("52001");
        Runnable mol = () -> MOLPayment.setNextPurchasePaid(true);
        // Platforms 200 and 202 share the MOL switch; each row pairs a platform code with the
        // switch that makes its next purchase paid.
        Object[][] platforms = { { "200", mol }, { "202", mol }, { "203", (Runnable) () -> GGWallet.setNextPurchasePaid(true) },
                { "204", (Runnable) () -> MyCardSDK.setNextPurchasePaid(true) }, { "205", (Runnable) () -> Easy2Pay.setNextPurchasePaid(true) } };
        for (Object[] platform : platforms) {
            String o = order((String) platform[0], "gem" + platform[0], "4.99", "Gems", "MYR", "500");
            ((Runnable) platform[1]).run();
            pay(o);
            assertEquals((String) platform[0], "1 action.payment " + o, got.get(got.size() - 1));
        }
    }

    /** Pays the snail-coin order on its page with the pay password (null: none asked); returns the text then shown. */
    private String payCoins(String orderNo, String balance, String password) throws InterruptedException {
        BillingService.paymentAbroad(game, orderNo, callback);
        Activity page = open(game);
        TextView remain = page.findViewById(ResUtil.getViewId("cyrorel_payment_order_text_remain"));
        // "Balance: " is 9 characters long, so a length above 9 means the balance has been filled
        // in.
        Await.until(() -> remain.getText().length() > 9);
        assertEquals("Balance: " + balance, remain.getText().toString());
        page.findViewById(ResUtil.getViewId("cyrorel_payment_order_button")).performClick();
        // With no password given, the pay button is expected to raise an alert at once, and its
        // message is returned without a password dialog.
        if (password == null) {
            return ((TextView) ShadowDialog.getLatestDialog().findViewById(ResUtil.getViewId("cyrorel_view_alert_message"))).getText().toString();
        }
        int input = ResUtil.getViewId("cyrorel_payment_dialog_input");
        Await.until(() -> ShadowDialog.getLatestDialog().findViewById(input) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(input)).setText(password);
        dialog.findViewById(ResUtil.getViewId("cyrorel_payment_dialog_button")).performClick();
        // The order page finishes before the result page opens, so the result page is built from
        // the order page's started intent.
        Await.until(page::isFinishing);
        Activity result = open(page);
        String shown = ((TextView) result.findViewById(ResUtil.getViewId("cyrorel_payment_result_text"))).getText().toString();
        result.findViewById(ResUtil.getViewId("cyrorel_title_button_close")).performClick();
        assertTrue(result.isFinishing());
        return shown;
    }

    @Test
    public void snailCoinsShowTheBalanceAskThePayPasswordAndPayOrRefuse() throws Exception {
        BillingService.setVersion(BillingVersion.GOOGLE);
        // Trace: the balance starts at 25.00. Paying 10 with the right password shows 25.00 and
        // succeeds. The next order shows 15.00 and fails on the wrong password. The 30-coin order
        // finds 15.00 too small and asks to top up.
        BillingRoutes.setSnailCoins(aid, "25.00", "123456");
        BillingRoutes.setItemPrice("coins10", "10");
        assertEquals("Payment successful.", payCoins(order("300", "coins10", "10", "10 Coins", null, null), "25.00", "123456"));
        assertEquals("Payment failed.", payCoins(order("300", "coins10", "10", "10 Coins", null, null), "15.00", "654321"));
        // The transaction request sent for the wrong-password payment must have come over HTTPS.
        assertTrue(overTls("/api/snailcoins/transaction/top"));
        assertEquals("Your balance is too small for this order. Top up now?",
                payCoins(order("300", "coins30", "30", "30 Coins", null, null), "15.00", null));
    }

    @Test
    public void paymentChoiceListsTheServersPlatformsWithIconsAndReportsTheOneChosen() throws Exception {
        BillingService.setVersion(BillingVersion.BUTTERFLY_MORE_PAYMENT);
        BillingService.selectPaymentStateAbroad(game, null, callback);
        Activity page = open(game);
        GridView grid = page.findViewById(ResUtil.getViewId("cyrorel_payment_state_grid_view"));
        Await.until(() -> grid.getAdapter() != null);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Map<?, ?> item = (Map<?, ?>) grid.getAdapter().getItem(i);
            // Each grid item is a map holding the label under "text" and a drawable id under
            // "image". The id is turned into its resource name so that the icon can be compared.
            shown.add(item.get("text") + ":" + page.getResources().getResourceEntryName((Integer) item.get("image")));
        }
        assertEquals(List.of("MOL Wallet:cyrorel_pay_mol_wallet", "MOL PIN:cyrorel_pay_mol_pin", "MOL Easy2Pay:cyrorel_pay_mol_easy2pay",
                "GoodGame Wallet:cyrorel_pay_gg_wallet", "MyCard:cyrorel_pay_mycard", "Easy2Pay:cyrorel_pay_new_e2p",
                "MyCard Points:cyrorel_pay_mycard_point", "Snail Coins:cyrorel_pay_snail_coin"), shown);
        // Position 4 is the fifth entry, MyCard, so the callback reports platform 204 with that
        // name, and the page closes.
        grid.performItemClick(null, 4, 4);
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertEquals(List.of("1 action.select.payment 204,MyCard"), got);
    }
}
