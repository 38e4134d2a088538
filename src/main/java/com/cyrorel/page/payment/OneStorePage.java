/*
 * Runs one purchase through the IapPlugin and then the game's payment server, starting as soon as
 * the page is created. onCreate reads the app id, picks the development or release plugin
 * environment from the sandbox flag, and sends the payment request built by makeRequest. Plugin
 * callbacks only post messages to mUiHandler, which either shows a toast and finishes or runs save
 * or consume on the main thread. A successful payment stores txid and signdata in fields. save
 * sends them to the server, an item-use command then goes to the plugin, and its response triggers
 * consume, whose success fires the billing callback.
 */
package com.cyrorel.page.payment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.onestore.helper.CommandBuilder;
import com.cyrorel.onestore.helper.JsonConverter;
import com.cyrorel.onestore.helper.ParamsBuilder;
import com.cyrorel.onestore.helper.Response;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.session.abroad.payment.OneStoreConsumeSession;
import com.cyrorel.session.abroad.payment.OneStoreSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

public class OneStorePage extends AbstractEmptyDialogPage {

    private final static String TAG = "@CyroRel." + OneStorePage.class.getSimpleName();

    /**
     * Obtained in onCreate and released by exit in onDestroy; payment and command requests both go
     * through it.
     */
    private IapPlugin mPlugin;

    /**
     * Message codes for mUiHandler: WHAT_TOAST carries the text to show before finishing, and
     * WHAT_SAVE and WHAT_CONSUME start the server calls.
     */
    private static final int WHAT_TOAST = 1;

    private static final int WHAT_SAVE = 100;

    private static final int WHAT_CONSUME = 101;

    private String appId;

    /**
     * Transaction id and receipt from the payment response. They are written in requestPayment's
     * callback before WHAT_SAVE is posted and read by save and consume, so neither call has data
     * before a successful payment.
     */
    private String txid;

    private String signdata;

    private HttpApp httpApp;

