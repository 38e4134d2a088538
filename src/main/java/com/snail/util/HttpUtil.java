/*
 * Wraps HTTP work for the app. GET and form POST requests each run on a new thread and report back
 * through a main-thread handler. A resumable file download runs as an AsyncTask that reports
 * progress. A log file is zipped and uploaded as multipart form data. Requests without a body go
 * to sendGetRequest and those with one go to sendPostRequest, which either writes the body raw
 * over HttpURLConnection or re-encodes it as form pairs through the Apache client; the two
 * network-state reporters build an ampersand-joined key=value string for that same POST path.
 */
package com.snail.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.snail.statistic.update.FileNotValidException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	public static final String TAG = "HttpUtil";

	/**
	 * Bound to the main looper, so every callback doHttpAction posts through it runs on the UI
	 * thread, whatever thread made the request.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	public interface HttpCallbackListener {
		void onSuccess(String result);
		void onFailure(String msg, Throwable ex);
	}

	/**
	 * Used by sendFileToServer, whose failures carry a message but no exception.
	 */
	public interface HttpUpLoadListener {
		void onSuccess(String result);
		void onFailure(String msg);
	}

	public interface HttpDownloadListener {
		void onProgress(int progress);
		void onCompleted(String filepath);
		void onFailure(String msg, Throwable ex);
	}

	/**
	 * Executed with three strings in order (url, directory name, quality suffix), as passed by
	 * download. Network and file IO happen in doInBackground, while progress and the result reach
	 * the listener on the UI thread through onProgressUpdate and onPostExecute.
	 */
	public static class DownloadTask extends AsyncTask<String, Integer, String> {

		HttpDownloadListener listener;
		/**
		 * Volatile because interrupt() is called from another thread while doInBackground polls it
		 * once per chunk read.
		 */
		volatile boolean interrupt = false;
		/**
		 * Set by doInBackground and read by onPostExecute. When it stays null and no path is
		 * returned, as after interrupt(), the listener gets neither callback.
		 */
		Exception error;

		public DownloadTask(HttpDownloadListener listener) {
			this.listener = listener;
		}

		/**
		 * Opens its own connection with no Range header, so the size reported is the full
		 * resource, not the remaining part. Only the headers are needed, and the connection is
		 * closed at once.
		 */
		private int getContentLength(String httpurl) throws Exception {
			int size = 0;
			HttpURLConnection connection = (HttpURLConnection) new URL(httpurl).openConnection();
			connection.setConnectTimeout(15000);
			size = connection.getContentLength();
			connection.disconnect();
			return size;
		}

		@Override
		protected String doInBackground(String... params) {
			RandomAccessFile raf = null;
			InputStream is = null;
			HttpURLConnection connection = null;
			String filepath = null;
			File file = null;
			try {
				String httpurl = params[0];
				// params[2] becomes the quality suffix of the file name, so the same url with
				// different qualities lands in different files.
				String fullpath = getFullPath(params[1], httpurl, params[2]);
				file = new File(fullpath);
				long totalLength = 0;
				// An existing file is treated as a partial download, and its length becomes the
				// resume offset.
				if (file.exists()) {
					totalLength = file.length();
				} else {
					file.createNewFile();
				}
				int contentLength = getContentLength(httpurl);
				connection = (HttpURLConnection) new URL(httpurl).openConnection();
				connection.setConnectTimeout(15000);
				LogUtil.d("TAG", "content length is " + contentLength);
				// A local file already as long as the full resource counts as finished, and its
				// path is returned without reading any body.
				if (totalLength == contentLength) {
					return file.getPath();
				}
				// resume a partial download from where the local file ends
				if ((totalLength > 0)) {
					connection.setRequestProperty("RANGE", "bytes=" + totalLength + "-");
				}
				is = connection.getInputStream();
				raf = new RandomAccessFile(file, "rw");
				// Writing starts at the resume offset so new bytes follow those already on disk.
				raf.seek(totalLength);
				byte[] buf = new byte[1024];
				int length = -1;
				int totalRead = 0;
				while((length = is.read(buf)) != -1) {
					// The check follows a read, so the chunk just read when interrupted is not
					// written and the file stays a prefix of the resource for a later resume.
					if(interrupt) {
						break;
					}
					totalRead += length;
					raf.write(buf, 0, length);
					// Progress is the bytes held locally over contentLength, the full size (it was
					// read without a range). With 400 bytes on disk, a content length of 1000 and
					// 100 bytes read, this gives 500 / 1000 * 100 = 50.
					int percent = (int) ((totalRead + totalLength) * 1.0 / (contentLength * 1.0) * 100);
					LogUtil.d("TAG", "download percent is " + percent);
					publishProgress(percent);
				}
				// An interrupted download returns null, so onPostExecute reports nothing unless an
				// error was recorded.
				if (!interrupt) {
					filepath = file.getPath();
				}
			} catch (FileNotValidException ex) {
				if (file != null) {
					file.delete();
				}
				ex.printStackTrace();
				error = ex;
			} catch (FileNotFoundException ex) {
				// A missing file or path deletes the local file, while the generic catch below
				// keeps it, so a later call can resume from its length.
				if (file != null) {
					file.delete();
				}
				ex.printStackTrace();
				error = ex;
			} catch (Exception ex) {
				ex.printStackTrace();
				error = ex;
			} finally {
				// Closing errors also land in error, but the listener only sees them when the
				// download did not already yield a path.
				try {
					if (raf != null) raf.close();
					if (is != null) is.close();
					if (connection != null) connection.disconnect();
				} catch (IOException ex) {
					ex.printStackTrace();
					error = ex;
				}
			}
			return filepath;
		}

		public void interrupt() {
			interrupt = true;
		}

		@Override
		protected void onPostExecute(String path) {
			if (path != null) {
				if (listener != null) {
					listener.onCompleted(path);
				}
			} else {
				if (listener != null && error != null) {
					listener.onFailure(error.getMessage(), error);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int progress = values[0];
			if (listener != null) {
				listener.onProgress(progress);
			}
		}

	}

	public static final String PIC_DIR = "pic";

	/**
	 * Runs on the caller's worker thread. A null body selects GET and any other selects POST, and
	 * the outcome is posted to the main-thread handler so listeners may touch the UI. Any
	 * exception from the request, runtime ones included, becomes onFailure with its message.
	 */
	private static void doHttpAction(final String httpurl, final String paramsData, final boolean isSendErrorLog, final HttpCallbackListener listener) {
		String result = null;
		try {
			if (paramsData == null) {
				result = sendGetRequest(httpurl);
			} else {
				result = sendPostRequest(httpurl, paramsData, isSendErrorLog);
			}
			final String response = result;
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onSuccess(response);
					}
				}
			});
		} catch (final Exception ex) {
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onFailure(ex.getMessage(), ex);
					}
				}
			});
		}
	}

	/**
	 * Returns null and shows a toast when no SD card is mounted, so callers must check the result
	 * before calling interrupt() on it. locateName is passed on as the quality suffix of the saved
	 * file name.
	 */
	public static DownloadTask download(Context context, String httpurl, String dirName, String locateName, HttpDownloadListener listener) {
		DownloadTask task = null;
		if (!SnailUtil.isMountedSDCard()) {
			Toast.makeText(context, "未发现SD卡", Toast.LENGTH_SHORT).show();
		} else {
			task = new DownloadTask(listener);
			task.execute(httpurl, dirName, locateName);
		}
		return task;
	}

	/**
	 * Starts a fresh thread per call, with no pooling or cancellation.
	 */
	public static void get(final String httpurl, final HttpCallbackListener listener) {
		new Thread(new Runnable() {
			public void run() {
				doHttpAction(httpurl, null, false, listener);
			}
		}).start();
	}

	/**
	 * Inserts "-quality" before the last dot. For example, ".../a/img.png" with "hd" gives
	 * "img-hd.png". If the url has no slash, or no dot after the last slash, it returns null.
	 */
	public static String getFileName(String httpurl, String quality) {
		if (!TextUtils.isEmpty(httpurl)) {
			int begin = httpurl.lastIndexOf("/");
			int end = httpurl.lastIndexOf(".");
			if (begin != -1 && end > begin) {
				String name = httpurl.substring(begin + 1, end);
				String ext = httpurl.substring(end);
				return name + "-" + quality + ext;
			}
		}
		return null;
	}

	public static String getFullPath(String dirName, String httpurl, String quality) {
		// Collapses a doubled slash, as when the directory path already ends with one: "/sd/pic/"
		// + "/" + "img-hd.png" gives "/sd/pic/img-hd.png".
		return (SnailUtil.getDirPath(dirName) + "/" + getFileName(httpurl, quality)).replace("//", "/");
	}

	public static void post(final String httpurl, final String paramsData, final HttpCallbackListener listener) {
		new Thread(new Runnable() {
			public void run() {
				doHttpAction(httpurl, paramsData, false, listener);
			}
		}).start();
	}

	/**
	 * Same as post, except the body goes through the raw HttpURLConnection branch of
	 * sendPostRequest with a 40 second read timeout instead of being split into form pairs.
	 */
	public static void postError(final String httpurl, final String paramsData, final HttpCallbackListener listener) {
		new Thread(new Runnable() {
			public void run() {
				doHttpAction(httpurl, paramsData, true, listener);
			}
		}).start();
	}

	// 服务器上传统计文件
	public static void sendFileToServer(String logFileName, String deviceInfo, int maxSize,
										String url, HttpUpLoadListener listener) {
		// Runs on the calling thread with blocking network IO, and the listener is called on that
		// same thread.
		File file = null, zipFile = null;
		// Keeps everything up to and including the last slash, so the zip sits next to the log
		// file. With no slash, -1 + 1 gives 0 and the prefix is empty.
		String rootPath = logFileName.substring(0, logFileName.lastIndexOf("/") + 1);
		// A random whole number from 1 to 10, added to the current millisecond time to name the
		// zip: a draw of 0.35 gives (int)(1 + 3.5) = 4.
		int time = (int)(1 + Math.random() * (10 - 1 + 1));
		String resZipName = String.valueOf(System.currentTimeMillis() + time);
		String zipFileName = resZipName + ".zip";
		try {
			file = new File(logFileName);
			if (!file.exists()) {
				listener.onFailure("file not found");
				return;
			}

			ZipUtil.zipFolder(logFileName, rootPath + zipFileName);
			zipFile = new File(rootPath + zipFileName);

			FileInputStream fis = new FileInputStream(zipFile);
			// available() on a freshly opened file stream is taken as the zip's size in bytes.
			int zipSize = fis.available();
			fis.close();
			// maxSize is given in KB
			if (zipSize > maxSize * 1024) {
				if (zipFile != null && zipFile.exists()) {
					zipFile.delete();
				}
				listener.onFailure("file is big");
				return;
			}
			// Any failure inside sendurl arrives wrapped in a RuntimeException and is reported by
			// the catch below with the zip name appended.
			byte[] result = sendurl(url, zipFile, deviceInfo);
			String response = new String(result);
			Log.d("TAG", "成功  Result == " + response + " - " + zipFileName);
			listener.onSuccess(response);
		} catch (Exception e) {
			listener.onFailure("error exception " + e.getMessage() + " - " + zipFileName);
		} finally {
			// Runs on every path, the early returns included, so the temporary zip is removed
			// whether the upload succeeded or not, while the log file itself is kept.
			if (zipFile != null && zipFile.exists()) {
				zipFile.delete();
			}
		}
	}

	/**
	 * Separates the parts of the multipart body written by sendurl. Each part starts with "--"
	 * plus this value, and the body ends with "--" plus this value plus "--".
	 */
	private static String boundary = "--------httppost123";

	/**
	 * Writes a two-part multipart body: an "id" field holding the URL-encoded device info and a
	 * "file" part holding the whole file. It then reads the full response into memory one byte at
	 * a time, and rethrows any exception as a RuntimeException.
	 */
	private static byte[] sendurl(String url, File file, String deviceInfo) {

		InputStream is = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		HttpURLConnection conn = null;
		try {

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);// 允许输出
			conn.setUseCaches(false);// 不允许使用缓存
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.connect();

			dos = new DataOutputStream(conn.getOutputStream());

			dos.writeBytes("--" + boundary + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"id\"\r\n");
			dos.writeBytes("\r\n");
			String aa = URLEncoder.encode(deviceInfo, "UTF-8");
			dos.writeBytes(aa + "\r\n");

			dos.writeBytes("--" + boundary + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=file; filename=\""
					+ URLEncoder.encode(file.getName(), "UTF-8") + "\"\r\n");
			dos.writeBytes("Content-Type: multipart/form-data\r\n");
			dos.writeBytes("\r\n");
			// The whole file is loaded into memory before writing; sendFileToServer has already
			// capped it at maxSize KB.
			dos.write( getBytes(file) );
			dos.writeBytes("\r\n");

			dos.writeBytes("--" + boundary + "--\r\n"); // 表示结束
			dos.writeBytes("\r\n");


			is = conn.getInputStream();
			baos = new ByteArrayOutputStream();
			int i = -1;
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			conn.disconnect();
			is.close();
			baos.close();
			dos.close();

			return baos.toByteArray();

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	/**
	 * Reads the file fully into a byte array in 1 KB chunks.
	 */
	private static byte[] getBytes(File file) throws Exception {
		FileInputStream inStream = new FileInputStream(file);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		outStream.close();
		return outStream.toByteArray();
	}

	private static boolean checkFileValid(File file) throws IOException {
		return false;
	}

	/**
	 * Response lines are joined without separators, so line breaks in the body do not appear in
	 * the result.
	 */
	private static String sendGetRequest(String httpurl) throws Exception {
		String result = null;
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(httpurl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(20000);
			connection.connect();
			InputStream in = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			int code = connection.getResponseCode();
			int len = connection.getContentLength();
			Log.d("SnailLog", "result code is " + code);
			Log.d("SnailLog", "result length is " + len);
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// The host is resolved again after the body is read, only so its address can be
			// logged.
			String address = InetAddress.getByName(url.getHost()).getHostAddress();
			Log.d("SnailLog", "result length is " + address);
			result = sb.toString();
		} finally {
			if (reader != null) {
				reader.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * With isSendErrorLog the body is written as given, so it must already be encoded. Otherwise
	 * it is parsed into name/value pairs and encoded by UrlEncodedFormEntity, so raw values may
	 * hold spaces or non-ASCII text but not "&" or "=".
	 */
	private static String sendPostRequest(String httpurl, String paramsData, boolean isSendErrorLog) throws Exception {
		String response = null;
		if (isSendErrorLog) {
			BufferedReader reader = null;
			HttpURLConnection con = null;
			try {
				URL url = new URL(httpurl);
				con = (HttpURLConnection) url.openConnection();
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				con.setRequestMethod("POST");
				con.setConnectTimeout(15000);
				con.setReadTimeout(40000);
				con.setDoInput(true);
				con.setDoOutput(true);
				if (paramsData != null) {
					OutputStream out = con.getOutputStream();
					OutputStreamWriter writer = new OutputStreamWriter(out, Charset.forName("UTF-8"));
					writer.write(paramsData);
					writer.flush();
				}
				InputStream in = con.getInputStream();
				reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				response = sb.toString();
			} finally {
				if (reader != null) {
					reader.close();
				}
				if (con != null) {
					con.disconnect();
				}
			}
		} else {
			HttpPost httpPost = null;
			HttpResponse httpResponse = null;
			HttpClient client = null;
			List<NameValuePair> pairList = new ArrayList<NameValuePair>();
			UrlEncodedFormEntity entity;

			// Pairs are split on "&" and then on "=": "a=1&b" gives a=1 and b with an empty value,
			// and so does "a=1&b=".
			if (paramsData.contains("&")) {
				String[] splitString = paramsData.split("&");
				if (splitString != null && splitString.length > 0) {
					for (int i = 0; i < splitString.length; i++) {
						String[] nameValuePairs = splitString[i].split("=");
						LogUtil.d("TAG", "name value paire is " + splitString[i]);
						String name, value;
						if (nameValuePairs.length == 1) {
							name = nameValuePairs[0];
							value = "";
						} else {
							name = nameValuePairs[0];
							value = nameValuePairs[1];
						}
						pairList.add(new BasicNameValuePair(name, value));
					}
				}
			} else {
				// The -1 limit keeps a trailing empty field, so "k=" yields name k with an empty
				// value rather than a one-element array.
				String[] nameValuePairs = paramsData.split("=", -1);
				pairList.add(new BasicNameValuePair(nameValuePairs[0], nameValuePairs[1]));
			}
			entity = new UrlEncodedFormEntity(pairList, HTTP.UTF_8);
			client = new DefaultHttpClient();
			httpPost = new HttpPost(httpurl);
			httpPost.setEntity(entity);
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);// 设置超时
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);// 设置超时
			httpResponse = client.execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.d("SnailLog", "result code is " + code);
			response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			// Shutting down the connection manager releases this client's connections; a new
			// client is built for each call.
			client.getConnectionManager().shutdown();
		}
		return response;
	}

	/**
	 * Unlike get and post, the listener is called directly on the worker thread rather than
	 * through the main-thread handler. The request goes straight to the form-pair branch of
	 * sendPostRequest, and values are joined unencoded, so any holding "&" or "=" would be split
	 * differently there.
	 */
	public static void upJavaNetWorkState(final Context context, final String httpurl, final String projectName, final String roleName, final String channel, final String version, final String parmess, final HttpCallbackListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder();
					sb.append("deviceType=" + android.os.Build.MODEL + "&");
					sb.append("networkState=" + SnailUtil.getNetWorkType(context) + "&");
					sb.append("projectName=" + projectName + "&");
					sb.append("roleName=" + roleName + "&");
					sb.append("channel=" + channel + "&");
					sb.append("version=" + version + "&");
					sb.append("parmess=" + parmess);
					Log.d("TAG", "upJavaNetWorkState sb is " + sb.toString());
					String response = sendPostRequest(httpurl, sb.toString(), false);
					listener.onSuccess(response);
				} catch (Exception ex) {
					listener.onFailure(ex.getMessage(), ex);
				}
			}
		}).start();
	}



	/**
	 * Builds the body on the calling thread, then delegates to post, so the request runs on a new
	 * thread and the listener fires on the main thread.
	 */
	public static void upUpdateNetWorkState(final Context context, final String httpurl, final String channel, final String version, final String type, final String parmess, final HttpCallbackListener listener) {
		StringBuilder sb = new StringBuilder();
		sb.append("deviceType=" + Build.MODEL + "&");
		sb.append("networkState=" + SnailUtil.getNetWorkType(context) + "&");
		sb.append("channel=" + channel + "&");
		sb.append("version=" + version + "&");
		sb.append("type=" + type + "&");
		sb.append("parmess=" + parmess);
		Log.d("TAG", "upUpdateNetWorkState sb is " + sb.toString());
		post(httpurl, sb.toString(), listener);
	}

}
