/*
 * Buys a Google Play in-app product and then reports it to the game server in two steps. payment()
 * starts IabHelper setup; when setup works, the inventory is queried. An owned purchase of the
 * ordered product is resumed, and otherwise the purchase flow is launched with the order id as the
 * developer payload. Each finished purchase goes through save() on the server, then a consume on
 * Google Play, then consume() on the server, and only a success code from that last call fires the
 * billing callback. Failed server calls retry up to MAX_RETRY attempts, then fall back to a dialog
 * offering a retry or a support mail; the purchase and the step are kept in fields so
 * onActivityResult can reopen that dialog.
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
import com.cyrorel.google.util.IabHelper;
import com.cyrorel.google.util.IabResult;
import com.cyrorel.google.util.Inventory;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.payment.GooglePlayConsumeSession;
import com.cyrorel.session.abroad.payment.GooglePlaySaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.LogInfo;
import com.cyrorel.util.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GooglePlayPage extends AbstractEmptyDialogPage{

	private static final String TAG = "@CyroRel." + GooglePlayPage.class.getSimpleName();

	// The helper object
	private IabHelper mHelper;
	
	/**
	 * Request code given to launchPurchaseFlow, so mHelper can recognise and take the purchase
	 * result in onActivityResult.
	 */
	private static final int RC_REQUEST = 10001; 
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		Log.d(TAG, "onActivityResult()");
		// The billing helper gets the first look; only results it does not claim are checked
		// against the support-mail request below.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {

			super.onActivityResult(requestCode, resultCode, data);
			// The mail app returning OK closes the page; any other result reopens the dialog with
			// the purchase and step saved by the last alertMailDialog call.
			if (requestCode == REQUEST_CODE) {
				if(resultCode == Activity.RESULT_OK){
					getActivity().finish();
				}else {
					alertMailDialog(purchase, type);
				}
			}
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpApp = new HttpApp(getContext());
		payment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the billing helper; the field is then cleared so no later callback reuses a
		// disposed helper.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	/**
	 * Request code for the support-mail intent, separate from RC_REQUEST so the two results cannot
	 * be confused.
	 */
	private static final int REQUEST_CODE = 888;
	/**
	 * Filled by alertMailDialog; type 1 stands for the save step and 2 for the consume step, so a
	 * retry repeats the step that failed.
	 */
	private Purchase purchase;
	private int type;
	private void alertMailDialog(final Purchase purchase, final int type) {
		this.purchase = purchase;
		this.type = type;

		final MyAlertDialog alertDialog = new MyAlertDialog(getContext());
		// Not cancelable, so the user has to pick either retry or support mail.
		alertDialog.setCancelable(false);
		alertDialog.setMessage(ResUtil.getString("cyrorel_payment_alert_message"));
		alertDialog.setPositiveButton(ResUtil.getString("cyrorel_payment_alert_try"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A retry restarts the failed step with a full budget of MAX_RETRY attempts.
				if (type == 1) {
					save(purchase, MAX_RETRY);
				} else if(type == 2){
					consume( purchase, MAX_RETRY);
				}
			}
		});
		alertDialog.setNegativeButton(ResUtil.getString("cyrorel_payment_alert_service"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The mail body lists the Google order id, the developer payload (the
						// order id sent at purchase), the account aid, the server id and the
						// purchase time, so support can match the payment.
						StringBuilder sb = new StringBuilder();
						sb.append(ResUtil.getString("cyrorel_payment_alert_service_text_google"));
						sb.append(purchase.getOrderId() + "\n");
						sb.append(ResUtil
								.getString("cyrorel_payment_alert_service_text_snail"));
						sb.append(purchase.getDeveloperPayload() + "\n");
						sb.append(ResUtil
								.getString("cyrorel_payment_alert_service_text_account"));
						sb.append(AccountManager.getCurrentAccount().getAid() + "\n");
						sb.append(ResUtil
								.getString("cyrorel_payment_alert_service_text_server"));

						sb.append(DataCache.getInstance().serverId + "\n");
						sb.append(ResUtil.getString("cyrorel_payment_alert_service_text_time"));
						

						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
						// getPurchaseTime is in milliseconds since the epoch; it is shown in the
						// device's default locale and time zone.
						String time = df.format(new Date(purchase.getPurchaseTime()));
						sb.append(time + "\n");
						// Title
						String title = ResUtil
								.getString("cyrorel_payment_alert_service_title");
						// Body
						sb.append(ResUtil.getString("cyrorel_payment_alert_service_text"));
						// Mail.
						try {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_EMAIL,
									new String[] { ResUtil.getString("cyrorel_config_service") });
							intent.putExtra(Intent.EXTRA_SUBJECT, title);
							intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
							intent.setType("text/plain");
							// Started through the activity with REQUEST_CODE, the code
							// onActivityResult checks for the mail result.
							getActivity().startActivityForResult(intent, REQUEST_CODE);
							LogInfo.d(TAG, "alertGooglePlay:Mail:" + sb.toString());
						} catch (Exception e) {
							Toast.makeText(getContext(),
											ResUtil.getString("cyrorel_service_text_email_error"),
											Toast.LENGTH_SHORT).show();
						}
					}
				});
		alertDialog.show();
	}

	
	/**
	 * One HttpApp is shared by save() and consume(); each call sets its own result listener just
	 * before its request, so one server call runs at a time.
	 */
	private HttpApp httpApp;

	/**
	 * With 3, a step makes at most three requests before the dialog appears.
	 */
	private static final int MAX_RETRY = 3;
	
	/**
	 * Worked example: times 3 fails, then 2 fails, then 1 fails, and the dialog opens after three
	 * requests; a CANCEL error opens it at once with no retry.
	 */
	private void consume(final Purchase purchase, final int times) {
		LogInfo.d(TAG, "consume:" + times);
		GooglePlayConsumeSession session = new GooglePlayConsumeSession(purchase);
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult result) {
				if (result.isSuccess()) {
					String response = (String) result.getHttpSession()
							.getResponseData();
					BaseJsonResponse jsonResponse = new BaseJsonResponse(response);
					LogInfo.d(TAG, "consume:" + jsonResponse.getCode() + ";" + jsonResponse.getMessage());
					// Code 1 means the server confirmed the order; the page finishes and then the
					// billing callback gets code 1 and the order id.
					if (jsonResponse.getCode() == 1) {
						Toast.makeText(
								getContext(),
								ResUtil.getString("cyrorel_payment_ok"),
								Toast.LENGTH_SHORT).show();
						getActivity().finish();
						DataCache
								.getInstance().importParams.billingCallback
								.onCallback(
										1,
										"action.payment",
										new String[] { DataCache.getInstance().importParams.order });
					} else {
						Toast.makeText(
								getContext(),
								jsonResponse.getMessage(),
								Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				} else {
					if(result.getHttpError() == HttpResult.HttpError.CANCEL) {
						alertMailDialog(purchase, 2);
					} else if (times > 1) {
						consume(purchase, times - 1);
					} else {
						alertMailDialog(purchase, 2);
					}
				}
			}
		});
		httpApp.request(session);
	}

	private void save(final Purchase purchase, final int times) {
		LogInfo.d(TAG, "save:" + times);
		GooglePlaySaveSession session = new GooglePlaySaveSession(purchase);
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult result) {
				if (result.isSuccess()) {
					String response = (String) result.getHttpSession()
							.getResponseData();
					BaseJsonResponse jsonResponse = new BaseJsonResponse(response);
					LogInfo.d(TAG, "save:" + jsonResponse.getCode() + ";" + jsonResponse.getMessage());
					// Codes 1 and 7003 are handled the same way: the purchase is consumed on
					// Google Play, and the consume listener then calls consume() on the server.
					if (jsonResponse.getCode() == 1) {
						mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
					} else if(jsonResponse.getCode() == 7003){
						mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
					} else {
						Toast.makeText(
								getContext(),
								jsonResponse.getMessage(),
								Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				} else {
					if(result.getHttpError() == HttpResult.HttpError.CANCEL) {
						alertMailDialog(purchase, 1);
					} else if (times > 1) {
						save(purchase, times - 1);
					} else {
						alertMailDialog(purchase, 1);
					}
				}
			}
		});
		httpApp.request(session);
	}
	
	public void payment() {
		// Google_play_public_key
		String base64EncodedPublicKey = ResUtil
				.getString("google_public_key");
		// Only a marker is logged, never the key itself.
		LogInfo.d(TAG, "google_public_key#");

		mHelper = new IabHelper(getContext(), base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(false);

		// Setup is asynchronous; everything after it runs from MyOnIabSetupFinishedListener.
		mHelper.startSetup(new MyOnIabSetupFinishedListener());

	}

	/**
	 * A failed purchase closes the page, with an error toast unless the response is -1005; a
	 * successful one goes on to the save step.
	 */
	private class MyOnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

			@Override
			public void onIabPurchaseFinished(IabResult result,
					Purchase purchase) {
				LogInfo.d(TAG, "PurchaseFinished#" + result);
				if (result.isFailure()) {
					// -1005 means the user cancelled; no error toast then
					if(result.getResponse() != -1005){
						Toast.makeText(
								getContext(), 
								ResUtil.getString("cyrorel_error"),
								Toast.LENGTH_SHORT).show();
					}
					getActivity().finish();
					return;
				}

				LogInfo.d(TAG, "Purchase#:" + purchase);
				save(purchase, MAX_RETRY);
			}

	}

	/**
	 * Runs after the Google Play consume; on failure the page closes with an error toast, and on
	 * success the server consume step starts.
	 */
	private class MyOnConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {

			public void onConsumeFinished(Purchase purchase, IabResult result) {
				LogInfo.d(TAG, "Consumption finished. Purchase: " + purchase
						+ ",result: " + result);

				if (result.isFailure()) {
					Toast.makeText(
							getContext(), 
							ResUtil.getString("cyrorel_error"),
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
					return;
				}
				consume(purchase, MAX_RETRY);
			}
	}

	private class MyQueryInventoryFinishedListener implements
			IabHelper.QueryInventoryFinishedListener {

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			LogInfo.d(TAG, "QueryFinished#" + result);
			if (result.isFailure()) {
				Toast.makeText(
						getContext(), 
						ResUtil.getString("cyrorel_error"),
						Toast.LENGTH_SHORT).show();
				getActivity().finish();
				return;
			}

			// Looks up an owned purchase of the ordered product; if one exists it is resumed at
			// the save step instead of being bought again.
			Purchase buyPurchase = inventory.getPurchase(DataCache
					.getInstance().importParams.productId);

			if (buyPurchase != null) {
				LogInfo.d(TAG, "Purchase#" + buyPurchase);
				save(buyPurchase, MAX_RETRY);
			} else {
				// The order id goes in as the developer payload, which the support mail later
				// shows.
				mHelper.launchPurchaseFlow(
						getActivity(), DataCache
								.getInstance().importParams.productId,
						RC_REQUEST, new MyOnIabPurchaseFinishedListener(),
						DataCache.getInstance().importParams.order);
			}
		}

	}

	private class MyOnIabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {

		@Override
		public void onIabSetupFinished(IabResult result) {

			LogInfo.d(TAG, "SetupFinished#" + result);

			if (result.isFailure()) {
				// Only response 3 shows the no-Google-account message; every setup failure closes
				// the page.
				if (result.getResponse() == 3) {
					Toast.makeText(
							getContext(),
							ResUtil.getString("cyrorel_payment_no_google_account"),
							Toast.LENGTH_SHORT).show();
				}
				getActivity().finish();
				return;
			}
			// false asks for owned purchases only, without product details.
			mHelper.queryInventoryAsync(false, new MyQueryInventoryFinishedListener());

		}

	}

}