    /**
     * Whatever thread the plugin calls back on, handleMessage runs on the main looper, where the
     * toasts and finish() happen. For save and consume, the values come from the fields, not from
     * msg.obj.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_TOAST) {
                String text = (String) msg.obj;
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else if (msg.what == WHAT_SAVE) {
                save(MAX_RETRY);
            } else if (msg.what == WHAT_CONSUME) {
                consume(MAX_RETRY);
            }
        }
    };

    /**
     * Number of attempts per server call: 3 gives at most three sends, 3 → 2 → 1, then finish.
     */
    private static final int MAX_RETRY = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = ResUtil.getString("one_store_app_id");
        Log.d(TAG, "appId=" + appId);
        // When isSandbox is set, the plugin uses its "development" environment; otherwise it uses
        // "release".
        String env = DataCache.getInstance().isSandbox ? "development" : "release";
        mPlugin = IapPlugin.getPlugin(getContext(), env);
        // 결제 교환 객체 생성
        httpApp = new HttpApp(getContext());
        // Sent only after the plugin and httpApp exist, because its callbacks lead to save, which
        // needs httpApp.
        requestPayment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPlugin.exit();
    }

    /**
     * Tells the server to consume the cached order using the stored txid and signdata. Code 1
     * shows the success toast, finishes, and fires the billing callback with the order; any other
     * code shows the server's message.
     */
    private void consume(final int times) {
        OneStoreConsumeSession oneStoreConsumeSession = new OneStoreConsumeSession(appId, DataCache.getInstance().importParams.order, txid, signdata);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    String json = (String) httpResult.getHttpSession().getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(json);
                    if (response.getCode() == 1) {
                        Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.payment", new String[]{DataCache.getInstance().importParams.order});
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    // A cancel ends with no retry; other HTTP failures call consume again with one
                    // attempt fewer.
                    if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
                        getActivity().finish();
                    } else {
                        if (times > 1) {
                            consume(times - 1);
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            }
        });
        httpApp.request(oneStoreConsumeSession);
    }

    /**
     * Builds the payment parameter string from the app id, the cached order sent as tid, the
     * product id and name, and a derived bpinfo.
     */
    private String makeRequest() {

        ParamsBuilder builder = new ParamsBuilder();
        builder.put("appid", appId);
        builder.put("tid", DataCache.getInstance().importParams.order);

        builder.put("product_id", DataCache.getInstance().importParams.productId);
        String productName = DataCache.getInstance().importParams.productName;
        // A null or empty product name is sent as an empty value, so the key is always present.
        if (!TextUtils.isEmpty(productName)) {
            builder.put("product_name", productName);
        } else {
            builder.put("product_name", "");
        }
        // MD5 다이제스트의 10번째 문자부터 16자
        String digest = BillingEncode.MD5(appId + DataCache.getInstance().importParams.order);
        // Takes the characters at indices 10 through 25 of the digest of app id plus order. A
        // digest shorter than 26 characters makes substring throw StringIndexOutOfBoundsException.
        String bpinfo = digest.substring(10, 10 + 16);
        builder.put("bpinfo", bpinfo);

        return builder.build();
    }

    /**
     * Records the stored txid and receipt on the server. Code 1 moves on to the plugin's item-use
     * command for the cached product; other codes show the message and finish.
     */
    private void save(final int times) {

        OneStoreSaveSession oneStoreSaveSession = new OneStoreSaveSession(appId, txid, signdata);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    String json = (String) httpResult.getHttpSession().getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(json);
                    if (response.getCode() == 1) {
                        // 결제 저장 성공 후 결제 소비 시작
                        requestCommand(new CommandBuilder().itemUse(appId, new String[]{DataCache.getInstance().importParams.productId}));
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
                        getActivity().finish();
                    } else {
                        if (times > 1) {
                            save(times - 1);
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            }
        });
        httpApp.request(oneStoreSaveSession);
    }

    /**
     * Sends a plugin command and returns true only when the plugin hands back a Bundle with a
     * non-empty "req.id". Any non-empty response posts WHAT_CONSUME; errors and empty responses
     * post a toast that finishes the page.
     */
    private boolean requestCommand(String command) {
        IapPlugin.RequestCallback requestCallback = new IapPlugin.RequestCallback() {
            @Override
            public void onError(String identifier, String errorCode, String errorMsg) {
                mUiHandler.obtainMessage(WHAT_TOAST,
                        "onError() identifier:" + identifier + " code:" + errorCode + " msg:" + errorMsg)
                        .sendToTarget();
            }

            @Override
            public void onResponse(IapResponse response) {
                if (response != null && response.getContentLength() != 0) {
                    String fromJson = response.getContentToString();
                    mUiHandler.obtainMessage(WHAT_CONSUME, fromJson)
                            .sendToTarget();
                } else {
                    mUiHandler.obtainMessage(WHAT_TOAST,
                            "onResponse() response data is null").sendToTarget();
                }
            }
        };
        Bundle result = mPlugin.sendCommandRequest(command, requestCallback);
        if (result != null) {
            String reqId = result.getString("req.id");
            return reqId != null && reqId.length() != 0;
        }
        return false;
    }

    /**
     * Sends the payment built by makeRequest, and returns true under the same "req.id" rule as
     * requestCommand. The outcome arrives only through the callback below.
     */
    private boolean requestPayment() {
        String request = makeRequest();
        IapPlugin.RequestCallback requestCallback = new IapPlugin.RequestCallback() {
            @Override
            public void onError(String identifier, String errorCode, String errorMsg) {
                mUiHandler.obtainMessage(WHAT_TOAST,
                        "onError() identifier:" + identifier + " code:" + errorCode + " msg:" + errorMsg)
                        .sendToTarget();
            }

            @Override
            public void onResponse(IapResponse response) {
                if (response != null && response.getContentLength() > 0) {
                    String fromJson = response.getContentToString();
                    Response purchaseInfo = new JsonConverter().fromJson(fromJson);
                    if (purchaseInfo == null) {
                        mUiHandler.obtainMessage(WHAT_TOAST,
                                "onResponse() invalid response data").sendToTarget();
                    } else {
                        // Only result code "0000" counts as a completed purchase; any other code
                        // shows a toast and finishes without saving.
                        if (!purchaseInfo.result.code.equals("0000")) {
                            mUiHandler.obtainMessage(WHAT_TOAST,
                                    "Failed to request to purchase a item").sendToTarget();
                        } else {
                            // Both fields are set before WHAT_SAVE is posted, so save, running
                            // later on the main thread, reads this purchase's values.
                            txid=purchaseInfo.result.txid;
                            signdata=purchaseInfo.result.receipt;
                            mUiHandler.obtainMessage(WHAT_SAVE, purchaseInfo).sendToTarget();
                        }
                    }
                } else {
                    mUiHandler.obtainMessage(WHAT_TOAST,
                            "onResponse() response data is null").sendToTarget();
                }
            }
        };
        Bundle result = mPlugin.sendPaymentRequest(request, requestCallback);
        if (result != null) {
            String reqId = result.getString("req.id");
            return reqId != null && reqId.length() != 0;
        }
        return false;
    }
}
