// Stand-in for the plug-in host SDK's HTTP helper (com.renvanex.ymnsdk.action.HttpHelper); not the
// host's code. Sends one request with HttpURLConnection on a worker thread and hands the answer's
// status and body to the wrapper on the main thread.
package com.renvanex.ymnsdk.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHelper {
    public static final int POST = 2;

    /** Receives the answer; status -1 when none came, with the error as body. */
    public interface HttpWrapper {
        void onResult(int status, String body);
    }

    private int method; // anything but POST is a GET

    public HttpHelper(Context context) {
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void createHttpRequest(final String url, final String body, final HttpWrapper wrapper) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                String answer;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10_000);
                    connection.setReadTimeout(10_000);
                    if (method == POST) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    answer = in == null ? "" : read(in);
                    connection.disconnect();
                } catch (IOException e) {
                    status = -1;
                    answer = String.valueOf(e);
                }
                final int finalStatus = status;
                final String finalAnswer = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        wrapper.onResult(finalStatus, finalAnswer);
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
