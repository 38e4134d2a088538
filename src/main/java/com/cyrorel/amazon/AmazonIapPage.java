/*
 * Runs an Amazon in-app purchase behind a loading dialog. onCreate shows the dialog, builds an
 * AmazonIapManager and registers its purchasing listener with PurchasingService. onStart then asks
 * for product data, user data and purchase updates for the single product id held in DataCache.
 * The manager reports back through the inner listener. It closes the dialog and the activity on a
 * failed purchase or on any finished consume. A successful consume also shows a toast and passes
 * the order to the billing callback.
 */
package com.cyrorel.amazon;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.cyrorel.amazon.iap.AmazonIapListener;
import com.cyrorel.amazon.iap.AmazonIapManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.ResUtil;

import java.util.HashSet;
import java.util.Set;

public class AmazonIapPage extends AbstractEmptyDialogPage {

	private Dialog dialog;
	private AmazonIapManager iapManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = DialogUtil.createLoadDialog(getContext());
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the loading dialog closes the whole activity.
				getActivity().finish();
			}
		});
		dialog.show();
		iapManager = new AmazonIapManager(getContext());
		iapManager.setListener(new AmazonIapListenerImp());
		// Registration happens here, before the requests sent in onStart, so that their responses
		// reach the manager.
		PurchasingService.registerListener(getContext().getApplicationContext(), iapManager.getPurchasingListener());
	}

	@Override
	public void onStart() {
		super.onStart();
		final Set<String> productSkus = new HashSet<String>();
		productSkus.add(DataCache.getInstance().importParams.productId);
		PurchasingService.getProductData(productSkus);
		PurchasingService.getUserData();
		PurchasingService.getPurchaseUpdates(false);
	}

	private class AmazonIapListenerImp implements AmazonIapListener {

		@Override
		public void onPurchaseFinish(boolean success) {
			// A successful purchase leaves the dialog open, because the save and consume steps
			// still follow.
			if (!success) {
				dialog.dismiss();
				getActivity().finish();
			}
		}

		@Override
		public void onConmuseFinish(boolean success) {
			dialog.dismiss();
			getActivity().finish();
			if (success) {
				Toast.makeText(
						getContext(),
						ResUtil.getString("cyrorel_payment_ok"),
						Toast.LENGTH_SHORT).show();
				// Reports status 1 with the order id as the only array element.
				DataCache.getInstance().importParams.billingCallback
						.onCallback(1, "action.payment", new String[] {
										DataCache.getInstance().importParams.order });
			}
		}
	}
}
