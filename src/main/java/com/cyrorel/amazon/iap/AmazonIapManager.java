/*
 * Takes consumable purchases from Amazon's PurchasingService through to a backend. The inner
 * purchasing listener receives the service responses. Purchase updates with no receipts start a
 * purchase of the configured product. Each consumable receipt goes through a backend save, a local
 * PAID to FULFILLED status change, a per-user counter stored in SharedPreferences, a backend
 * consume, and finally an Amazon fulfillment notice. Both backend requests share one HttpApp and
 * retry on network failure. When retries run out, they fall back to a dialog offering another
 * attempt or a support email.
 */
package com.cyrorel.amazon.iap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.payment.AmazonConsumeSession;
import com.cyrorel.session.abroad.payment.AmazonSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

public class AmazonIapManager {

	private static final String TAG = "@CyroRel."
			+ AmazonIapManager.class.getSimpleName();
	private static final String CONSUMED = "CONSUMED";
	private static final String REMAINING = "REMAINING";
	/**
	 * Counts retries after the first attempt: with 3, a request is sent up to four times (times 3,
	 * 2, 1, 0) before the alert appears.
	 */
	private static final int MAX_RETRY = 3;
	private final Context context;
	/**
	 * Local record of receipts and their status; every use opens it and closes it around a single
	 * call.
	 */
	private final PurchaseDataSource dataSource;
	/**
	 * Counters for the current Amazon user; null until a user id arrives, and cleared again after
	 * a failed user data response.
	 */
	private AmazonUserIapData userIapData;
	private AmazonIapPurchasingListener purchasingListener;
	private AmazonIapListener listener;

	/**
	 * Shared by the save and consume requests; each request installs its own result listener on it
	 * just before sending.
	 */
	private HttpApp httpApp;

	public AmazonIapManager(Context context) {
		this.context = context;
		this.dataSource = new PurchaseDataSource(context);
		this.purchasingListener = new AmazonIapPurchasingListener();
		this.httpApp = new HttpApp(context);
		httpApp.setDialogUseful(false);
	}

