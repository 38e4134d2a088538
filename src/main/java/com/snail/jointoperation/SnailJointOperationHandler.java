/*
 * Receives game requests as Handler messages, where what selects an action and the Bundle carries
 * its arguments, and forwards each one to BillingService account and payment calls, the Facebook
 * share and invite helpers, Play Games achievements, AppsFlyer events or plain Android intents.
 * Results come back later through BillingCallback actions and Facebook callbacks, which report to
 * native code through the static methods of SnailJonitOperationJni. REQ_INIT has to run before
 * login and ordering: it fills the product map that orders and purchase events read, and it
 * registers the actions of the shared login callback. The activity, orientation and debug flag are
 * static, while the account, server and share fields belong to the instance. Analytics events that
 * should fire once are guarded by flags kept in the "AFCollect" preferences file.
 */
package com.snail.jointoperation;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.snail.google.gameservice.PlayGame;
import com.cyrorel.BillingCallback;
import com.cyrorel.BillingCallbackResult;
import com.cyrorel.BillingService;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.DataCache;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import snail.fb.share.SnailFBShare;

public class SnailJointOperationHandler extends Handler
{
/**游戏ID**/
	
	private static final String sm_strGameID = "38";
	
	/**渠道ID**/
	private static final String sm_strPartnerID = "007";
	
	

    static final String TAG = "appstore";
    /**
     * Static, so every handler instance and every anonymous callback uses the activity passed to
     * the most recent constructor call; it is the context for all BillingService, preference and
     * intent calls below.
     */
    static Activity mActivity;
    
    //客户端所处的屏幕方向
    static int mOrientation = 0;
    /**
     * A value of 1 from REQ_APPSETTING turns on the sandbox flag in DataCache; any other value
     * leaves that flag as it was.
     */
    static int mDebugMode = 0;
    static boolean smIsCreatedFloatView = false;
    /**
     * Written by REQ_CREATEORDERNO and by REQ_SUBMITLOGINROLEINFO, each time from the Bundle key
     * strServrID.
     */
    private String mServerId = "";
    private String mAccountId = "";
    /**
     * Account name from the last successful login result (args[1]); REQ_SUBMITLOGINROLEINFO puts
     * it into the first af_login event, so it stays empty if no login result reached this instance
     * first.
     */
    private String mAccount = "";
    
    
    
    /**
     * Passed to SnailFBShare both for the share set up in REQ_INIT and for each friend invite.
     */
    static CallbackManager mCallbackManager;
    
