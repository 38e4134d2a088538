/*
 * Shows a dialog for the account stored in DataCache.blackDialogAccount and, unless the page is
 * paused first, closes the activity after three seconds and reports a login to the host. A
 * random-type account gets update texts and a button leading to BindAccountPage. Any other type
 * shows its user name, or the account name when there is none, and its button opens
 * LoginAdapterPage in the login-change state. The timer is armed in onResume and cleared in
 * onPause, and the runnable builds the login parameters from the stored account's fields and type.
 */
package com.cyrorel.page;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.login.LoginAdapterPage;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.util.ResUtil;

public class BlackDialogPage extends AbstractDialogPage implements View.OnClickListener
{
	private TextView					text1;
	private TextView					text2;
	private ImageView					buttonImage;
	private TextView					buttonText;
	private View						button;
	
	private BlackDialogAccount			tempAccount;
	
	@Override
    public int createLayoutId()
    {
	    return ResUtil.getLayoutId("cyrorel_black_dialog_activity");
    }
	
	@Override
	public ViewGroup.LayoutParams getLayoutParams()
	{
		// In portrait the height is 60% of the screen height and the width is 9/16 of that; in
		// landscape the width is 60% of the screen width and the height is 9/16 of that. On a
		// 1080x1920 portrait screen this gives h = 1152 and w = 648, and on 1920x1080 landscape w
		// = 1152 and h = 648. Any other orientation keeps WRAP_CONTENT for both.
		int orientation=getContext().getResources().getConfiguration().orientation;
		int width=getContext().getResources().getDisplayMetrics().widthPixels;
		int height=getContext().getResources().getDisplayMetrics().heightPixels;
		int w=ViewGroup.LayoutParams.WRAP_CONTENT,h=ViewGroup.LayoutParams.WRAP_CONTENT;
		if(orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			w=(int) (height*0.6*9/16);
			h=(int) (height*0.6);
		}
		else if(orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			w=(int) (width*0.6);
			h=(int) (width*0.6*9/16);
		}
		return new ViewGroup.LayoutParams(w, h);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);

	    text1=(TextView)findViewById(ResUtil.getViewId("cyrorel_black_dialog_text1"));
	    text2=(TextView)findViewById(ResUtil.getViewId("cyrorel_black_dialog_text2"));
	    buttonImage=(ImageView)findViewById(ResUtil.getViewId("cyrorel_black_dialog_button_image"));
	    buttonText=(TextView)findViewById(ResUtil.getViewId("cyrorel_black_dialog_button_text"));
	    button=findViewById(ResUtil.getViewId("cyrorel_black_dialog_button"));
	    button.setOnClickListener(this);
	    
	    // Both this branch and onClick read this account's type, so the texts shown and the
	    // button's target always agree.
	    tempAccount=DataCache.getInstance().blackDialogAccount;
	    if(tempAccount.account.getType().equals("type.random"))
	    {
	    	text1.setText(ResUtil.getString("cyrorel_black_dialog_update_text1"));
	    	text2.setText(ResUtil.getString("cyrorel_black_dialog_update_text2"));
	    	buttonImage.setImageResource(ResUtil.getDrawableId("cyrorel_black_dialog_update"));
	    	buttonText.setText(ResUtil.getString("cyrorel_black_dialog_button_update"));
	    }
	    else
	    {
	    	if(tempAccount.userName!=null)
	    	{
	    		text1.setText(tempAccount.userName);
	    	}
	    	else
			{
				text1.setText(tempAccount.account.getAccount());
			}
	    }
    }
	
	@Override
	public void onClick(View v)
	{
		// The clicked view is not checked because only button has this listener.
		if(tempAccount.account.getType().equals("type.random"))
		{
			getPageManager().forward(BindAccountPage.class, false);
		}
		else
		{
			Bundle bundle=new Bundle();
			bundle.putInt(LoginAdapterPage.STATE, LoginAdapterPage.STATE_LOGIN_CHANGE);
			getPageManager().forward(LoginAdapterPage.class, bundle, false);
		}
	}
	
	private Handler handler;
	
	@Override
	public void onResume()
	{
		super.onResume();
		// A new main-looper Handler is made on each resume and the full 3000 ms delay restarts;
		// onPause removes the pending runnable, so pausing within three seconds stops the activity
		// from closing then.
		handler=new Handler(Looper.getMainLooper());
		handler.postDelayed(waitingRunnable, 3000);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		handler.removeCallbacks(waitingRunnable);
	}
	
	/**
	 * Created with the page but run only after onCreate, so tempAccount is already set when it
	 * reads it.
	 */
	protected Runnable waitingRunnable=new Runnable()
	{
		@Override
		public void run()
		{
			getActivity().finish();
			
			// A missing userId or token means a credentials login: the array is type, account,
			// password (or its MD5 for PWD_MD5) and isRegister. For other callback types
			// loginParams stays null and is passed as is.
			if(tempAccount.userId==null||tempAccount.token==null)
			{
				String[] loginParams=null;
				if(DataCache.getInstance().billingLoginCallbackType==BillingLoginCallbackType.NORMAL)
				{
					loginParams=new String[]{tempAccount.account.getType(), tempAccount.account.getAccount(), tempAccount.account.getPwd(), tempAccount.isRegister};
				}
				else if(DataCache.getInstance().billingLoginCallbackType==BillingLoginCallbackType.PWD_MD5)
				{
					loginParams=new String[]{tempAccount.account.getType(), tempAccount.account.getAccount(), BillingEncode.MD5(tempAccount.account.getPwd()), tempAccount.isRegister};
				}
				DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.login", loginParams);
			}
			else
			{
				// With a user id and token the array is type, userName, userId and token; the
				// Facebook type adds tokenBusiness and the VK type adds secret as a fifth element.
				String type=tempAccount.account.getType();
				if(type.equals("type.facebook"))
				{
					String[] loginParams=new String[]{type, tempAccount.userName, tempAccount.userId, tempAccount.token, tempAccount.tokenBusiness};
					DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.login", loginParams);
				}
				else if(type.equals("type.vk"))
				{
					String[] loginParams=new String[]{type, tempAccount.userName, tempAccount.userId, tempAccount.token, tempAccount.secret};
					DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.login", loginParams);
				}
				else
				{
					String[] loginParams=new String[]{type, tempAccount.userName, tempAccount.userId, tempAccount.token};
					DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.login", loginParams);
				}
			}
		}
	};
}
