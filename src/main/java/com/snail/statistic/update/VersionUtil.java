/*
 * Checks a URL for a newer app version and leads the user through updating. doCheck fetches JSON,
 * and parseResult compares its appversion with the installed versionName through isBigVersion and
 * shows a dialog. The dialog's button either opens apppath as a link or runs downloadNewVersion,
 * which moves on to installNewVersion on success or retryDownload on failure. Results go to the
 * listener by its type: a CheckUpdateListener gets onCheckFinished() with no text, an
 * ActiveCheckUpdateListener gets a message for check errors or an up-to-date version, and a null
 * or other listener gets nothing. Dialog text comes from a JSON raw resource cached in the shared
 * updateStrings buffer, with English fallbacks.
 */
package com.snail.statistic.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.snail.util.HttpUtil;
import com.snail.util.SnailUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionUtil {

	public static final int INSTALL_APK = 9970;

	public final static String BASE_URL = "http://203.0.113.10:8080/StatisticTool/";
	
	/**
	 * Raw resource id of the JSON string table; it is read only while updateStrings is empty, and
	 * it stays 0 until setUpdate_Raw is called.
	 */
	public static int update_Raw;
	/**
	 * Shared cache of the raw JSON text used by every geRawResourceString call; getRawString fills
	 * it by appending lines.
	 */
	public static StringBuffer updateStrings =new StringBuffer();
	
	/**
	 * An ActiveCheckUpdateListener receives text for errors and for an up-to-date version, which
	 * the caller can then show.
	 */
	public static void activeCheckUpdate(final Activity activity, String url, final ActiveCheckUpdateListener listener) {
		doCheck(activity, url, listener);
	}

	/**
	 * With no listener, a newer version still brings up the update dialog, but no completion is
	 * reported.
	 */
	public static void checkUpdate(final Activity activity, String url) {
		doCheck(activity, url, null);
	}

	public static void checkUpdate(final Activity activity, String url, final UpdateListener listener) {
		doCheck(activity, url, listener);
	}

	private static void doCheck(final Activity activity, String url, final UpdateListener listener) {
		// An empty or null URL ends the check at once, without a request.
		if (!TextUtils.isEmpty(url)) {
			HttpUtil.get(url, new HttpUtil.HttpCallbackListener() {

				@Override
				public void onSuccess(String result) {
					Log.d("TAG", "result is "+result);
					parseResult(activity, result, listener);
				}

				@Override
				public void onFailure(String body, Throwable error) {
					error.printStackTrace();
					// instanceof is false for null, so a null listener is skipped here without a
					// separate check.
					if (listener instanceof CheckUpdateListener) {
						((CheckUpdateListener) listener).onCheckFinished();
					}
					else if(listener instanceof ActiveCheckUpdateListener){
						String network_error= geRawResourceString(activity, "snail_sdk_network_error");
						if(network_error==null) network_error="network error";
						((ActiveCheckUpdateListener) listener).onCheckFinished(network_error);
					}
				}
			});
		} else {
			if (listener != null) {
				if (listener instanceof CheckUpdateListener) {
					((CheckUpdateListener) listener).onCheckFinished();
				}
				else if(listener instanceof ActiveCheckUpdateListener){
					String address_null=geRawResourceString(activity, "snail_sdk_address_null");
					if(address_null==null) address_null="address is null";
					((ActiveCheckUpdateListener) listener).onCheckFinished(address_null);
				}
			}
		}
	}

	/**
	 * Shows a horizontal progress dialog driven by the download task. A forced update makes the
	 * dialog non-cancelable, so only completion or failure closes it; otherwise back dismisses it,
	 * which interrupts the task and reports the check as finished to a CheckUpdateListener.
	 */
	public static void downloadNewVersion(final Activity activity, final String appPath, final String version, final boolean forceUpdate, final UpdateListener listener) {
		// 显示下载对话框
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		String downloading= geRawResourceString(activity, "snail_sdk_downloading");
		if(downloading==null) downloading="Downloading...";
		pd.setTitle(downloading);
		String progress_now= geRawResourceString(activity, "snail_sdk_progressnow");//the current download progress
		if(progress_now==null) progress_now="The current download progress";
		pd.setMessage(progress_now);
		pd.setCanceledOnTouchOutside(false);
		if(forceUpdate) pd.setCancelable(false);
		else pd.setCancelable(true);
		final HttpUtil.DownloadTask task = HttpUtil.download(activity, appPath, "Download", version, new HttpUtil.HttpDownloadListener() {

			public void onProgress(int progress) {
				pd.setProgress(progress);
			}

			public void onFailure(String body, Throwable error) {
				// The dismiss listener is removed first, so closing the dialog here neither
				// interrupts the task nor reports the check as finished; the retry dialog takes
				// over.
				pd.setOnDismissListener(null);
				pd.dismiss();
				error.printStackTrace();
				retryDownload(activity, appPath, version, forceUpdate, listener);
			}

			public void onCompleted(String destPath) {
				pd.setOnDismissListener(null);
				pd.dismiss();
				installNewVersion(activity, destPath, forceUpdate);
			}

		});
		// Set only after download() returns, because it needs the task reference.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				task.interrupt();
				if (listener instanceof CheckUpdateListener) {
					((CheckUpdateListener) listener).onCheckFinished();
				}
			}
		});
		pd.show();
	}

	/**
	 * Opens any path, whatever its scheme, as an ACTION_VIEW URI.
	 */
	public static void forwardToGooglePlay(final Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(path);
		intent.setData(uri);
		activity.startActivity(intent);
	}
	
	
	/**
	 * Loads the string table on first use, then parses the whole JSON text again on each call and
	 * returns the value under name as text. A missing key or text that is not valid JSON throws
	 * JSONException, which yields null, so each caller supplies an English fallback.
	 */
	public static String geRawResourceString(Context context,String name){
		if(updateStrings==null||updateStrings.length()<1){
			getRawString(context, update_Raw);
		}
		String body=null;
		try {
			JSONObject jsonObj = new JSONObject(updateStrings.toString());
			body= jsonObj.get(name).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return body;
	}
	
	/**
	 * Looks up an app string resource by name via SnailUtil.getResId; any failure, such as an
	 * unknown name, is printed and yields null.
	 */
	public static String getProgString(Context context,String name){
		String body=null;
		try {
            int resId=SnailUtil.getResId(name, "string");
            body = context.getResources().getString(resId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return body;
	}
	
	
	
	/**
	 * Reads the raw resource line by line into updateStrings, joining the lines with no separator.
	 * Errors are printed and keep whatever was read so far; both readers are closed in finally.
	 */
	public static void getRawString(Context context, int resId) {  
	    InputStreamReader isr = null;  
	    BufferedReader br = null;  
	    try {  
	        isr = new InputStreamReader(context.getResources().openRawResource(resId));  
	        br = new BufferedReader(isr);  
	        String rl = null;  
	        while ((rl = br.readLine()) != null) {  
	            updateStrings.append(EncodingUtils.getString(rl.getBytes(),"UTF-8"));  
	        }  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    } finally {  
	        try {  
	            if(br!=null){  
	                br.close();  
	            }  
	            if(isr!=null){  
	                isr.close();  
	            }  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	    }  
	}  
	
	/**
	 * A non-cancelable prompt whose only button opens the downloaded file with the APK MIME type
	 * for the system installer, then finishes the activity.
	 */
	private static void installNewVersion(final Activity activity, final String destFile, final boolean forceUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String carryout= geRawResourceString(activity, "snail_sdk_carryout");
		if(carryout==null) carryout="Complete";
		builder.setTitle(carryout);

		String downloadcarryout= geRawResourceString(activity, "snail_sdk_downloadcarryout");
		if(downloadcarryout==null) downloadcarryout="The download is complete, click installation。";
		builder.setMessage(downloadcarryout);

		builder.setCancelable(false);

		String install= geRawResourceString(activity, "snail_sdk_install");
		if(install==null) install="Installation";
		builder.setPositiveButton(
				install,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.fromFile(new File(destFile));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						activity.startActivity(intent);
						activity.finish();
					}
				});
		builder.show();
	}

	/**
	 * True only when newVersion is strictly greater, with dot-separated parts compared as integers
	 * from the left. For "1.2" against "1.10", part 0 is equal and 2 < 10, so the result is true.
	 */
	public static boolean isBigVersion(String oldVersion, String newVersion) {
		boolean isBig = false;
		try {
			String[] old = oldVersion.split("\\.");
			String[] newv = newVersion.split("\\.");
			// A part that one version lacks counts as 0, so 1.0 and 1.0.1 compare part by part.
			for (int i = 0; i < Math.max(old.length, newv.length); i++) {
				int o = i < old.length ? Integer.valueOf(old[i]) : 0;
				int n = i < newv.length ? Integer.valueOf(newv[i]) : 0;
				if (o < n) {
					isBig = true;
					break;
				}
				else if (o > n) {
					break;
				}
			}
		}
		catch (Exception e) {
		}
		// A null version, or a part that is not an integer, throws; the exception is swallowed, so
		// the result is false and no update is offered.
		return isBig;
	}

	/**
	 * Must be called before the first string lookup, because once updateStrings holds text a new
	 * id is not read.
	 */
	public static void setUpdate_Raw(int update_Raw) {
		VersionUtil.update_Raw = update_Raw;
	}

	/**
	 * isforce, apppath, appversion and appvinfo are required, and a missing one throws
	 * JSONException into the catch below. updatetype is optional and defaults to 1, which takes
	 * the download path.
	 */
	private static void parseResult(final Activity activity, String result, final UpdateListener listener) {
		try {
			String currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			// An empty installed versionName cannot be compared, so the check ends with the
			// not-checkable message.
			if (!TextUtils.isEmpty(currentVersion)) {
				JSONObject json = new JSONObject(result);
				final boolean isforce = json.getBoolean("isforce");
				final String appPath = json.getString("apppath");
				final String appVersion = json.getString("appversion");
				final String appVInfo = json.getString("appvinfo");
				final int updateType = json.has("updatetype") ? json.getInt("updatetype") : 1;

				// Check version
				if (isBigVersion(currentVersion, appVersion)) {
					String tip1= geRawResourceString(activity, "snail_sdk_updatemessage");
					if(tip1==null) tip1="Update alert";
					String find_new= geRawResourceString(activity, "snail_sdk_findnew");
					StringBuilder tip = new StringBuilder();
					// Example: with no table entries, appVersion "2.0" and isforce true, the text
					// is "find new version 2.0 ,please update。", then a newline and appvinfo.
					if (isforce) {
						String place_update= geRawResourceString(activity, "snail_sdk_placeupdate");
						if(place_update==null) place_update=" ,please update。";
						tip.append(find_new==null ? "find new version " : find_new).append(appVersion).append(place_update);
					}
					else {
						String is_update= geRawResourceString(activity, "snail_sdk_isupdate");
						if(is_update==null) is_update=",Whether to update？";
						tip.append(find_new==null ? "Find new version" : find_new).append(appVersion).append(is_update);
					}
					tip.append("\n").append(appVInfo);

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(tip1);
					builder.setMessage(tip.toString());
					builder.setCancelable(false);
					String updating= geRawResourceString(activity, "snail_sdk_updating");
					if(updating==null) updating="Update";
					builder.setPositiveButton(updating, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// updatetype 0 opens apppath as a link, and a forced update also
							// finishes the activity so the old version cannot go on running; any
							// other value downloads apppath.
							if (updateType == 0) {
								forwardToGooglePlay(activity, appPath);
								if (isforce) {
									activity.finish();
								}
							}
							else {
								downloadNewVersion(activity, appPath, appVersion, isforce, listener);
								dialog.dismiss();
							}
						}
					});
					// Only optional updates get an Ignore button; a forced dialog is
					// non-cancelable, so Update is its only answer.
					if (!isforce) {
						String not_install= geRawResourceString(activity, "snail_sdk_lgnore");
						if(not_install==null) not_install="Ignore";
						builder.setNegativeButton(not_install, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (listener instanceof CheckUpdateListener) {
									((CheckUpdateListener) listener).onCheckFinished();
								}
							}
						});
					}

					builder.show();
				}
				else {
					// Not newer: this covers the same version and a version part that fails to
					// parse.
					if (listener instanceof CheckUpdateListener) {
						((CheckUpdateListener) listener).onCheckFinished();
					}
					else if(listener instanceof ActiveCheckUpdateListener){
						String is_new_now= geRawResourceString(activity, "snail_sdk_isnewnow");
						if(is_new_now==null) is_new_now="This is the latest version";
						((ActiveCheckUpdateListener) listener).onCheckFinished(is_new_now);
					}
				}
			}
			else {
				if (listener instanceof CheckUpdateListener) {
					((CheckUpdateListener) listener).onCheckFinished();
				}
				else if(listener instanceof ActiveCheckUpdateListener){
					String not_check_version= geRawResourceString(activity, "snail_sdk_notcheckversion");
					if(not_check_version==null) not_check_version="Unable to check the version number";
					((ActiveCheckUpdateListener) listener).onCheckFinished(not_check_version);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			if (listener instanceof CheckUpdateListener) {
				((CheckUpdateListener) listener).onCheckFinished();
			}
			else if(listener instanceof ActiveCheckUpdateListener){
				String unknown_error= geRawResourceString(activity, "snail_sdk_unknownerror");
				if(unknown_error==null) unknown_error="An unknown exception";
				((ActiveCheckUpdateListener) listener).onCheckFinished(unknown_error);
			}
		}
	}

	/**
	 * Offers to restart the same download; forced updates get no Ignore button, so the user can
	 * only retry.
	 */
	private static void retryDownload(final Activity activity, final String appPath, final String version, final boolean forceUpdate, final UpdateListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String warning= geRawResourceString(activity, "snail_sdk_warning");
		if(warning==null) warning="Warning";
		builder.setTitle(warning);
		String download_error_again= geRawResourceString(activity, "snail_sdk_downloaderroragain");
		if(download_error_again==null) download_error_again="Download the abnormal, please try to download！";
		builder.setMessage(download_error_again);

		builder.setCancelable(false);

		String again= geRawResourceString(activity, "snail_sdk_again");
		if(again==null) again="Try again";
		builder.setPositiveButton(
				again,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadNewVersion(activity, appPath, version, forceUpdate, listener);
						dialog.dismiss();
					}
				});
		if (!forceUpdate) {
			String not_install= geRawResourceString(activity, "snail_sdk_lgnore");
			if(not_install==null) not_install="Ignore";
			builder.setNegativeButton(
					not_install,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (listener instanceof CheckUpdateListener) {
								((CheckUpdateListener) listener).onCheckFinished();
							}
						}
					});
		}
		builder.show();
	}
}
