/*
 * Routes an in-app payment by a numeric platform id taken from the shared DataCache. Depending on
 * the id, it either opens a BillingActivity page or runs a wallet SDK flow in place, and
 * createOrderAbroad asks the server to create an order for the same ids. Success is reported
 * through importParams.billingCallback in DataCache: "action.create.order" carries the server's
 * order number and "action.payment" carries importParams.order. sendAd reports eligible accounts
 * to the server once each and records the reported ids in BillingConfiguration, while one static
 * floating view is shared by every instance. HTTP work runs through HttpApp and finishes
 * asynchronously in listeners, so none of the public methods return a result.
 */
package com.cyrorel;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.cyrorel.amazon.AmazonIapPage;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.ImportParams;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.PaymentOrderPage;
import com.cyrorel.page.payment.Easy2PayPage;
import com.cyrorel.page.payment.GooglePlayPage;
import com.cyrorel.page.payment.MyCardPage;
import com.cyrorel.page.payment.NaverStorePage;
import com.cyrorel.page.payment.OneStorePage;
import com.cyrorel.page.payment.YandexWebViewPage;
import com.cyrorel.page.view.FloatData;
import com.cyrorel.page.view.FloatView;
import com.cyrorel.session.abroad.RegisterFromSessionAbroad;
import com.cyrorel.session.abroad.payment.AmazonOrderSession;
import com.cyrorel.session.abroad.payment.GoodGameConsumeSession;
import com.cyrorel.session.abroad.payment.GoodGameOrderSession;
import com.cyrorel.session.abroad.payment.GooglePlayOrderSession;
import com.cyrorel.session.abroad.payment.MolOrderPinSession;
import com.cyrorel.session.abroad.payment.MolOrderSession;
import com.cyrorel.session.abroad.payment.MyCardOrderSession;
import com.cyrorel.session.abroad.payment.NaverOrderSession;
import com.cyrorel.session.abroad.payment.NewE2pOrderSession;
import com.cyrorel.session.abroad.payment.OneStoreOrderSession;
import com.cyrorel.session.abroad.payment.SnailCoinOrderSession;
import com.cyrorel.session.abroad.payment.YandexOrderSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.CreateOrderResponseAbroad;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.ResUtil;
import com.tdp.GGWallet.GGWallet;
import com.tdp.callbackGG.CallbackGGCoinListener;
import com.tdp.session.GGPaymentSession;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingLogic {

	private static final String TAG = "@CyroRel." + BillingLogic.class.getSimpleName();
	
	private Context context;
	/**
	 * Persists the list of already-reported account ids for sendAd and the flag that showFloatView
	 * checks.
	 */
	private BillingConfiguration configuration;

	/**
	 * Static, so it outlives any one BillingLogic; showFloatView creates it lazily and only
	 * destoryFloatView clears it.
	 */
	private static FloatView floatView;
	
	public BillingLogic(Context context) {
		this.context = context;
		configuration = new BillingConfiguration(context);
	}

	/**
	 * Confirms a wallet transaction with the server. Only a response code of 1 shows the OK toast
	 * and fires "action.payment" with the current order; any other code shows the server's
	 * message, and unsuccessful HTTP results get no handling here.
	 */
	private void consumeGoodGame(String gg_transaction_id) {
		HttpApp httpApp = new HttpApp(getContext());
		GoodGameConsumeSession session = new GoodGameConsumeSession(gg_transaction_id);
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			public void onHttpResult(HttpResult result) {
				if (result.isSuccess() == true) {
					String json = (String) result.getHttpSession().getResponseData();
					GoodGameConsumeSession.Response oRes = new GoodGameConsumeSession.Response(json);
					if (oRes.getCode() == 1) {

						Toast.makeText(getContext(),
								ResUtil.getString("cyrorel_payment_ok"),
								Toast.LENGTH_SHORT).show();
						DataCache.getInstance().importParams.billingCallback.onCallback(1,"action.payment",new String[]{DataCache.getInstance().importParams.order});
					} else {
						Toast.makeText(getContext(),
								oRes.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
		httpApp.request(session);

	}
	
	private Context getContext() {
		return this.context;
	}
	
	/**
	 * Reads the wallet app id and secret from resources, registers the result callback, then
	 * starts the payment. On success the payment is not reported directly: it goes through
	 * consumeGoodGame first, and only a server code of 1 reaches the billing callback. Failures
	 * are only logged.
	 */
	private void paymentGoodGame() {
		
		try {
			String gg_wallet_app_id = ResUtil.getString("gg_wallet_app_id");
			String gg_wallet_secret_key = ResUtil.getString("gg_wallet_secret_key");
			
			Log.d(TAG,"gg_wallet_app_id=" + gg_wallet_app_id);
			
			GGPaymentSession ggPaymentSession = new GGPaymentSession(gg_wallet_app_id,gg_wallet_secret_key);
			GGWallet ggWallet = new GGWallet(getContext());
			ggWallet.setCallBackGoodGamesCoin(new CallbackGGCoinListener() {

				@Override
				public void FailurePaybyGoodGamesCoin(String message) {
					Log.d(TAG,message);
				}

				@Override
				public void SuccessPaybyGoodGamesCoin(String result) {
					try {
						// The "data" field is read as a string and parsed a second time to reach
						// transaction_id; a JSON error here is printed and the order is never
						// consumed.
						JSONObject ggObject = new JSONObject(result);
						JSONObject data = new JSONObject(
								ggObject.getString("data"));
						String gg_transaction_id = data
								.getString("transaction_id");
						consumeGoodGame(gg_transaction_id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			ImportParams params = DataCache.getInstance().importParams;
			String productName = params.productName;
			// productPoint is parsed as a decimal and then converted to double, for example "150"
			// becomes 150.0. A non-numeric value throws, the outer catch handles it, and no
			// payment starts.
			double price = new BigDecimal(params.productPoint).doubleValue();
			String order = params.order;
			ggWallet.payByGoodGamesCoin(productName, price, AccountManager.getCurrentAccount().getAid(), order, null);
			
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Runs carrier billing through MOLPayment. Test mode is set from DataCache.isSandbox before
	 * the client is constructed, so the sandbox choice applies to this payment.
	 */
	private void paymentMolEasy2Pay() {
		
		try {
			
			MOLPayment.setTestMode(DataCache.getInstance().isSandbox);
			
			String mol_e2p_app_code = ResUtil.getString("mol_e2p_app_code");
			String mol_e2p_secret_key = ResUtil.getString("mol_e2p_secret_key");

			Log.d(TAG,"mol_wallet_app_code=" + mol_e2p_app_code);
			
			MOLPayment molPayment = new MOLPayment(getContext(),mol_e2p_secret_key,mol_e2p_app_code);

			Bundle bundle = new Bundle();
			bundle.putString("referenceId", DataCache.getInstance().importParams.order);
			// The amount is sent in hundredths, for example productPrice "4.99" gives 499.
			// longValue drops anything past two decimals, so "1.005" gives 100.
			bundle.putLong( "amount", new BigDecimal(DataCache.getInstance().importParams.productPrice).multiply(new BigDecimal(100)).longValue());
			bundle.putString("currencyCode", DataCache.getInstance().importParams.productCurrency);
			bundle.putString("customerId", AccountManager.getCurrentAccount().getAid() );

			molPayment.carrierBilling(getContext(), bundle, new PaymentListener() {

				@Override
				public void onBack(int requestCode, Bundle result) {
					// Success is reported only when the result equals "A10000"; any other result
					// produces no toast and no callback.
					if( result.get("result").equals("A10000")) {
						Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
						DataCache.getInstance().importParams.billingCallback.onCallback(1,"action.payment",new String[]{DataCache.getInstance().importParams.order});
					}
				}
			});
						
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same steps as paymentMolEasy2Pay, but with the wallet credentials and walletPay instead of
	 * carrier billing.
	 */
	private void paymentMolWallet() {
		
		try {
			
			MOLPayment.setTestMode(DataCache.getInstance().isSandbox);
			
			String mol_wallet_app_code = ResUtil.getString("mol_wallet_app_code");
			String mol_wallet_secret_key = ResUtil.getString("mol_wallet_secret_key");

			Log.d(TAG,"mol_wallet_app_code=" + mol_wallet_app_code);
			
			MOLPayment molPayment = new MOLPayment(getContext(),mol_wallet_secret_key,mol_wallet_app_code);

			Bundle bundle = new Bundle();
			bundle.putString("referenceId", DataCache.getInstance().importParams.order);
			// Hundredths again, for example "10" gives 1000.
			bundle.putLong( "amount", new BigDecimal(DataCache.getInstance().importParams.productPrice).multiply(new BigDecimal(100)).longValue());
			bundle.putString("currencyCode", DataCache.getInstance().importParams.productCurrency);
			bundle.putString("customerId", AccountManager.getCurrentAccount().getAid() );

			molPayment.walletPay(getContext(), bundle, new PaymentListener() {

				@Override
				public void onBack(int requestCode, Bundle result) {
					if( result.get("result").equals("A10000") == true ) {
						Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
						DataCache.getInstance().importParams.billingCallback.onCallback(1,"action.payment",new String[]{DataCache.getInstance().importParams.order});	
					}
				}
			});
						
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the order-creation session for a platform id. Ids 200 and 202 share MolOrderSession,
	 * and ids 204 and 206 both use MyCardOrderSession, with 206 passing 1 to its constructor. Any
	 * id without a branch leaves session null, so no request is sent and no callback ever fires.
	 */
	public void createOrderAbroad( int platform ) {
		
		HttpApp httpApp = new HttpApp(getContext());
		
		BillingAbroadHttpSession session = null;
		
		if( platform == 100 ) {
			session = new GooglePlayOrderSession();
		} else if( platform == 101 ) {
			session = new AmazonOrderSession();
		} else if( platform == 102 ) {
			session = new YandexOrderSession();
		} else if( platform == 103 ) {
			session = new NaverOrderSession();
		} else if( platform == 104 ) {
			session = new OneStoreOrderSession();
		} else if( platform == 200 ) {
			session = new MolOrderSession();
		} else if( platform == 201 ) {
			session = new MolOrderPinSession();
		} else if( platform == 202 ) {
			session = new MolOrderSession();
		} else if( platform == 203 ) {
			session = new GoodGameOrderSession();
		} else if( platform == 204 ) {
			session = new MyCardOrderSession();
		} else if( platform == 205 ) {
			session = new NewE2pOrderSession();
		} else if( platform == 206 ) {
			session = new MyCardOrderSession(1);
		} else if( platform == 300 ) {
			session = new SnailCoinOrderSession();
		}
		
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			public void onHttpResult(HttpResult result) {
				
				if (result.isSuccess() == true) {
					
					String json = (String) result.getHttpSession().getResponseData();
					
					CreateOrderResponseAbroad oRes = new CreateOrderResponseAbroad(json);
					// Only code 1 forwards the server's order number; any other code shows the
					// server's message, and an unsuccessful HTTP result is left to HttpApp.
					if( oRes.getCode() == 1 ) {
						
						String order_no = oRes.getOrderNo();
						DataCache.getInstance().importParams.billingCallback.onCallback(1,"action.create.order",new String[]{order_no});
						
					} else {
						Toast.makeText(getContext(),oRes.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		if( session != null ) {
			httpApp.request(session);
		}
		
	}

	/**
	 * Destroys the shared view and nulls it, so the next showFloatView builds a fresh one.
	 */
	public void destoryFloatView() {
		if( floatView != null ) {
			floatView.destory();
			floatView = null;
		}
	}
	
	/**
	 * Hides the view but keeps the instance, so showFloatView can make it visible again without
	 * rebuilding it.
	 */
	public void dismissFloatView() {
		if( floatView != null ) {
			floatView.setVisibility( View.GONE);
		}
	}
	
	/**
	 * Reads the platform from DataCache.paymentParams, not from the argument given to
	 * createOrderAbroad. Store and card platforms hand off to a BillingActivity page, ids 200, 202
	 * and 203 run an SDK flow here, and ids without an action do nothing.
	 */
	public void paymentAbroad() {
        
		int platform = DataCache.getInstance().paymentParams.platformId;
		
        if( platform == 100 ) {
        	BillingActivity.startPage(GooglePlayPage.class);
        } else if( platform == 101 ) {
        	BillingActivity.startPage(AmazonIapPage.class);
    	} else if( platform == 102 ) {
    		BillingActivity.startPage(YandexWebViewPage.class);
    	} else if( platform == 103 ) {
    		BillingActivity.startPage(NaverStorePage.class);
    	} else if( platform == 104 ) {
    		BillingActivity.startPage(OneStorePage.class);
    	} else if( platform == 200 ) {
    		paymentMolWallet();
    	} else if( platform == 201 ) {

    	} else if( platform == 202 ) {
    		paymentMolEasy2Pay();
    	} else if( platform == 203 ) {
			paymentGoodGame();
		} else if( platform == 204 ) {
			BillingActivity.startPage(MyCardPage.class);
		} else if( platform == 205 ) {
			BillingActivity.startPage(Easy2PayPage.class);
		} else if( platform == 206 ) {
			BillingActivity.startPage(MyCardPage.class);
		} else if( platform == 300 ) {
			BillingActivity.startPage(PaymentOrderPage.class);
		}
	}
	
	/**
	 * Reports the current account to the server at most once per account id. This applies only to
	 * accounts of type facebook, google, amazon or vk; any other type, or no account at all,
	 * returns at once.
	 */
	public void sendAd() {
		
		Account oAccount = AccountManager.getCurrentAccount();
		if( oAccount == null ) {
			return;
		}
		
		if( !(oAccount.getType().equals("type.facebook") || oAccount.getType().equals("type.google") || oAccount.getType().equals("type.amazon") || oAccount.getType().equals("type.vk")) ) {
			return;
		}
		
		boolean isNeedSend = true;
		JSONArray ar = new JSONArray();
		// If the stored value fails to parse, the exception is swallowed and ar stays empty. The
		// account is then sent, and on success the stored list is rewritten to hold only this id.
		try {
			ar = new JSONArray(this.configuration.getSendAd());
			for( int i=0; i<ar.length(); i++ ) {
				if( oAccount.getAid().equals((String) ar.get(i)) ) {
					isNeedSend = false;
					break;
				}
			}
		} catch( Exception e ) {
			
		}

		if( isNeedSend ) {
			
			final JSONArray json = ar;
			final Account currentAccount = oAccount;
			// The request is built only after GoogleAdId reports completion. It runs with no
			// dialog and no error toast, so failures stay silent.
			new GoogleAdId(getContext(), new GoogleAdId.OnCompleteListener() {
				@Override
				public void onComplete() {
					HttpApp httpApp = new HttpApp(getContext());
					httpApp.setDialogUseful(false);
					httpApp.setShowErrorToast(false);
					httpApp.setOnHttpResultListener(new OnHttpResultListener() {

						public void onHttpResult(HttpResult result) {
							
							if (result.isSuccess() == true) {
								
								String response = (String) result.getHttpSession().getResponseData();
								
								BaseJsonResponse res = new BaseJsonResponse(response);
								if( res.getCode() == 1 ) {
									// 성공
									json.put(currentAccount.getAid());
									// The id is appended only on code 1, so a failed attempt is
									// retried on the next sendAd call.
									configuration.setSendAd(json.toString());
								}
							}
						}
					});
					RegisterFromSessionAbroad session = new RegisterFromSessionAbroad();
					httpApp.request(session);
				}
			});
		}
	}

	public void showFloatView() {

		// When the hide flag is set, an existing view is only hidden, never created.
		if( this.configuration.getFloatHide() ) {
			if( floatView != null ) {
				floatView.setVisibility( View.GONE);
			}
		} else {
			if( floatView == null ) {
				// Built lazily on the engine's current activity with a fresh FloatData, then
				// reused on later calls.
				floatView = new FloatView(MyEngine.getEngine().getActivity());
				floatView.setFloatData( new FloatData() );
			}
			floatView.setVisibility( View.VISIBLE);
		}
	}
}
