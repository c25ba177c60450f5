/*
 * A single shared instance runs form requests one at a time on its own worker thread. It delivers
 * every outcome through a main-looper handler, so init must run before the first post. The session
 * is copied into the fields when post is called, not when the request runs. A thrown exception
 * gives a fixed network-error text; this covers network errors and unparseable JSON alike.
 */
package com.dorvolin.lib.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Posts form fields to EUrls.HOST + path off the main thread, with the session when one is set.
 * The server answers {"code":1,"msg":"…","data":{…}}: code 1 is success, anything else a failure.
 */
public final class EClient {

    public interface OnResponse {
        void successful(EResponse response);

        void failure(String error);
    }

    private static final EClient CLIENT = new EClient();

    /**
     * One worker thread, so requests run strictly in the order post was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler handler;
    /**
     * clearSession makes later posts carry no session_id.
     */
    private volatile String session;

    public static EClient with() {
        return CLIENT;
    }

    public void init(Context context) {
        handler = new Handler(Looper.getMainLooper());
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void clearSession() {
        session = null;
    }

    public void post(final String path, Map<String, String> params, final OnResponse callback) {
        // Copied so that adding session_id leaves the caller's map untouched; params must not be
        // null.
        final Map<String, String> fields = new HashMap<>(params);
        if (session != null) {
            fields.put("session_id", session);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    JSONObject json = new JSONObject(request(path, fields));
                    if (json.optInt("code") == 1) {
                        final EResponse response = new EResponse(json.optJSONObject("data"));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.successful(response);
                            }
                        });
                        return;
                    }
                    // A non-1 code without msg gives an empty error text.
                    error = json.optString("msg");
                } catch (Exception e) {
                    error = "网络错误";
                }
                final String msg = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.failure(msg);
                    }
                });
            }
        });
    }

    private String request(String path, Map<String, String> fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Each key and value is URL-encoded as UTF-8 and pairs are joined with &. For example,
            // {name: "a b"} gives name=a+b, and a null value is sent as the text null.
            body.append(body.length() > 0 ? "&" : "")
                    .append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(EUrls.HOST + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // getInputStream throws on an HTTP error status, which post reports as the network error.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream; the loop also stops on 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
