/*
 * Runs an in-app purchase through OpenIab against the Yandex store and then reports it to the game
 * server in two server calls. Setup, the inventory query and the purchase flow are chained through
 * asynchronous listeners. An owned purchase for the configured product is reused; otherwise a new
 * purchase is launched. Each purchase is first saved to the server, then consumed in the store,
 * then confirmed with the server using the OAuth access token from the page arguments. Both server
 * calls share one HttpApp whose listener is replaced on every request. Repeated failures fall back
 * to a dialog offering a retry or a support email.
 */
package com.cyrorel.page.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.ImportParams;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.payment.YandexConsumeSession;
import com.cyrorel.session.abroad.payment.YandexSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.SkuManager;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class YandexPlayPage extends AbstractEmptyDialogPage {
    private static final String TAG = "@CyroRel." + YandexPlayPage.class.getSimpleName();
    /**
     * Request code handed to launchPurchaseFlow; results carrying it are claimed by the helper in
     * onActivityResult.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Request code for the support email intent; a result with this code either closes the page or
     * reopens the dialog.
     */
    private static final int REQUEST_CODE = 888;
    /**
     * Total attempts per server call: a call started with 3 retries with 2 and then 1, and only a
     * failure at 1 shows the dialog.
     */
    private static final int MAX_RETRY = 3;
    private HttpApp httpApp;
    /**
     * Purchase and stage remembered by alertMailDialog so onActivityResult can reopen the same
     * dialog after the mail app returns; 1 means the save call, 2 the consume call.
     */
    private Purchase purchase;
    private int type;

    /**
     * Created in payment(), disposed and cleared in onDestroy.
     */
    private OpenIabHelper mHelper;

    /**
     * OAuth token from the page arguments, sent only with the consume call; it is null when the
     * argument is absent.
     */
    private String accessToken;

    // Callback for when a purchase is finished
    private class MyOnIabPurchaseFinishedListener implements
            IabHelper.OnIabPurchaseFinishedListener {
        /**
         * A -1005 failure response closes the page without the error toast, while any other
         * failure shows the toast first. On success the save step starts with the full retry
         * count.
         */
        @Override
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {

            Log.d(TAG, "PurchaseFinished#" + result);

            if (result.isFailure()) {
                if (result.getResponse() != -1005) {
                    Toast.makeText(getContext(), ResUtil.getString("cyrorel_error"), Toast.LENGTH_SHORT).show();
                }
                getActivity().finish();
                return;
            } else {
                Log.d(TAG, "Purchase#:" + purchase);
                save(purchase, MAX_RETRY);
            }
        }
    }

    /**
     * Shows a dialog whose positive button repeats the failed stage with a fresh retry count and
     * whose negative button asks a mail app to send support details.
     */
    private void alertMailDialog(final Purchase purchase, final int type) {
        this.purchase = purchase;
        this.type = type;
        MyAlertDialog alertDialog = new MyAlertDialog(getContext());
        // Not cancellable, so the user has to pick either retry or contacting support.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(ResUtil.getString("cyrorel_payment_alert_message"));
        alertDialog.setPositiveButton(ResUtil.getString("cyrorel_payment_alert_try"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    save(purchase, MAX_RETRY);
                } else if (type == 2) {
                    consume(purchase, MAX_RETRY);
                }
            }
        });

        alertDialog.setNegativeButton(ResUtil.getString("cyrorel_payment_alert_service"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The body lists the store order id, the developer payload, account id, server id
                // and purchase time, each after its resource label. For purchases launched here,
                // the payload is the import order passed to launchPurchaseFlow.
                StringBuilder body = new StringBuilder();
                body.append(ResUtil.getString("cyrorel_payment_alert_service_text_google"));
                body.append(purchase.getOrderId() + "\n");
                body.append(ResUtil.getString("cyrorel_payment_alert_service_text_snail"));
                body.append(purchase.getDeveloperPayload() + "\n");
                body.append(ResUtil.getString("cyrorel_payment_alert_service_text_account"));
                body.append(AccountManager.getCurrentAccount().getAid() + "\n");
                body.append(ResUtil.getString("cyrorel_payment_alert_service_text_server"));
                body.append(DataCache.getInstance().serverId + "\n");
                body.append(ResUtil.getString("cyrorel_payment_alert_service_text_time"));
                // Purchase time in epoch milliseconds is rendered in the device's default locale
                // and time zone.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(purchase.getPurchaseTime()));
                body.append(time + "\n");

                String subject = ResUtil.getString("cyrorel_payment_alert_service_title");
                body.append(ResUtil.getString("cyrorel_payment_alert_service_text"));

                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ResUtil.getString("cyrorel_config_service")});
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, body.toString());
                    intent.setType("text/plain");
                    // Started for a result so onActivityResult can close the page on RESULT_OK and
                    // reopen the dialog otherwise.
                    getActivity().startActivityForResult(intent, REQUEST_CODE);
                    Log.d(TAG, "alertYandexPlay:Mail:" + body.toString());
                } catch (Exception e) {
                    Toast.makeText(getContext(), ResUtil.getString("cyrorel_service_text_email_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * 保存到服务器
     */
    private void save(final Purchase purchase, final int times) {
        // Posts the purchase to the server. Codes 1 and 7003 both lead to consuming it in the
        // store, and any other code shows the server message and closes the page.
        Log.d(TAG, "save:" + times);
        YandexSaveSession session = new YandexSaveSession(purchase);
        // The listener is set on every call because httpApp is shared with consume(); each retry
        // installs its own listener before sending.
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult result) {
                if (result.isSuccess()) {
                    String responseJson = (String) result.getHttpSession().getResponseData();
                    BaseJsonResponse model = new BaseJsonResponse(responseJson);
                    Log.d(TAG, "save:" + model.getCode() + ";" + model.getMessage());
                    //保存成功
                    if (model.getCode() == 1) {
                        mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
                    }
                    else if (model.getCode() == 7003) {
                        mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
                    } else {
                        Toast.makeText(getContext(), model.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        return;
                    }
                } else if (result.getHttpError() == HttpResult.HttpError.CANCEL) {
                    alertMailDialog(purchase, 1);
                    return;
                } else {
                    // For a transport failure, retry with one attempt fewer. At times 1, the
                    // dialog is shown with stage 1 so its retry button saves again.
                    if (times > 1) {
                        save(purchase, times - 1);
                        return;
                    }
                    alertMailDialog(purchase, 1);
                }
            }
        });
        httpApp.request(session);
    }

    /**
     * Runs after the store consumption and confirms with the server only on success, so a store
     * failure ends the page without the consume call.
     */
    private class MyOnConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ",result: " + result);
            if (result.isFailure()) {
                Toast.makeText(getContext(), ResUtil.getString("cyrorel_error"), Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }
            consume(purchase, MAX_RETRY);
        }
    }

    /**
     * Confirms the consumed purchase with the server using accessToken. Code 1 shows success,
     * closes the page and reports the import order to billingCallback with status 1. Other codes
     * and transport failures retry until times reaches 1. After that, a bad code shows the server
     * message and closes the page, while a transport failure shows the dialog with stage 2; a
     * cancel shows that dialog at once.
     */
    private void consume(final Purchase purchase, final int times) {
        Log.d(TAG, "consume:" + times);

        YandexConsumeSession session = new YandexConsumeSession(purchase, accessToken);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult result) {
                if (result.isSuccess()) {
                    String responseJson = (String) result.getHttpSession().getResponseData();
                    BaseJsonResponse model = new BaseJsonResponse(responseJson);
                    Log.d(TAG, "consume:" + model.getCode() + ";" + model.getMessage());
                    //消耗成功
                    if (model.getCode() == 1) {
                        Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        // finish() only schedules closing, so the callback still runs after it.
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.payment", new String[]{DataCache.getInstance().importParams.order});
                    } else {
                        if (times > 1) {
                            consume(purchase, times - 1);
                            return;
                        }
                        Toast.makeText(getContext(), model.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else if (result.getHttpError() == HttpResult.HttpError.CANCEL) {
                    alertMailDialog(purchase, 2);
                } else {
                    if (times > 1) {
                        consume(purchase, times - 1);
                        return;
                    }
                    alertMailDialog(purchase, 2);
                }
            }
        });
        httpApp.request(session);
    }

    /**
     * Looks up an owned purchase for the configured productId. A purchase left from an earlier run
     * goes straight to save; otherwise a new purchase is launched with the import order as
     * developer payload.
     */
    private class MyQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
        public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
            Log.d(TAG, "QueryFinished#" + result);

            if (result.isFailure()) {
                Toast.makeText(getContext(), ResUtil.getString("cyrorel_error"), Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }
            Purchase p = inventory.getPurchase(DataCache.getInstance().importParams.productId);
            if (p != null) {
                Log.d(TAG, "Purchase#" + p);
                save(p, MAX_RETRY);
            } else {
                mHelper.launchPurchaseFlow(getActivity(),
                        DataCache.getInstance().importParams.productId, RC_REQUEST, new MyOnIabPurchaseFinishedListener(), DataCache.getInstance().importParams.order);
            }
        }
    }

    /**
     * Setup must succeed before the inventory is queried; a failure shows the result text and
     * closes the page.
     */
    private class MyOnIabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
        public void onIabSetupFinished(final IabResult result) {
            Log.d(TAG, "SetupFinished#" + result);

            if (result.isFailure()) {
                Toast.makeText(getContext(), "Problem setting up in-app billing: " + result, Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }
            mHelper.queryInventoryAsync(new MyQueryInventoryFinishedListener());
        }
    }

    /**
     * The helper takes results for its own purchase flow, and only results it does not handle
     * reach the support-email check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().finish();
                } else {
                    // Any non-OK result from the mail app reopens the dialog with the remembered
                    // purchase and stage.
                    alertMailDialog(purchase, type);
                }
            }
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * httpApp and the token must be ready before payment() starts the asynchronous chain, whose
     * listeners later call save() and consume().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.httpApp = new HttpApp(getContext());

        this.accessToken = getPageArgs().getString("accessToken");
        Log.d(TAG, "accessToken=" + (accessToken != null ? "<set>" : "null"));

        payment();
    }

    /**
     * Registers the public key for the Yandex store and maps the product name to the store SKU. It
     * then builds the helper and starts setup, which drives the rest of the flow.
     */
    public void payment() {
        String publicKey = ResUtil.getString("yandex_public_key");
        Log.d(TAG, "yandex_public_key#");
        Map<String, String> storeKeys = new HashMap<String, String>();
        storeKeys.put("com.yandex.store", publicKey);

        try {
            ImportParams params = DataCache.getInstance().importParams;
            // A mapping failure is only printed, and setup still proceeds.
            SkuManager.getInstance().mapSku(params.productName, "com.yandex.store", params.productId);
        } catch (Exception e) {
            e.printStackTrace();
        }


        OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder();
        builder.setStoreSearchStrategy(2);
        builder.setVerifyMode(0);
        builder.addStoreKeys(storeKeys);
        mHelper = new OpenIabHelper(getContext(), builder.build());

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new MyOnIabSetupFinishedListener());
    }

    /**
     * Releases the billing helper when the page is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }
}
