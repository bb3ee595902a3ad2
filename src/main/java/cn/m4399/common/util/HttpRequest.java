/*
 * Fetches a URL as JSON on a new thread and delivers the outcome on the main looper. The
 * constructor starts the request at once. get turns a non-200 status, an I/O failure or a JSON
 * parse failure into null; the posted runnable maps null to onError and a parsed object to
 * onSuccess. cancel only sets a flag, so the request still completes but its callback is skipped.
 */
package cn.m4399.common.util;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.common.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程发起GET请求, 结果(JSON)在主线程回调
 */
public class HttpRequest {

    private static final int TIMEOUT = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read on the main thread inside the posted runnable; volatile makes a write from any thread
     * visible there.
     */
    private volatile boolean cancelled;

    public HttpRequest(final String url, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject data = get(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery time, so a cancel made after the network work
                        // finished but before delivery still suppresses the callback.
                        if (cancelled) {
                            return;
                        }
                        if (data != null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }).start();
    }

    private static JSONObject get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request, using HttpURLConnection's default GET.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.warn("request " + url + " failed: " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decodes the whole body as UTF-8. A body that is not a JSON object makes the
            // constructor throw, which lands in the catch below and returns null.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            Logger.warn("request " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public interface Callback {

        void onSuccess(JSONObject data);

        void onError();
    }
}
