/*
 * Runs each material request on a shared thread pool. buildUrl forms the query from
 * CalrizoManager's server URL, fetch reads the body, and the JSON answer becomes exactly one
 * deliverSuccess or deliverFailure. Transport and HTTP errors map to CODE_NETWORK, an unparsable
 * or data-less answer maps to CODE_BAD_ANSWER, and a nonzero server code is passed on with its
 * msg.
 */
package com.calrizo.core.request;

import com.calrizo.CalrizoManager;
import com.calrizo.ad.error.AdError;
import com.calrizo.core.entity.AdMaterial;
import com.calrizo.core.net.callback.MaterialCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the ad server for one ad's material: GET {server}/material?posId=..&params. The answer is
 * {"code":0,"msg":..,"data":{material}}; any other code is the server's error.
 */
public class MaterialRequester {
    /**
     * A cached pool creates a thread when none is idle, so concurrent requests do not wait behind
     * each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void request(final String posId, final Map<String, String> params, final MaterialCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = fetch(buildUrl(posId, params));
                } catch (IOException e) {
                    // This also covers an unset server URL, which buildUrl reports as an
                    // IOException.
                    callback.deliverFailure(AdError.CODE_NETWORK, "网络请求失败: " + e.getMessage());
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(body);
                    // An answer without a code is treated as a bad answer, never as success.
                    int code = answer.optInt("code", AdError.CODE_BAD_ANSWER);
                    JSONObject data = answer.optJSONObject("data");
                    // The server code is checked before data, so an error answer that also carries
                    // data still fails.
                    if (code != 0) {
                        callback.deliverFailure(code, answer.optString("msg"));
                    } else if (data == null) {
                        callback.deliverFailure(AdError.CODE_BAD_ANSWER, "广告数据为空");
                    } else {
                        callback.deliverSuccess(AdMaterial.parse(data));
                    }
                } catch (JSONException e) {
                    callback.deliverFailure(AdError.CODE_BAD_ANSWER, "广告数据解析失败: " + e.getMessage());
                }
            }
        });
    }

    private static String buildUrl(String posId, Map<String, String> params) throws IOException {
        String server = CalrizoManager.getInstance().getServerUrl();
        if (server == null) {
            throw new IOException("no ad server set");
        }
        StringBuilder url = new StringBuilder(server).append("/material?posId=").append(URLEncoder.encode(posId, "UTF-8"));
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Keys and values are form-encoded as UTF-8, so a space becomes + and an & inside
                // a value cannot split the query; a null value is sent as the text null.
                url.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        }
        return url.toString();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status outside 200–299 (for example 404 / 100 = 4) becomes an IOException before
            // the body is read, so the caller reports it as CODE_NETWORK.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the response names.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs whether reading succeeds or throws, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }
}