    /**
     * The looper decides which thread runs handleMessage; the dialog and startActivity calls below
     * assume a thread where the activity's UI may be touched.
     */
    public SnailJointOperationHandler(Activity activity,Looper looper,CallbackManager callbackManager) 
    {
        super(looper);
        mActivity = activity;
        mCallbackManager = callbackManager;
    }
    
    
    /**
     * Dispatches on msg.what. Each case reads only its own Bundle keys, and a missing int key
     * reads as 0, so a message without nLogRes counts as success in REQ_GAMELOGINRES and one
     * without nReStart shows the language dialog.
     */
    @Override  
    public void handleMessage(Message msg)
    {
    	super.handleMessage(msg);
    	
    	// getData creates an empty Bundle when none was set, so the reads below never see a null
    	// Bundle; a missing string key still gives null.
    	Bundle bundle = msg.getData();
    	Log.d(TAG, "bundle:" + bundle);
 	
    	
    	switch (msg.what)
    	{
    		//平台初始化参数
    		case SnailJointOperationSDK.REQ_APPSETTING:
    		{
    			mOrientation = bundle.getInt("orientation");
        		mDebugMode = bundle.getInt("debugMode");
        		
        		if(mDebugMode == 1)
        		{
        			// This only ever sets the flag; a later message with debugMode 0 does not
        			// clear it.
        			DataCache.getInstance().isSandbox = true;
        		}
        		
        		 break;
    		}
    		//初始化
    		case SnailJointOperationSDK.REQ_INIT:
            {
            	
            	// Fills googleId before any order or payment can look products up; sending
            	// REQ_INIT again just overwrites the same keys.
            	initPayInfo();
            	
            	BillingService.setGameId(sm_strGameID);
            	
            	// Both actions share one result object, but mLoginResult ignores everything except
            	// "action.login", so email binding during login reports nothing here.
            	mLoginCallback.addAction("action.login",mLoginResult);
            	mLoginCallback.addAction("action.bind.email",mLoginResult);
            	
            	//直接回报初始化成功
            	SnailJonitOperationJni.OnInit(SnailJonitOperationJni.SNAIL_PLATFORM_INIT_SUCCESS);
            	
            	//setLocale
            	switch (SnailJointOperationSDK.getLanguageIndex())
            	{
            		//简体
            		case SnailJointOperationSDK.LANGUAGE_SIMPLIFIED:
            		{
            			BillingService.setLocale(Locale.SIMPLIFIED_CHINESE);
            			break;
            		}
            		//繁体
            		case SnailJointOperationSDK.LANGUAGE_TRADITIONAL:
            		{
            			BillingService.setLocale(Locale.TRADITIONAL_CHINESE);
            			break;
            		}
            		//英语
            		default:
            		{
            			// Any index other than simplified or traditional, English included, gets
            			// the English locale.
            			BillingService.setLocale(Locale.ENGLISH);
            			break;
            		}
            	}
            	
            	//setVersion
            	BillingService.setVersion(BillingVersion.BUTTERFLY_GOOGLE);
            	
            	// The share callback is registered once here, so every later REQ_SHAREFACEBOOK
            	// result comes back through it as 1 for success, 2 for cancel or 0 for failure.
            	SnailFBShare.initFB(mActivity, mCallbackManager,new FacebookCallback<Sharer.Result>() 
        		{
                    
            		@Override
                    public void onSuccess(Sharer.Result result)
                    {
                        Log.d(TAG, "SnailFBShare onSuccess");
                        SnailJonitOperationJni.OnShareFacebook(SnailJonitOperationJni.SNAIL_SHARE_SUCCESS);
                    }

                    @Override
                    public void onCancel() 
                    {
                        Log.d(TAG, "SnailFBShare onCancel");
                        SnailJonitOperationJni.OnShareFacebook(SnailJonitOperationJni.SNAIL_SHARE_CANCLE);
                        
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        Log.d(TAG, "SnailFBShare onError");
                        SnailJonitOperationJni.OnShareFacebook(SnailJonitOperationJni.SNAIL_SHARE_FAIL);
                    }
            	});
            	              
                break;
            }
    		
    		//销毁用户中心悬浮窗
    		case SnailJointOperationSDK.REQ_LOGOUT:
            {
                // Only the floating view is removed; no account or server field in this class is
                // cleared.
                BillingService.userCenterFloatViewDestory(mActivity);
                break;
            }
    		//支付
    		case SnailJointOperationSDK.REQ_PAYPRODUCT:
            {
	            	 // The serial is expected to be the order number that REQ_CREATEORDERNO returned through
	            	 // OnCreateOrderNoRes.
	            	 String serial = bundle.getString("serial");
	            	 
	            	 // Final so the payment callback can read these values when the result arrives
	            	 // later.
	            	 final String productId = bundle.getString("productId");
	            	 final String price = bundle.getString("price");
	            	 
	            	 // A new callback for each payment, so each result sees its own productId and
	            	 // price.
	            	 BillingCallback callback = new BillingCallback();
	                 callback.addAction("action.payment", new BillingCallbackResult() {
	                	
	                	@Override
	                	public void onResult(int resultCode, String actionName, String[] args) {
	                		
	                		// Only a successful payment (resultCode 1) sends af_purchase; failure
	                		// and cancel send nothing, and OnPay is not called from here.
	                		if(resultCode == 1 && "action.payment".equals(actionName)){
	                    		Log.w(SnailJointOperationHandler.TAG,"payClllback");
	                    		
	                    		Map<String, Object> eventValue = new HashMap<String, Object>();
	                    		// The store id is looked up from the game's product id:
	                    		// enTCPanda.102 gives "snail|n300d.entcpanda", and an id missing
	                    		// from googleId gives "snail|null".
	                    		eventValue.put("af_param_1", "snail|" + googleId.get(productId));
	                    		// The price string is sent exactly as received in the
	                    		// REQ_PAYPRODUCT Bundle.
	                    		eventValue.put("af_revenue", price);
	                    		AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_purchase", eventValue);
	                		}
	                    	
	                	}
	                });
		        	BillingService.paymentAbroad(mActivity, serial, callback);
                break;
            }
    		//用户中心
    		case SnailJointOperationSDK.REQ_ENTERUSERCENTER:
            {
            	BillingCallback callback = new BillingCallback();
                callback.addAction("action.bind.email", new BillingCallbackResult() {
                    
                    @Override
                    public void onResult(int resultCode, String actionName, String[] args) {
                        
                        if(resultCode == 1 && "action.bind.email".equals(actionName)){
                            SnailJonitOperationJni.onBindEmail();
                        }
                        
                    }
                });
                
                BillingService.userCenterButton(mActivity, null, callback);
                break;
            }
            
    		//创建订单
    		case SnailJointOperationSDK.REQ_CREATEORDERNO:
            {
            	String strGameID = bundle.getString("strGameID");
            	// REQ_SUBMITLOGINROLEINFO reads the server id from this same key.
            	String strServerID = bundle.getString("strServrID");
            	String strAccountID = bundle.getString("strAccountID");
            	String productId = bundle.getString("strProductId");
            	String price = bundle.getString("strPrice");
            	
            	mServerId = strServerID;
            	mAccountId = strAccountID;
            	
            	Log.w(TAG,"strGameID="+strGameID+" strServrID="+ strServerID + " strPartnerID="+sm_strPartnerID+" strAccountID="+strAccountID+" strProductId="+productId+" strPrice="+price);
            	//在这里获取订单号并且回调给游戏
                BillingCallback callback = new BillingCallback();
                callback.addAction("action.create.order",new BillingCallbackResult(){
                	@Override
                    public void onResult(int resultCode, String actionName, String[] args)
                    {
                        // args[0] carries the order number; for any other result code the game
                        // gets no OnCreateOrderNoRes call and no error.
                        if (resultCode == 1 && "action.create.order".equals(actionName))
                        {
                        	Log.w(TAG,"createOrderNoRes and res="+args[0]);
                        	SnailJonitOperationJni.OnCreateOrderNoRes(args[0]);
                        	
                        }
                    }
                });
                //获取googleid
            	final String storeProductId = googleId.get(productId);
            	mServerId = strServerID;
            	mAccountId = strAccountID;
            	
            	// The game's product id goes through googleId first, so enTCPanda.101 becomes
            	// n60d.entcpanda. The price from the Bundle appears only in the log above and is
            	// not sent.
            	BillingService.createOrderAbroad(mActivity, "100", storeProductId, null, null, null, null, null, callback);
            	
            	
                break;
            }
    		//REQ_ROLELEVELUP
    		case SnailJointOperationSDK.REQ_ROLELEVELUP:
            {
    			Log.d(TAG,"REQ_ROLELEVELUP");
                int lv = bundle.getInt("nRoleLevel");
                
                SharedPreferences sp = mActivity.getSharedPreferences("AFCollect", Activity.MODE_PRIVATE);
            	// Reaching level 7 or higher counts as finishing the tutorial, and the stored flag
            	// limits the event to once per install. For example, levels 6, 7 and 8 in turn
            	// send one event, at 7.
            	if(!sp.getBoolean("TutorialCompletion", false) && lv >=7)
            	{
            		AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_tutorial_completion", null);
            		SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("TutorialCompletion", true);
                    // commit writes synchronously, so the flag is stored before the next message
                    // can test it.
                    editor.commit();
            	}
                break;
            }
    		//REQ_OPENURL
    		case SnailJointOperationSDK.REQ_OPENURL:
            {
    			Log.d(TAG,"REQ_OPENURL");
    			String strURL = bundle.getString("strUrl");
	           	 
	           	Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
	           	openUrlIntent.setData(Uri.parse(strURL));
	           	// Hands the URL to whichever app handles ACTION_VIEW for it.
	           	mActivity.startActivity(openUrlIntent);
				break;
            }
            
    		//REQ_SUBMITLOGINROLEINFO
    		case SnailJointOperationSDK.REQ_SUBMITLOGINROLEINFO:
            {
    			// BillingService.loginSuccess is also called from REQ_GAMELOGINRES when nLogRes is
    			// 0.
    			BillingService.loginSuccess(mActivity);
            	Log.d(TAG,"REQ_SUBMITLOGINROLEINFO");
            	String strServerID  = bundle.getString("strServrID");
            	String roleName = bundle.getString("strRoleName");
            	String strAccountID = bundle.getString("strAccountID");
            	
            	mServerId = strServerID;
            	BillingService.setServerId(strServerID);
            	BillingService.setAccountId(mActivity, strAccountID);
            	
            	SharedPreferences sp = mActivity.getSharedPreferences("AFCollect", Activity.MODE_PRIVATE);
            	// af_login fires only the first time on an install; later role submissions just
            	// update the server and account ids.
            	if(!sp.getBoolean("isLogin", false))
            	{
            		Log.d(TAG,"REQ_SUBMITLOGINROLEINFO isLogin");
            		
            		Map<String, Object> eventValue = new HashMap<String, Object>();
            		// For example, account "abc" and role "Hero" give "snail|abc|Hero".
            		eventValue.put("af_param_1", "snail|" + mAccount + "|" + roleName);
            		AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_login", eventValue);
            		
            		SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isLogin", true);
                    editor.commit();
            	}

            	BillingCallback callback = new BillingCallback();
                callback.addAction("action.bind.email", new BillingCallbackResult() {
                    
                    @Override
                    public void onResult(int resultCode, String actionName, String[] args) {
                        
                        if(resultCode == 1 && "action.bind.email".equals(actionName)){
                            SnailJonitOperationJni.onBindEmail();
                        }
                        
                    }
                });
                
                // Shows the floating user-centre view; REQ_LOGOUT removes it.
                BillingService.userCenterFloatViewShow(mActivity, null, callback);
				break;
            }
    		
    		//登录
    		case SnailJointOperationSDK.REQ_LOGINOFFICIAL:
    		{
    			// The result arrives later through mLoginCallback, and only the actions REQ_INIT
    			// added to it will report anything.
    			BillingService.login(mActivity, null, mLoginCallback);
    			break;
    		}
    		
    		//REQ_GAMELOGINRES
    		case SnailJointOperationSDK.REQ_GAMELOGINRES:
            {
    			int nResult = bundle.getInt("nLogRes");
    			
    			// 0 reports success and 1 reports failure to BillingService; any other value does
    			// nothing.
    			if(nResult == 0)
    			{
    				BillingService.loginSuccess(mActivity);

    				Log.d(TAG,"REQ_GAMELOGINRES SUCCESS");
    			}
    			else if(nResult == 1)
    			{
    				Log.d(TAG,"REQ_GAMELOGINRES FAIL");
    				BillingService.loginFail(mActivity);
    			}
    			
                break;
            }
    		
    		//切换账号
    		case SnailJointOperationSDK.REQ_SWITCHACCOUNT:
    		{
    			// Reuses mLoginCallback, so a switched account is reported to the game like a
    			// first login and can trigger af_complete_registration if that event was never
    			// sent.
    			BillingService.loginChange(mActivity, null, mLoginCallback);
    			break;
    		}

    		//REQ_SHAREFACEBOOK
    		case SnailJointOperationSDK.REQ_SHAREFACEBOOK:
            {
    			Log.d(TAG,"REQ_SHAREFACEBOOK");
    			// Every share field is stored, but only title, littletitle and url2 go into the
    			// share; the result arrives through the callback registered in REQ_INIT.
    			title = bundle.getString("strTitle");
                littletitle = bundle.getString("strLitleTitle");
                description = bundle.getString("strDescription");
                url1 = bundle.getString("strUrl1");
                url2 = bundle.getString("strUrl2");
                extn = bundle.getString("strExtn");
                
                SnailFBShare.shareText(title, littletitle, url2, "http://www.game.example/");
                			
            	break;
            }
    		
    		//REQ_SHOWWEBVIEW
    		case SnailJointOperationSDK.REQ_SHOWWEBVIEW:
            {
    			Log.d(TAG,"REQ_SHOWWEBVIEW");
                String url = bundle.getString("strURL");
            	// A missing or empty URL is ignored without telling the game.
            	if(url != null && !"".equals(url)){
	            	Intent intent = new Intent(mActivity,NoticeWebViewActivity.class);
	            	intent.putExtra("url", url);
	            	mActivity.startActivity(intent);
            	}
                break;
            }
    		//选择语言 / 重启应用
    		case SnailJointOperationSDK.REQ_SETLANGUAGE:
    		{
    			int reStart = bundle.getInt("nReStart");
    			String title = "";
    			
    			// With nReStart set to 1 the app schedules its own relaunch and ends, and the
    			// language dialog is not shown.
    			if (reStart == 1)
    			{
    				Intent intent = new Intent();  
                    intent.setClassName(mActivity.getPackageName(), "com.ralrenor.enTCPanda.LaunchingActivity");
                    PendingIntent restartIntent = PendingIntent.getActivity(
                    		mActivity.getApplicationContext(), -1, intent,
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    AlarmManager mgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
                    // An RTC alarm 100 ms ahead, held by the system AlarmManager, so it still
                    // fires after the process below is killed and starts the launcher activity
                    // again.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                            restartIntent); // 0.1秒钟后重启应用
                    
                    mActivity.finish();
                    
                    android.os.Process.killProcess(android.os.Process.myPid());
                    // return leaves handleMessage at once, because nothing after killProcess
                    // should run.
                    return;
    			}
    			
    			// The dialog title is chosen in the language currently selected.
    			switch (SnailJointOperationSDK.getLanguageIndex())
            	{
            		//简体
            		case SnailJointOperationSDK.LANGUAGE_SIMPLIFIED:
            		{
            			title = "请选择语言";
            			break;
            		}
            		//繁体
            		case SnailJointOperationSDK.LANGUAGE_TRADITIONAL:
            		{
            			title = "請選擇語言";
            			break;
            		}
            		//英语
            		case SnailJointOperationSDK.LANGUAGE_ENGLISH:
            		{
            			title = "Please Choose Language";
            			break;
            		}
            		default:
            		{
            			title = "Please Choose Language";
            			break;
            		}
				}
    			
    			AlertDialog.Builder builder = new AlertDialog.Builder(
    					SnailJointOperationHandler.mActivity);
    			builder.setTitle(title);
    			builder.setCancelable(false);
    			// The position of the chosen row is stored directly as languageIndex, so these
    			// three entries must stay in the order of the SDK's language index values. The
    			// current index starts out checked.
    			builder.setSingleChoiceItems(new String[] { "简体", "繁體", "English" },
    					SnailJointOperationSDK.languageIndex, new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    							// The index changes as soon as a row is tapped, before OK is
    							// pressed. The dialog cannot be cancelled and has no other button,
    							// so OK is the only way out.
    							SnailJointOperationSDK.languageIndex = which;
    						}
    					});
    			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    		    		
    		    		SharedPreferences sharedPreferences = 
    		    				SnailJointOperationHandler.mActivity.getSharedPreferences("language", Context.MODE_PRIVATE);
    		    		//使用存储器的编辑的接口
    		    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		    		//在编辑中存储数据
    		    		editor.putBoolean("isFirstRun", false);
    		    		// isFirstRun set to false records that a language has now been chosen.
    		    		// apply updates the in-memory preferences at once and writes to disk in
    		    		// the background.
    		    		editor.putInt("languageIndex", SnailJointOperationSDK.languageIndex);
    		    		//将存储中的内容进行保存更新
    		    		editor.apply();
    		    		
    					// Native code is told only after the choice has been stored.
    					SnailJonitOperationJni.onSystemSetLanguage();
    		    		
    				}
    			});
    			builder.show();
    			
    			break;
    		}
    		//REQ_UNLOCKACHIEVMENT
    		case SnailJointOperationSDK.REQ_UNLOCKACHIEVMENT:
    		{
    			Log.d(TAG, "REQ_UNLOCKACHIEVMENT");
    			
    			String strAchievmentID = bundle.getString("achievmentID");
    			PlayGame.Achievements.unlock(strAchievmentID);
    			
    			break;
    		}
    		//REQ_SHOWACHIEVMENTVIEW
    		case SnailJointOperationSDK.REQ_SHOWACHIEVMENT:
    		{
    			Log.d(TAG, "REQ_SHOWWEBREQ_SHOWACHIEVMENTVIEW");
    			PlayGame.Achievements.showAllAchievements(mActivity);
    			
    			break;
    		}
    		//REQ_REQUESTFBFRIENDSINVITE
    		case SnailJointOperationSDK.REQ_REQUESTFBFRIENDSINVITE:
    		{
    			Log.d(TAG, "REQ_REQUESTFBFRIENDSINVITE");
    			
    			String appLinkUrl = bundle.getString("appLinkUrl");
    			String previewImageUrl = bundle.getString("previewImageUrl");
    			
    			// Cancel and error both report -1 and success reports 1; unlike share results, no
    			// separate cancel code is sent.
    			SnailFBShare.facebookInvlte(mActivity, appLinkUrl,previewImageUrl, mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                    
					@Override
					public void onCancel() 
					{
						Log.d(TAG, "facebookInvlte onCancel");
						
						SnailJonitOperationJni.onRequsetFBFriendInvite(-1);
					}

					@Override
					public void onError(FacebookException error) 
					{
						Log.d(TAG, "facebookInvlte onError");
						
						SnailJonitOperationJni.onRequsetFBFriendInvite(-1);
					}

					@Override
					public void onSuccess(AppInviteDialog.Result result) 
					{
						Log.d(TAG, "facebookInvlte onSuccess");

						SnailJonitOperationJni.onRequsetFBFriendInvite(1);
					}
							
    			});
    			
    			break;
    		}
    		
    		
    		default:
    		{
    			// Any code not handled above goes to the SDK's shared handler.
    			SnailJointOperationSDK.defaultHandleMessage(msg);
    			
    			break;
    		}
    	}
    }

    
    /**
     * Filled by REQ_SHAREFACEBOOK and kept until the next share request.
     */
    String title = "";
    String littletitle = "";
    String description = "";
    String url1 = "";
    String url2 = "";
    String extn = "";
    
	
	/**
	 * Maps the game's product ids to store product ids. initPayInfo fills it, and
	 * REQ_CREATEORDERNO and the af_purchase event read it.
	 */
	Map<String,String> googleId = new HashMap<String, String>();
	void initPayInfo()
	{
		googleId.put("enTCPanda.101", "n60d.entcpanda");
		googleId.put("enTCPanda.102", "n300d.entcpanda");
		googleId.put("enTCPanda.103", "n900d.entcpanda");
		googleId.put("enTCPanda.104", "n1800d.entcpanda");
		googleId.put("enTCPanda.105", "n3280d.entcpanda");
		googleId.put("enTCPanda.106", "n6480d.entcpanda");
		
		googleId.put("enTCPanda.110", "nmc.entcpanda");
		googleId.put("enTCPanda.111", "nqc.entcpanda");
		googleId.put("enTCPanda.112", "nyc.entcpanda");
		googleId.put("enTCPanda.113", "nsdc.entcpanda");

		googleId.put("enTCPanda.121", "n150p.entcpanda");
		googleId.put("enTCPanda.122", "n300p.entcpanda");
		googleId.put("enTCPanda.123", "n450p.entcpanda");
		googleId.put("enTCPanda.124", "n590p.entcpanda");
		googleId.put("enTCPanda.125", "n890p.entcpanda");
		googleId.put("enTCPanda.126", "n1490p.entcpanda");
		googleId.put("enTCPanda.127", "n2990p.entcpanda");
		// This entry maps the id to itself, so the store id matches the game id.
		googleId.put("sp.entc.panda", "sp.entc.panda");


	}
	
	/**
	 * A single callback shared by REQ_LOGINOFFICIAL and REQ_SWITCHACCOUNT; it has no actions until
	 * REQ_INIT adds them.
	 */
	private BillingCallback mLoginCallback = new BillingCallback();
	private BillingCallbackResult mLoginResult =  new BillingCallbackResult() 
	{
	    
	    @Override
	    public void onResult(int resultCode, String actionName, String[] args) 
	    {
	        // The same result object is registered for email binding too, so this check drops
	        // those results.
	        if(!"action.login".equals(actionName))
	        {
	            return;
	        }
	        
	        // Login results other than success are ignored, so the game gets no cancel or failure
	        // status from here.
	        if(resultCode == 1)
	        {
	        	// Reading args[0] to args[3] requires the result to carry at least four entries.
	        	Log.d(TAG,"REQ_LOGIN BillingCallback:args[0]," + args[0]);
	        	Log.d(TAG,"REQ_LOGIN BillingCallback:args[1]," + args[1]);
	        	Log.d(TAG,"REQ_LOGIN BillingCallback:args[2]," + args[2]);
	        	Log.d(TAG,"REQ_LOGIN BillingCallback:args[3]," + args[3]);
	        	
				// Nulls become empty strings so the JNI calls and concatenations below never pass
				// null; for example, missing extra data gives an empty strGmid.
				args[0] = args[0]==null?"":args[0];
				args[1] = args[1]==null?"":args[1];
				args[2] = args[2]==null?"":args[2];
				args[3] = args[3]==null?"":args[3];//附加数据
	            //登录方式
				String loginType = args[0];
				//账号
	            mAccount = args[1];
	            //用户ID
	            String accountId = args[2];
	            
	            // Stays empty for any other login type. Such a login reaches neither OnLogin nor
	            // OnLoginEx but can still send af_complete_registration with an empty method.
	            String registrationMethod = "";
	            if ("type.common".equals(loginType) || "type.random".equals(loginType))
	            {
	            	// The common and random login types report the account name and user id
	            	// through the three-argument OnLogin.
	            	SnailJonitOperationJni.OnLogin(SnailJonitOperationJni.SNAIL_LOGIN_STATUS_SUCCESS,args[1],args[2]);
	            	registrationMethod = "snail|" + args[1];
	            }
	            else if ("type.facebook".equals(loginType))
	            {
	            	// A Facebook login without a user id gets a fixed prefix followed by the 32
	            	// hex digits of a new random UUID, so each such login produces a different id.
	            	if(TextUtils.isEmpty(args[2]))
	            	{
	            		//无用户ID，改为FUCKFBNONEUID{UUID}
	            		accountId = "FUCKFBNONEUID" + UUID.randomUUID().toString().replaceAll("-","");
	            	}
	            	
	            	String strUid = accountId;
	            	String strGmid = args[3];
	            	// For example, gmid "g1" and user id "u9" give "#facebook_gmidg1,u9".
	            	String strExtra = "#facebook_gmid"+strGmid+","+accountId;
	            	SnailJonitOperationJni.OnLoginEx(SnailJonitOperationJni.SNAIL_LOGIN_STATUS_SUCCESS,strUid, strGmid, strExtra,"FaceBook");
	            	registrationMethod = "snail|FaceBook";
	            }
	            else if ("type.google".equals(loginType))
	            {
	            	String strUid = accountId;
	            	String strGmid = args[3];
	            	String strExtra = "#google_gmid"+strGmid+","+accountId;
	            	SnailJonitOperationJni.OnLoginEx(SnailJonitOperationJni.SNAIL_LOGIN_STATUS_SUCCESS,strUid, strGmid, strExtra,"google");
	            	registrationMethod = "snail|Google";
	            }
	            
	            SharedPreferences sp = mActivity.getSharedPreferences("AFCollect", Activity.MODE_PRIVATE);
	            // af_complete_registration fires only on the first successful login on an install,
	            // whatever the login type.
	            boolean isRegistration = sp.getBoolean("isRegistration", false);
            	if(!isRegistration)
	            {
            		Map<String,Object> eventValue = new HashMap<String,Object>();
	            	eventValue.put("af_registration_method", registrationMethod);
            		AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(),"af_complete_registration",eventValue);
            		
        			SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isRegistration", true);
                    editor.commit();
	            }
	        }
	    }
	};
	
	
}
