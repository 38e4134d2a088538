/*
 * Splash screen that scales the launch view in over 600 ms and waits one more second. On first run
 * it then shows a language picker whose choice is saved to the "language" preferences; otherwise
 * it goes straight on. Both paths end in didLaunchingGame, which starts AmberActivity and finishes
 * the splash. Any result returned to onActivityResult also leads to didLaunchingGame.
 */
package com.ralrenor.enTCPanda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.appsflyer.AppsFlyerLib;

import unnamed.banner_2;

public class LaunchingActivity  extends Activity{
	
	private Handler mHandler = new Handler();
	private ScaleAnimation mScaleAnimation;
	private Activity mActivity = null;
	/**
	 * Static, so the selection lives in the process rather than the activity. Index 0 preselects
	 * the first option.
	 */
	private static int languageIndex = 0;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored, so any returning activity continues into the game.
		didLaunchingGame();
	}
	
	private void playLanuchingVedio() {
		// Builds an android.resource URI for the raw launch video, which MediaPlayerActivity plays
		// as a launch video with a skip button.
		String uri = "android.resource://" + getPackageName() + "/" + R.raw.launching;
		Intent videoIntent = new Intent(this, MediaPlayerActivity.class);
		videoIntent.putExtra("isLaunchVedio", true);
		videoIntent.putExtra("url", uri);
		startActivityForResult(videoIntent,0);
	}
	
	public void didLaunchingGame() {
		Log.d("appstore", " ============ over vido activity");
		Intent intentMainGame = new Intent(this,AmberActivity.class);
		startActivity(intentMainGame);
		// Finishing the splash keeps back in the game from returning to it.
		this.finish();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		banner_2.showBanner(this);
		
	    super.onCreate(savedInstanceState);
	    AppsFlyerLib.getInstance().setCurrencyCode("USD");
	    AppsFlyerLib.getInstance().sendDeepLinkData(this);
	    mActivity = this;
	    setContentView(R.layout.lanuchingactivity);
	    // Scales from 0 to full size on both axes about the view's centre.
	    mScaleAnimation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
	    mScaleAnimation.setDuration(600);
	    mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						// Left by back during the splash: neither the dialog nor the game follows.
						if (mActivity.isFinishing()) {
							return;
						}
						// "isFirstRun" defaults to true, so a fresh install always shows the dialog.
						SharedPreferences s = mActivity.getSharedPreferences("language",Context.MODE_PRIVATE); 
						boolean isFirstRun = s.getBoolean("isFirstRun", true);
						if (isFirstRun == true) {					
							// Only the country picks the title language: CN and TW get Chinese
							// titles, all others English.
							String languageCountry = getResources().getConfiguration().locale.getCountry();
							String dialogtitle = "Please Choose Language";
							if (languageCountry.equals("CN")){
								dialogtitle = "请选择语言";
							}
							else if (languageCountry.equals("TW")){
								dialogtitle = "請選擇語言";
							}
							AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
							build.setTitle(dialogtitle);
							// Not cancelable, so only OK closes the dialog and continues.
							build.setCancelable(false);
							build.setSingleChoiceItems(
								new String[]{"简体","繁體","English"},
								languageIndex,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// A tap only updates the field; the value is written when
										// OK is pressed.
										languageIndex = which;
									}
								});
							build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences settings = mActivity.getSharedPreferences("language", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putBoolean("isFirstRun", false);
									editor.putInt("languageIndex", languageIndex);
									// commit writes synchronously, so the flag is saved before the
									// game starts.
									editor.commit();
									didLaunchingGame();
								}
							});
							build.show();
						}
						else {
							didLaunchingGame();
						}
					}
				}, 1000);
			}
		});
	    
        View launchingView = findViewById(R.id.lanuchingview);
        launchingView.startAnimation(mScaleAnimation);
    }

}
