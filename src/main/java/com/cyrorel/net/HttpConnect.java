/*
 * Runs an HttpSession over HttpURLConnection and hands the outcome to a listener. request() stores
 * the session and starts a thread. That thread encodes the parameters, picks GET or POST, applies
 * timeouts and headers, and sends any POST body. It then writes the response code, headers and
 * decoded data back into the same session object. Every branch, including each caught failure,
 * ends in one onResult call, which carries that session inside an HttpResult.
 */
package com.cyrorel.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cyrorel.net.HttpResult.HttpError;
import com.cyrorel.net.HttpSession.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

/**
 * Runs one HttpSession per request() call on a new background thread and delivers exactly one
 * HttpResult to the listener on the main thread, unless the request is cancelled first.
 */
public class HttpConnect {
	private static final String TAG = "@CyroRel.Http";
	protected OnHttpResultListener onHttpResultListener;
	private HttpSession httpSession;
	/**
	 * Only ever set to true, so after cancel() every later result from this instance is dropped
	 * too.
	 */
	private boolean isCancel;
	/**
	 * Zero, the initial value, means both timeouts fall back to 15000 ms.
	 */
	private int timeoutMillis;

	/**
	 * Result is posted to the main looper, so listener code can touch UI; with no listener, or
	 * once the request is cancelled, the result is dropped.
	 */
	private void onResult(final HttpResult httpResult) {
		if (onHttpResultListener != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The flag is read when the runnable runs on the main thread, so a cancel()
					// that lands after posting but before delivery still suppresses the result.
					if (!isCancel) {
						onHttpResultListener.onHttpResult(httpResult);
					}
				}
			});
		}
	}

	private void requestThread() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String url = httpSession.getAddress();
					// 参数
					StringBuilder requestParamsBuilder = new StringBuilder();
					if (httpSession.getRequestParams() != null) {
						for (HttpPair requestParam : httpSession
								.getRequestParams()) {
							// Pairs are joined with '&' in list order; the first pair gets no
							// separator.
							if (requestParamsBuilder.length() > 0) {
								requestParamsBuilder.append("&");
							}
							// Only the value is URL-encoded and the name is appended raw; for
							// example q with value "a b" becomes "q=a+b".
							String encodedValue = URLEncoder.encode(
									requestParam.getValue(), "utf-8");
							requestParamsBuilder.append(requestParam.getName())
									.append("=").append(encodedValue);
						}
					}
					HttpURLConnection conn = null;

					// Must run before the method checks below: with no method set, a session that
					// has params becomes POST, otherwise GET.
					httpSession.defaultHttpMethod();
					if (httpSession.getHttpMethod() == HttpMethod.GET) {
						// An empty parameter string leaves the URL unchanged, so no bare '?' is
						// added.
						if (!TextUtils.isEmpty(requestParamsBuilder)) {
							url = url + "?" + requestParamsBuilder;
						}
						Log.d(TAG + ":request", httpSession.getAddress());
						conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setRequestMethod(HttpMethod.GET.toString());
						conn.setDoOutput(false);
						conn.setDoInput(true);
					} else if (httpSession.getHttpMethod() == HttpMethod.POST) {
						Log.d(TAG + ":request", url);
						if (httpSession.getRequestParams() != null) {
							for (HttpPair httpParam : httpSession.getRequestParams()) {
								Log.d(TAG + ":requestParams", httpParam.getName());
							}
						}
						conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setRequestMethod(HttpMethod.POST.toString());
						conn.setDoOutput(true);
						conn.setDoInput(true);
					}
					// Methods other than GET and POST open no connection, so conn is still null
					// here; the call throws and the generic catch reports HttpError.ERROR.
					conn.setConnectTimeout(timeoutMillis != 0 ? timeoutMillis
							: 15000);
					conn.setReadTimeout(timeoutMillis != 0 ? timeoutMillis
							: 15000);
					// 请求头
					if (httpSession.getRequestHeaders() != null) {
						for (HttpPair httpHeader : httpSession
								.getRequestHeaders()) {
							conn.setRequestProperty(httpHeader.getName(),
									httpHeader.getValue());
						}
					}

					// The length is taken from the same getBytes() conversion that is written
					// next, so the header matches the body; a POST with no params sends a length
					// of 0 and an empty body.
					if (httpSession.getHttpMethod() == HttpMethod.POST) {
						conn.setRequestProperty(
								"Content-Length",
								String.valueOf(requestParamsBuilder.toString()
										.getBytes().length));
						OutputStream outputStream = conn.getOutputStream();
						try {
							outputStream.write(requestParamsBuilder.toString()
									.getBytes());
							outputStream.flush();
						} catch (Exception e) {
							Log.e(TAG, "", e);
						} finally {
							outputStream.close();
						}
					}
					// This call completes the exchange; connection and timeout exceptions surface
					// here or at getOutputStream above.
					final int responseCode = conn.getResponseCode();
					Log.d(TAG + ":responseCode", String.valueOf(responseCode));
					httpSession.setResponseCode(responseCode);
					// Only exactly 200 counts as success; any other code, 204 included, is
					// reported as RESPONSE_ERROR.
					if (responseCode == 200) {
						// 返回值
						Map<String, List<String>> map = conn.getHeaderFields();
						// The status line comes back under a null key; addResponseHeaders ignores
						// null names, so it is not stored.
						for (String key : map.keySet()) {
							String mapval = map.get(key).toString();
							// Strips the brackets from List.toString(), so values ["a", "b"] are
							// stored as one header "a, b".
							String val = mapval.substring(1,
									mapval.length() - 1);
							httpSession.addResponseHeaders(key, val);
						}
						InputStream inputStream = conn.getInputStream();
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						try {
							byte[] buffer = new byte[1024];
							int len = 0;
							while ((len = inputStream.read(buffer)) != -1) {
								outputStream.write(buffer, 0, len);
							}
							byte[] bytes = outputStream.toByteArray();
							// With no handler set, the body is decoded as a UTF-8 String.
							if (httpSession.getResponseHandler() == null) {
								httpSession
										.setResponseHandler(new HttpResponseHandlerString());
							}
							final Object data = httpSession
									.getResponseHandler().handleResponse(bytes);
							httpSession.setResponseData(data);
							if (data instanceof String) {
								Log.d(TAG + ":response",
										String.valueOf(((String) data).length()));
							}
						} catch (Exception e) {
							Log.e(TAG, "", e);
							// Rethrown so the outer catch maps it to an HttpError after the
							// streams are closed in finally.
							throw e;
						} finally {
							inputStream.close();
							outputStream.close();
						}
						onResult(new HttpResult(httpSession));
					} else {
						// The extra array holds the response code, for example [404].
						onResult(new HttpResult(httpSession).setHttpError(
								HttpError.RESPONSE_ERROR).setExtra(responseCode));
					}
				} catch (final UnknownHostException e) {
					// These catches turn a failure into an error kind: an unknown host or socket
					// error gives CONNECT_FAILED, and a timeout gives CONNECT_TIME_OUT. Any other
					// Exception gives ERROR, and an OutOfMemoryError, for example from buffering a
					// large body, gives OUT_OF_MEMORY.
					Log.d(TAG + ":responseError", HttpError.CONNECT_FAILED.toString());
					onResult(new HttpResult(httpSession).setHttpError(HttpError.CONNECT_FAILED));
				} catch (final SocketException e) {
					Log.d(TAG + ":responseError", HttpError.CONNECT_FAILED.toString());
					onResult(new HttpResult(httpSession).setHttpError(HttpError.CONNECT_FAILED));
				} catch (final SocketTimeoutException e) {
					Log.d(TAG + ":responseError", HttpError.CONNECT_TIME_OUT.toString());
					onResult(new HttpResult(httpSession).setHttpError(HttpError.CONNECT_TIME_OUT));
				} catch (final Exception e) {
					Log.d(TAG + ":responseError", HttpError.ERROR.toString());
					Log.w(TAG, e);
					onResult(new HttpResult(httpSession).setHttpError(HttpError.ERROR));
				} catch (final OutOfMemoryError e) {
					Log.d(TAG + ":responseError", HttpError.OUT_OF_MEMORY.toString());
					onResult(new HttpResult(httpSession).setHttpError(HttpError.OUT_OF_MEMORY));
				}
			}
		};
		thread.start();
	}

	/**
	 * Only sets a flag; a started request still completes, but its result is no longer reported.
	 */
	public void cancel() {
		isCancel = true;
	}

	protected boolean isCancelled() {
		return isCancel;
	}

	public void request(HttpSession httpSession) {
		// A null session is ignored: no thread starts and no result is delivered.
		if (httpSession != null) {
			this.httpSession = httpSession;
			requestThread();
		}
	}

	public void setOnHttpResultListener(OnHttpResultListener onHttpResultListener) {
		this.onHttpResultListener = onHttpResultListener;
	}

	/**
	 * Pass 0 to restore the 15000 ms default.
	 */
	public void setTimeout(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

}
