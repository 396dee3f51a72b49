/*
 * Turns one GET to the video API into one video address handed to a callback. fetchVideoUrl reads
 * the API address, then starts a thread that calls requestVideoUrl. That method checks the status,
 * reads the body through readAll and takes its "url" field. The outcome, an address or an error
 * text, is posted to the main looper. Each call makes its own connection and thread.
 */
package solvevel.hlx.yu;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches one video address from the video API per call. The API answers a GET with JSON such as
 * {"url": "http://host/videos/a.mp4"}. Its address is the system property video.api.url.
 */
public class VideoApiHelper {
    public static final String API_URL_PROPERTY = "video.api.url";
    private static final String DEFAULT_API_URL = "http://127.0.0.1:8089/api/video";

    public interface VideoCallback {
        void onSuccess(String videoUrl);

        void onError(String error);
    }

    /**
     * The request runs on its own thread; the callback runs on the main thread.
     */
    public static void fetchVideoUrl(VideoCallback callback) {
        // The property is read on each call, so a caller can repoint the API between calls; a
        // request already started keeps the address it read here.
        String apiUrl = System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String videoUrl = requestVideoUrl(apiUrl);
                mainHandler.post(() -> callback.onSuccess(videoUrl));
            } catch (IOException | JSONException e) {
                // The error text is the exception's toString, so a 503 arrives as
                // "java.io.IOException: video API answered 503"; timeouts and refused connections
                // arrive the same way.
                mainHandler.post(() -> callback.onError(e.toString()));
            }
        }).start();
    }

    private static String requestVideoUrl(String apiUrl) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl).openConnection();
        // With caching off, each call asks the server again.
        connection.setUseCaches(false);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("video API answered " + status);
            }
            String videoUrl = new JSONObject(readAll(connection.getInputStream())).optString("url");
            // optString gives an empty string when the field is absent, so a body such as {} fails
            // here instead of yielding an empty address.
            if (videoUrl.isEmpty()) {
                throw new IOException("video API named no video");
            }
            return videoUrl;
        } finally {
            // Runs on the error paths too, so a failed request still releases its connection.
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