	/**
	 * type chooses what the retry button repeats: 1 resends the save and 2 the consume, each with
	 * a fresh MAX_RETRY budget. The other button builds a support message (receipt, order,
	 * account, server, purchase time) and finishes the hosting activity, which requires the
	 * manager's context to be an Activity. It then sends the message with a send intent, and shows
	 * a toast if starting that intent throws.
	 */
	private void alertAmazon(final Receipt receipt, final UserData userData,
			final int type) {
		MyAlertDialog dialog = new MyAlertDialog(getContext());
		dialog.setMessage(ResUtil
				.getString("cyrorel_payment_alert_message"));
		dialog.setPositiveButton(
				ResUtil.getString("cyrorel_payment_alert_try"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (type == 1) {
							billingAmazonSave(receipt, userData, MAX_RETRY);
						} else if (type == 2) {
							billingAmazonConsume(receipt, userData, MAX_RETRY);
						}
					}
				});
		dialog.setNegativeButton(
				ResUtil.getString("cyrorel_payment_alert_service"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuilder sb = new StringBuilder();
						sb.append(ResUtil
								.getString("cyrorel_payment_alert_service_text_amazon"))
								.append(receipt.getReceiptId() + "\n");
						sb.append(ResUtil
								.getString("cyrorel_payment_alert_service_text_snail"))
								.append(DataCache.getInstance().importParams.order
										+ "\n");
						sb.append(ResUtil
								.getString("cyrorel_payment_alert_service_text_account"))
								.append(AccountManager.getCurrentAccount()
										.getAid() + "\n");
						sb.append(ResUtil
								.getString("cyrorel_payment_alert_service_text_server"))
								.append(DataCache.getInstance().serverId + "\n");
						sb.append(ResUtil
								.getString("cyrorel_payment_alert_service_text_time"))
								.append(new SimpleDateFormat("yyyy-MM-dd HH:mm",
										Locale.getDefault()).format(receipt
										.getPurchaseDate()) + "\n");
						final String title = ResUtil
								.getString("cyrorel_payment_alert_service_title");
						sb.append(ResUtil
								.getString("cyrorel_payment_alert_service_text"));
						((Activity) getContext()).finish();
						try {
							Intent i = new Intent(Intent.ACTION_SEND);
							i.putExtra(
									Intent.EXTRA_EMAIL,
									new String[] { ResUtil
											.getString("cyrorel_config_service") });
							i.putExtra(Intent.EXTRA_SUBJECT, title);
							i.putExtra(Intent.EXTRA_TEXT, sb.toString());
							i.setType("text/plain");
							getContext().startActivity(i);
						} catch (Exception e) {
							Toast.makeText(
									getContext(),
									ResUtil.getString("cyrorel_service_text_email_error"),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		dialog.show();
	}

	/**
	 * Asks the backend to consume the receipt. Code 1 notifies Amazon that the receipt is
	 * FULFILLED and reports success. Any other code reports failure and shows the server's
	 * message.
	 */
	private void billingAmazonConsume(final Receipt receipt,
			final UserData userData, final int times) {
		AmazonConsumeSession session = new AmazonConsumeSession(
				receipt.getReceiptId(), userData.getUserId());
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			public void onHttpResult(HttpResult result) {
				if (result.isSuccess()) {
					String json = (String) result.getHttpSession()
							.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(json);
					if (response.getCode() == 1) {
						PurchasingService.notifyFulfillment(
								receipt.getReceiptId(),
								FulfillmentResult.FULFILLED);
						if (listener != null) {
							listener.onConmuseFinish(true);
						}
					} else {
						if (listener != null) {
							listener.onConmuseFinish(false);
						}
						Toast.makeText(getContext(), response.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				// A cancelled request is not retried automatically; it is offered to the user
				// through the alert instead.
				if (result.getHttpError() == HttpResult.HttpError.CANCEL) {
					alertAmazon(receipt, userData, 2);
					return;
				}
				// Other failures call again with times reduced by one; a failure at times 0 ends
				// in the alert.
				if (times > 0) {
					billingAmazonConsume(receipt, userData, times - 1);
				} else {
					alertAmazon(receipt, userData, 2);
				}
			}
		});
		httpApp.request(session);
	}

	/**
	 * Records the receipt on the backend before anything is granted. Code 1 goes on to
	 * grantConsumablePurchase. Failures and retries follow the same pattern as the consume
	 * request, with alert type 1.
	 */
	private void billingAmazonSave(final Receipt receipt,
			final UserData userData, final int times) {
		AmazonSaveSession session = new AmazonSaveSession(
				receipt.getReceiptId(), userData.getUserId());
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			public void onHttpResult(HttpResult result) {
				if (result.isSuccess()) {
					String json = (String) result.getHttpSession()
							.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(json);
					if (response.getCode() == 1) {
						grantConsumablePurchase(receipt, userData);
						return;
					}
					// Code 7003 only notifies Amazon of fulfillment and stops, without calling the
					// listener.
					if (response.getCode() == 7003) {
						PurchasingService.notifyFulfillment(
								receipt.getReceiptId(),
								FulfillmentResult.FULFILLED);
						return;
					}
					// Any other code reports failure and shows the server's message.
					if (listener != null) {
						listener.onConmuseFinish(false);
					}
					Toast.makeText(getContext(), response.getMessage(),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (result.getHttpError() == HttpResult.HttpError.CANCEL) {
					alertAmazon(receipt, userData, 1);
					return;
				}
				if (times > 0) {
					billingAmazonSave(receipt, userData, times - 1);
				} else {
					alertAmazon(receipt, userData, 1);
				}
			}
		});
		httpApp.request(session);
	}

	/**
	 * Stores the receipt as PAID, with open and close wrapped around the single write.
	 */
	private void createPurchase(final String receiptId, final String userId) {
		dataSource.open();
		dataSource.createPurchase(receiptId, userId, PurchaseStatus.PAID);
		dataSource.close();
	}

	private Context getContext() {
		return context;
	}

	/**
	 * Creates the PAID record, then asks to move it from PAID to FULFILLED. A false result is only
	 * logged, and the consume step is skipped. On success, the remaining count rises by one and is
	 * saved, and the consume request follows.
	 */
	private void grantConsumablePurchase(Receipt receipt, UserData userData) {
		try {

			createPurchase(receipt.getReceiptId(), userData.getUserId());

			final boolean success = this.updatePurchaseStatus(
					receipt.getReceiptId(), PurchaseStatus.PAID,
					PurchaseStatus.FULFILLED);

			if (success) {

				// For example, a stored count of 2 becomes 3.
				userIapData.setRemainingPurchases(userIapData
						.getRemainingPurchases() + 1);
				saveUserIapData();
				billingAmazonConsume(receipt, userData, MAX_RETRY);
				return;
			}
			Log.w(TAG,
					"Failed to update purchase from PAID->FULFILLED for receipt id "
							+ receipt.getReceiptId()
							+ ", Status already changed.");

		} catch (Throwable e) {
			// Any exception, including one from a null userIapData, is logged here and ends the
			// flow with no listener call.
			Log.e(TAG, "Failed to grant consumable purchase, with error "
					+ e.getMessage());
		}
	}

	/**
	 * Counters live in a private preferences file whose name includes the user id, so each Amazon
	 * user keeps separate counts; keys that are missing read as 0.
	 */
	private AmazonUserIapData reloadUserData(final String amazonUserId,
			final String marketplace) {

		final AmazonUserIapData data = new AmazonUserIapData(amazonUserId,
				marketplace);
		final String preference = "ORANGES" + "_" + amazonUserId;

		final SharedPreferences settings = context.getSharedPreferences(
				preference, Activity.MODE_PRIVATE);

		data.setRemainingPurchases(settings.getInt(REMAINING, 0));
		data.setConsumedPurchases(settings.getInt(CONSUMED, 0));

		return data;
	}

	private void saveUserIapData() {
		// There is nothing to save without a user id, since the file name depends on it.
		if (userIapData == null || userIapData.getAmazonUserId() == null) {
			return;
		}

		try {

			final String preference = "ORANGES" + "_"
					+ userIapData.getAmazonUserId();

			final SharedPreferences settings = context.getSharedPreferences(
					preference, Activity.MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();

			editor.putInt(REMAINING, userIapData.getRemainingPurchases());
			editor.putInt(CONSUMED, userIapData.getConsumedPurchases());
			// Commit settings
			editor.commit();

		} catch (Throwable e) {

			// A failure is only logged; the in-memory counters stay as they are.
			Log.e(TAG, "failed to save user iap data:");
		}
	}

	/**
	 * Returns the data source's result for the from-to change of one receipt.
	 */
	private boolean updatePurchaseStatus(final String receiptId,
			final PurchaseStatus from, final PurchaseStatus to) {
		dataSource.open();
		boolean success = dataSource.updatePurchaseStatus(receiptId, from, to);
		dataSource.close();
		return success;
	}

	public AmazonIapPurchasingListener getPurchasingListener() {
		return purchasingListener;
	}

	/**
	 * A cancelled receipt reports failure; any other starts the save with the full retry budget.
	 * Exceptions are only logged.
	 */
	public void handleConsumablePurchase(final Receipt receipt,
			final UserData userData) {

		try {
			if (receipt.isCanceled()) {
				Log.d(TAG, "user cancel");
				if (listener != null) {
					listener.onConmuseFinish(false);
				}
			} else {
				billingAmazonSave(receipt, userData, MAX_RETRY);
				return;
			}

		} catch (Throwable e) {

			Log.e(TAG,
					"Purchase cannot be completed, please retry"
							+ e.getMessage());
		}

	}

	public void handleReceipt(final Receipt receipt, final UserData userData) {
		Log.d(TAG, "handleReceipt()");
		// Only consumable receipts are processed; other product types fall through to the default
		// case and are ignored.
		switch (receipt.getProductType()) {
		case CONSUMABLE:
			handleConsumablePurchase(receipt, userData);
			break;

		default:
			break;
		}

	}

	/**
	 * A null id clears the data. A different id reloads the counters from preferences, while the
	 * same id keeps the current object.
	 */
	public void setAmazonUserId(final String amazonUserId,
			final String marketplace) {
		if (amazonUserId == null) {
			if (userIapData != null) {
				userIapData = null;
			}
			return;
		}

		if (userIapData == null
				|| !amazonUserId.equals(userIapData.getAmazonUserId())) {

			this.userIapData = reloadUserData(amazonUserId, marketplace);
		}
	}

	public void setListener(final AmazonIapListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives every PurchasingService response and turns them into user updates, purchases and
	 * receipt handling.
	 */
	public class AmazonIapPurchasingListener implements PurchasingListener {

		@Override
		public void onProductDataResponse(final ProductDataResponse response) {
			Log.d(TAG, "onProductDataResponse()");

			final ProductDataResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				final Set<String> unavailableSkus = response
						.getUnavailableSkus();
				Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size()
						+ " unavailable skus");
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onProductDataResponse: failed, should retry request");
				break;
			}

		}

		@Override
		public void onPurchaseResponse(final PurchaseResponse response) {
			Log.d(TAG, "onPurchaseResponse()");
			final PurchaseResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				// The user is set before the receipt is handled, so the counters exist by the time
				// grantConsumablePurchase runs.
				setAmazonUserId(response.getUserData().getUserId(), response
						.getUserData().getMarketplace());
				// Success is reported before the receipt is processed; the page waits for the
				// consume result before closing.
				if (listener != null) {
					listener.onPurchaseFinish(true);
				}
				final Receipt receipt = response.getReceipt();
				handleReceipt(receipt, response.getUserData());

				break;
			// Every non-success status reports onPurchaseFinish(false) and handles no receipt.
			case ALREADY_PURCHASED:
				Log.d(TAG,
						"onPurchaseResponse: already purchased, should never get here for a consumable.");
				if (listener != null) {
					listener.onPurchaseFinish(false);
				}
				break;
			case INVALID_SKU:
				Log.d(TAG,
						"onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
				if (listener != null) {
					listener.onPurchaseFinish(false);
				}
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG,
						"onPurchaseResponse: failed so remove purchase request from local storage");
				if (listener != null) {
					listener.onPurchaseFinish(false);
				}
				break;
			}

		}

		@Override
		public void onPurchaseUpdatesResponse(
				final PurchaseUpdatesResponse response) {
			Log.d(TAG, "onPurchaseUpdatesResponse()");
			final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				setAmazonUserId(response.getUserData().getUserId(), response
						.getUserData().getMarketplace());
				Log.d(TAG, "onPurchaseUpdatesResponse: "
						+ response.getReceipts().size() + " consumable purchase");
				// An empty list starts a new purchase of the configured product; any receipts
				// present are handled as pending purchases.
				if (response.getReceipts().isEmpty()) {
					PurchasingService
							.purchase(DataCache.getInstance().importParams.productId);
				}
				for (final Receipt receipt : response.getReceipts()) {
					handleReceipt(receipt, response.getUserData());
				}

				// Further pages are requested with the same argument as the first request in
				// onStart.
				if (response.hasMore()) {
					PurchasingService.getPurchaseUpdates(false);
				}
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onProductDataResponse: failed, should retry request");
				break;
			}

		}

		@Override
		public void onUserDataResponse(final UserDataResponse response) {
			Log.d(TAG, "onUserDataResponse()");
			final UserDataResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				setAmazonUserId(response.getUserData().getUserId(), response
						.getUserData().getMarketplace());

				break;
			case FAILED:
			case NOT_SUPPORTED:
				// A failed lookup clears the user data, so a later grant has no counters to
				// update.
				setAmazonUserId(null, null);
				break;
			}

		}

	}

}
