/*
 * Runs one in-app purchase through the NIAP helper and then the game's payment server. onCreate
 * builds the HTTP client and the helper. A successful initialize asks for unconsumed purchases:
 * any found are saved, and otherwise a payment for the cached product and order is requested. A
 * paid purchase is checked against the RSA public key, saved to the server, consumed at the store,
 * then consumed on the server, whose success fires the billing callback. Store calls answer
 * through the listener fields, and every server call goes through the single shared HttpApp.
 */
package com.cyrorel.page.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.session.abroad.payment.NaverConsumeSession;
import com.cyrorel.session.abroad.payment.NaverSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class NaverStorePage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel." + NaverStorePage.class.getSimpleName();

    /**
     * Request code that the payment screen is started with; its result comes back through
     * onActivityResult to the helper.
     */
    private static final int REQUEST_CODE = 888;

    /**
     * Created in onCreate or onRestart, and set to null in onDestroy after terminate. The
     * listeners' success paths test it for null, so a store callback arriving after destroy does
     * nothing there.
     */
    private NIAPHelper niapHelper;

    /**
     * Shared by save and consume: each call installs a new result listener on it right before
     * sending its session.
     */
    private HttpApp httpApp;

    /**
     * Number of attempts per server call. A non-cancel HTTP failure repeats save or consume with
     * times - 1, so 3 gives at most three requests, 3 → 2 → 1, then finish.
     */
    private static final int MAX_RETRY = 3;

    /**
     * 초기화 성공 시 보유 중인 구매 내역을 조회한다.
     * 앱스토어 설치/업데이트가 필요하면 설치/업데이트를 요청한다.
     */
    private NIAPHelper.OnInitializeFinishedListener myOnInitializeFinishedListener = new NIAPHelper.OnInitializeFinishedListener() {
        @Override
        public void onFail(NIAPHelperErrorType result) {
            // A missing or outdated store app gets an install or update prompt instead of an error
            // dialog, and the activity is left open.
            if ( result == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE ) {
                niapHelper.updateOrInstallAppstore(getActivity());
            } else {
                complain("NIAPHelper initialize failed", result);
            }
        }

        @Override
        public void onSuccess() {
            if ( niapHelper != null ) {
                // Pending purchases are checked before any new payment, so one left unconsumed is
                // saved and consumed first.
                niapHelper.getPurchasesAsync(myGetPurchasesListener);
            }
        }
    };

    /**
     * 미처리 구매 내역이 있으면 저장하고, 없으면 결제를 요청한다.
     */
    private NIAPHelper.GetPurchasesListener myGetPurchasesListener = new NIAPHelper.GetPurchasesListener() {

        @Override
        public void onFail(NIAPHelperErrorType result) {
            if ( result == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR ) {
                complain("Purchase signature verification has been failed", result);
            } else if ( result == NIAPHelperErrorType.USER_NOT_LOGGED_IN ) {
                complain("getPurchasesListener - Please login NAVER APPSTORE.", result);
            } else {
                complain("getPurchasesAsync failed", result);
            }
            getActivity().finish();
        }

        @Override
        public void onSuccess(List<Purchase> purchases) {
            if ( niapHelper != null ) {
                // Each pending purchase starts its own save(…, MAX_RETRY) chain, which ends in
                // consumeAsync; no new payment is requested in this branch.
                if ( purchases.size() > 0 ) {
                    Log.d(TAG, "purchases.size() > 0");
                    for (Purchase purchaseData : purchases) {
                        save(purchaseData, MAX_RETRY);
                    }
                } else {
                    // Product id and order come from the shared DataCache import params. The
                    // payment result is delivered through onActivityResult to
                    // myRequestPaymentListener.
                    niapHelper.requestPayment(getActivity(), DataCache.getInstance().importParams.productId, DataCache.getInstance().importParams.order,
                            REQUEST_CODE, myRequestPaymentListener);
                }
            }
        }
    };

    private NIAPHelper.RequestPaymentListener myRequestPaymentListener = new NIAPHelper.RequestPaymentListener() {

        @Override
        public void onCancel() {
            Toast.makeText(getContext(), "Purchase has been canceled.", Toast.LENGTH_SHORT) .show();
            getActivity().finish();
        }

        @Override
        public void onFail(NIAPHelperErrorType result) {
            if ( result == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR ) {
                complain("Purchase signature verification has been failed", result);
            } else if ( result == NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED ) {
                complain("There is some problem on NAVER APPSTORE.", result);
            } else if ( result == NIAPHelperErrorType.NETWORK_ERROR ) {
                complain("There is some network problem on purchasing. Please retry.", result);
            } else if ( result == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED ) {
                complain("You already owned same product.", result);
            } else {
                complain("requestPayment fail", result);
            }
            getActivity().finish();
        }

        @Override
        public void onSuccess(Purchase purchase) {
            if ( niapHelper != null ) {
                // The purchase is verified locally with the app's public key before it is sent; a
                // failed check shows a dialog, and nothing is saved.
                if ( ! isValidSignature(purchase) ) {
                    complain("Error has occurred while purchasing. Signature verification failed.");
                } else {
                    // 결제 서버에 저장
                    save(purchase, MAX_RETRY);
                }
            }
        }
    };

    private NIAPHelper.ConsumeListener myConsumeListener = new NIAPHelper.ConsumeListener() {

        @Override
        public void onFail(NIAPHelperErrorType result) {
            if ( result == NIAPHelperErrorType.PRODUCT_NOT_OWNED ) {
                complain("You don't have product.", result);
            } else {
                complain("consumeAsync failed", result);
            }
            getActivity().finish();
        }

        // Reached only after the server save returned code 1 and the store consume succeeded.
        @Override
        public void onSuccess(Purchase purchase) {
            // 결제 서버에 소비 명령
            consume(purchase, MAX_RETRY);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Returns before touching the helper when onDestroy has already cleared it.
        if ( niapHelper == null ) return;

        // When handleActivityResult takes the result, the result reaches myRequestPaymentListener;
        // other results fall through to the page's own handling.
        if (!niapHelper.handleActivityResult(requestCode, resultCode, data)) {
            // 결재 서비스 이외의 activity result가 필요한 경우 사용하면 된다.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 결제 교환 객체 생성
        httpApp = new HttpApp(getContext());

        // 네이버 스토어 초기화
        niapHelper = new NIAPHelper(getContext(), ResUtil.getString("naver_public_key"));
        // The purchase flow continues in myOnInitializeFinishedListener once initialize reports
        // back.
        niapHelper.initialize(myOnInitializeFinishedListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( this.niapHelper != null ) {
            // terminate releases the helper, and clearing the field lets late callbacks and
            // onRestart see that no helper exists.
            this.niapHelper.terminate();
            this.niapHelper = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // 헬퍼가 없거나 초기화되지 않았다면 다시 초기화한다.
        if ( this.niapHelper == null )
            this.niapHelper = new NIAPHelper(getContext(), ResUtil.getString("naver_public_key"));
        // Re-initializing re-runs the whole flow from getPurchasesAsync, so pending purchases are
        // handled again when the page returns.
        if ( ! this.niapHelper.isInitialized() )
            this.niapHelper.initialize(myOnInitializeFinishedListener);
    }

    /**
     * Decodes a Base64 X.509 SubjectPublicKeyInfo encoding into an RSA PublicKey. Key-factory
     * failures are wrapped in a plain Exception that keeps the cause, while bad Base64 surfaces as
     * IllegalArgumentException from decode.
     */
    private PublicKey generatePublicKey(String encodedPublicKey) throws Exception {

        // Base64.DEFAULT lets the stored key include line breaks.
        byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            return keyFactory.generatePublic(keySpec);

        } catch (GeneralSecurityException e) {

            throw new Exception("Fail to create public RSA key.", e);
        }
    }

    /**
     * Verifies the store's SHA1withRSA signature over the purchase's original JSON text, parsing
     * the public key resource again on each call. Any exception, including a bad key or an
     * undecodable signature, is logged and gives false, so callers treat it as an invalid
     * purchase.
     */
    private boolean isValidSignature(Purchase purchase) {

        boolean result = false;

        try {
            String signature = purchase.getSignature();
            String purchaseData = purchase.getOriginalPurchaseAsJsonText();

            PublicKey key = generatePublicKey(ResUtil.getString("naver_public_key"));

            Signature sig = Signature.getInstance("SHA1withRSA");

            sig.initVerify(key);
            // The signed data is the JSON text encoded with the platform default charset.
            sig.update(purchaseData.getBytes());

            result = sig.verify(Base64.decode(signature, Base64.DEFAULT));

            Log.d(TAG, "Signature Veryfied - " + result);
        } catch (Exception e) {

            Log.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * Shows a modal message whose single OK button only dismisses it; the activity stays open.
     */
    private void alert(String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setMessage(message).setNeutralButton("OK", null);
        b.create().show();
    }

    /**
     * Logs the message with a suffix added and shows it in a dialog, so "X" becomes "Error: X
     * error has occurred". It does not finish the activity.
     */
    private void complain(String message) {
        message += " error has occurred";
        Log.e(TAG, message);
        alert("Error: " + message);
    }

    /**
     * Appends the helper's error code and details on a new line. The dialog shows the same text
     * that is logged, without the "Error: " prefix.
     */
    private void complain(String message, NIAPHelperErrorType errorType) {
        message += " error has occurred \n" + "code : " + errorType.getErrorCode() + ", details : " + errorType.getErrorDetails();
        Log.e(TAG, message);
        alert(message);
    }

    /**
     * Asks the payment server to consume the purchase. Response code 1 counts as success; any
     * other code shows the server's message and finishes.
     */
    private void consume(final Purchase purchase, final int times) {
        Log.d(TAG, "consume:" + times);
        NaverConsumeSession naverConsumeSession = new NaverConsumeSession(purchase);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    String json = (String) httpResult.getHttpSession().getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(json);
                    if (response.getCode() == 1) {
                        Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
                        // The callback runs after finish() is called; finish() does not end the
                        // activity at once.
                        getActivity().finish();
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.payment", new String[]{DataCache.getInstance().importParams.order});
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    // A cancelled request finishes at once with no retry; other failures retry
                    // until times reaches 1.
                    if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
                        getActivity().finish();
                    } else {
                        if (times > 1) {
                            consume(purchase, times - 1);
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            }
        });
        httpApp.request(naverConsumeSession);
    }

    /**
     * Records the purchase on the payment server. Only code 1 moves on to consumeAsync at the
     * store, so a purchase the server rejected is never consumed here.
     */
    private void save(final Purchase purchase, final int times) {
        Log.d(TAG, "save:" + times);
        NaverSaveSession naverSaveSession = new NaverSaveSession(purchase);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    String json = (String) httpResult.getHttpSession().getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(json);
                    if (response.getCode() == 1) {
                        // 결제 저장 성공 후 결제 소비 시작
                        niapHelper.consumeAsync(purchase, myConsumeListener);
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
                        getActivity().finish();
                    } else {
                        if (times > 1) {
                            save(purchase, times - 1);
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            }
        });
        httpApp.request(naverSaveSession);
    }
}
