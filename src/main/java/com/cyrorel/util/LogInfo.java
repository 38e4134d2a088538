/*
 * Writes debug messages to Logcat and also uploads each one, with game, server, account and device
 * fields, as a form-encoded POST to the log host held in DataCache. d logs locally and calls
 * uploadLog. uploadLog builds an HttpSession and runs httpRequest on a new thread, which sends the
 * params and stores the response code and handler-parsed body back on the session.
 */
package com.cyrorel.util;

import android.util.Log;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpPair;
import com.cyrorel.net.HttpResponseHandlerString;
import com.cyrorel.net.HttpSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LogInfo {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        uploadLog(tag, msg);
    }

    /**
     * Returns the same session filled with the response code and data, or null when an exception
     * escapes the inner catches. uploadLog ignores the result.
     */
    private static HttpSession httpRequest(HttpSession session) {
        try {
            String url = session.getAddress();
            StringBuilder builder = new StringBuilder();
            if (session.getRequestParams() != null) {
                for (HttpPair httpPair : session.getRequestParams()) {
                    // Builds name=value pairs joined by '&'; only the values are URL-encoded.
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    builder.append(httpPair.getName()).append("=").append(URLEncoder.encode(httpPair.getValue(), "utf-8"));
                }
            }
            HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            OutputStream outputStream = conn.getOutputStream();
            try {
                outputStream.write(builder.toString().getBytes());
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                outputStream.close();
            }
            // getResponseCode completes the request. An exception from getInputStream, such as on
            // an error status, reaches the outer catch and yields null.
            session.setResponseCode(conn.getResponseCode());
            InputStream inputStream = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                int len = -1;
                byte[] buffer = new byte[1024];
                while ((len = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }

                byte[] data = baos.toByteArray();
                // When no handler is set, the body is parsed by HttpResponseHandlerString.
                if (session.getResponseHandler() == null) {
                    session.setResponseHandler(new HttpResponseHandlerString());
                }
                session.setResponseData(session.getResponseHandler().handleResponse(data));

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                inputStream.close();
                baos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            session = null;
        }
        return session;
    }

    private static void uploadLog(String tag, String msg) {
        final HttpSession session = new HttpSession();
        session.setAddress(String.format("http://%s/actionimp.json?", DataCache.getInstance().hostParams.hostAbroadLog));
        String gameId = DataCache.getInstance().gameId;
        // Left-pads the id with zeros to at least three chars, so "7" becomes "007"; longer ids
        // are unchanged.
        while (gameId.length() < 3) {
            gameId = "0" + gameId;
        }
        session.addParam("game_id", gameId);
        session.addParam("server_id", DataCache.getInstance().serverId);
        session.addParam("acount", AccountManager.getCurrentAccount().getAid());
        session.addParam("c_ip", BillingUtil.getLocalIp());
        session.addParam("mac_addr", BillingUtil.getLocalMac());
        session.addParam("act_id", "074001");
        session.addParam("c_type", "19");
        session.addParam("extend_data", msg);
        // The request blocks on the network, so it runs off the caller's (often the main) thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                httpRequest(session);
            }
        }).start();
    }

}
