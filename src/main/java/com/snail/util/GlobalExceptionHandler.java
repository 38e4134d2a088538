package com.snail.util;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;

import com.snail.SnailApp;
import com.snail.jointoperation.SnailJointOperationSDK;

/**
 * Records an uncaught exception: appends it to AndroidError.txt, which
 * SnailJointOperationSDK.upDateJavaException uploads on a later start, and posts it to the error
 * log address; then hands it on to the handler that was installed before.
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

	private String url;
	private String projectName;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public GlobalExceptionHandler(String url, String projectName) {
		this.url = url;
		this.projectName = projectName;
		// Read at construction, so this is whatever handler was set before this one; handing the
		// exception on lets it end the process as usual.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		try {
			// Opened in append mode, so reports from several crashes pile up until they are
			// uploaded.
			FileWriter writer = new FileWriter(SnailJointOperationSDK.getDiskFileDir(SnailApp.getContext()) + "/AndroidError.txt", true);
			writer.write(trace.toString());
			writer.close();
			// projectName and the trace are URL-encoded because the trace holds spaces, newlines
			// and '&'.
			HttpUtil.postError(url, "projectName=" + URLEncoder.encode(projectName, "UTF-8") + "&version="
					+ SnailUtil.getAppVersion() + "&log=" + URLEncoder.encode(trace.toString(), "UTF-8"), null);
		} catch (Exception e) {
			// A failure here is only logged, and the exception still reaches the previous handler
			// below.
			LogUtil.e("GlobalExceptionHandler", "recording the exception failed", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
