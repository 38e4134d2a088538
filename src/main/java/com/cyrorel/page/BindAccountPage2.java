/*
 * Lets a user attach a username and password to the current account. onCreate wires up the title
 * buttons, the two inputs and a protocol line whose clickable spans open WebViewPage with a title
 * and URL, and the billing version in DataCache decides whether a second protocol link is added.
 * The submit button validates the inputs and sends a BindAccountSessionAbroad request through
 * BillingSessionHttpApp, keeping the session in a field so that onHttpResult can recognise the
 * reply. On success the current account is rewritten with the new credentials, the activity
 * closes, and the host's billing callback receives both the new and the old credentials.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.BindAccountSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.TextViewSpan;

public class BindAccountPage2 extends BindAccountPage implements View.OnClickListener
{
	private View						buttonBack;
	private View						buttonClose;
	private EditText					inputAccount;
	private EditText					inputPwd;
	private TextView					buttonProtocol;
	private View						button;
	
	/**
	 * Captured on each submit tap and read again in onHttpResult, so the reported values are those
	 * sent, unless a later tap overwrote them first.
	 */
	private String						accountString;
	private String						pwdString;
	/**
	 * Assigned only when BillingSessionHttpApp asks the listener for its session; onHttpResult
	 * ignores replies whose session is not equal to it.
	 */
	private HttpSession					bindAccountSession;
	
	@Override
    public int createLayoutId()
    {
	    return ResUtil.getLayoutId("cyrorel_bind_account2_activity");
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    
		buttonBack=findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose=findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
	    inputAccount=(EditText)findViewById(ResUtil.getViewId("cyrorel_bind_account_input_account"));
	    inputPwd=(EditText)findViewById(ResUtil.getViewId("cyrorel_bind_account_input_pwd"));
	    buttonProtocol=(TextView)findViewById(ResUtil.getViewId("cyrorel_bind_button_protocol"));
	    button=findViewById(ResUtil.getViewId("cyrorel_bind_account_button"));
	    
	    // Clears the layout's text so the appends below build the line from empty: plain text,
	    // then the link span, then for some versions a second text and link pair.
	    buttonProtocol.setText("");
	    buttonProtocol.append(ResUtil.getString("cyrorel_register_protocol_text1"));
	    
		TextViewSpan span=new TextViewSpan(ResUtil.getString("cyrorel_register_protocol_text2"));
		span.setColor(0xFF048FFB);
		span.setOnClick(new TextViewSpan.OnClick()
		{
			@Override
			public void onTextViewSpanClick()
			{
				Bundle bundle=new Bundle();
				bundle.putString("title", ResUtil.getString("cyrorel_register_protocol_text2"));
				bundle.putString("url", ResUtil.getString("cyrorel_config_register_protocol"));
				getPageManager().forward(WebViewPage.class, bundle);
			}
		});
	    buttonProtocol.append(span.getSpan());
	    
	    // SNAIL adds nothing here; the three BUTTERFLY versions append a second link that opens
	    // the second protocol URL; any other version leaves the switch with only the first link.
	    switch(DataCache.getInstance().billingVersion)
	    {
	    	case SNAIL:
	    		
	    		
	    	break;
	    	
	    	case BUTTERFLY_GOOGLE:
	    	case BUTTERFLY_GOOGLE_JAPAN:
	    	case BUTTERFLY_MORE_PAYMENT:
	    		
	    		buttonProtocol.append(ResUtil.getString("cyrorel_register_protocol_text3"));
	    		TextViewSpan span2=new TextViewSpan(ResUtil.getString("cyrorel_register_protocol_text4"));
	    		span2.setColor(0xFF048FFB);
	    		span2.setOnClick(new TextViewSpan.OnClick()
	    		{
					@Override
					public void onTextViewSpanClick()
					{
						Bundle bundle=new Bundle();
						bundle.putString("title", ResUtil.getString("cyrorel_register_protocol_text4"));
						bundle.putString("url", ResUtil.getString("cyrorel_config_register_protocol2"));
						getPageManager().forward(WebViewPage.class, bundle);
					}
	    		});
	    		buttonProtocol.append(span2.getSpan());
	    		
	    	break;
	    }
	    
	    // Without a LinkMovementMethod the TextView does not route taps to clickable spans, so
	    // neither link would respond.
	    buttonProtocol.setMovementMethod(LinkMovementMethod.getInstance());
	    button.setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v)
	{
		if(v.equals(buttonBack))
		{
			getPageManager().backward();
		}
		else if(v.equals(buttonClose))
		{
			getActivity().finish();
		}
		else if(v.equals(button))
		{
			// Checks run in order and stop at the first failure: empty account, empty password,
			// account rules by billing version, then password rules.
			accountString=inputAccount.getText().toString();
			if(TextUtils.isEmpty(accountString))
			{
				MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_bind_account_input_account"));
				return;
			}
			
			pwdString=inputPwd.getText().toString();
			
			if(TextUtils.isEmpty(pwdString))
			{
				MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_bind_account_input_pwd"));
				return;
			}
			
			// For these four versions the account goes through AccountCheck.isValidAccount and the
			// tap simply ends when it returns false; every other version requires an email
			// address.
			switch(DataCache.getInstance().billingVersion)
			{
				case BUTTERFLY_GOOGLE:
				case BUTTERFLY_GOOGLE_JAPAN:
				case BUTTERFLY_MORE_PAYMENT:
				case SNAIL:
					
					if(!AccountCheck.isValidAccount(getContext(), accountString))
						return;
					
				break;
				
				default:
					
					if(!BillingStringUtil.isValidEmail(accountString))
					{
						MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_account_invalid_email"));
						return;
					}
				    
				    if(accountString.length()<6 || accountString.length()>50)
				    {
				    	MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_account_invalid_length"));
						return;
				    }
				    
				    break;
			}
			
			// The single password is passed as both the password and its confirmation, since this
			// page has only one password field.
			if(!AccountCheck.isValidPwd(getContext(), accountString, pwdString, pwdString))
			{
				return;
			}
			
			// The session is built inside the listener and the field is assigned there, so the
			// field holds the session of the most recently built request.
			BillingSessionHttpApp request=new BillingSessionHttpApp(getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener()
			{
				@Override
				public HttpSession getRequestHttpSesssion()
				{
					bindAccountSession=new BindAccountSessionAbroad(accountString, pwdString);
					return bindAccountSession;
				}
			});
			request.setOnHttpResultListener(this);
			request.request();
		}
	}
	
	@Override
	public void onHttpResult(HttpResult result)
	{
		// Failed results and replies for other sessions are dropped without feedback; only
		// response code 1 counts as success, and any other code shows the server message in a
		// toast.
		if(result.isSuccess())
		{
			HttpSession session=result.getHttpSession();
			String string=(String) session.getResponseData();
			
			if(session.equals(bindAccountSession))
			{
				BaseJsonResponse response=new BaseJsonResponse(string);
				if(response.getCode()==1)
				{
					Account account=AccountManager.getCurrentAccount();
					// The old credentials must be read before the setters run, otherwise the
					// callback would report the new values as the old ones.
					String oldAccount=account.getAccount();
					String oldPwd=account.getPwd();
					
					account.setAccount(accountString);
					account.setPwd(pwdString);
					// The Account object from AccountManager is changed in place and then stored
					// as the bound account.
					AccountManager.setBindAccount(account);
					
					// The activity finishes before the callback fires. billingLoginCallbackType
					// decides the payload: NORMAL sends plain passwords, PWD_MD5 sends MD5 hashes
					// of both passwords, and any other type sends no callback.
					getActivity().finish();
					if(DataCache.getInstance().billingLoginCallbackType==BillingLoginCallbackType.NORMAL)
					{
						DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, "action.bind.account", new String[]{accountString, pwdString, oldAccount, oldPwd});
					}
					else if(DataCache.getInstance().billingLoginCallbackType==BillingLoginCallbackType.PWD_MD5)
					{
						DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, "action.bind.account", new String[]{accountString, BillingEncode.MD5(pwdString), oldAccount, BillingEncode.MD5(oldPwd)});
					}
				}
				else
				{
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
