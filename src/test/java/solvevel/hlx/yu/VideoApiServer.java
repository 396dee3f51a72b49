package solvevel.hlx.yu;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Starts the video API stand-in, stubs/VideoApiStub.java, on a free loopback port with a folder of
 * the given files, and points VideoApiHelper at it. Also plays the host's parts that Robolectric
 * leaves out: waiting for the network, and the media player preparing a video.
 */
final class VideoApiServer implements AutoCloseable {
    private final Process process;
    final String apiUrl;

    private VideoApiServer(Process process, String apiUrl) {
        this.process = process;
        this.apiUrl = apiUrl;
        System.setProperty(VideoApiHelper.API_URL_PROPERTY, apiUrl);
    }

    static VideoApiServer start(String... videoNames) throws IOException {
        Path folder = Files.createTempDirectory("videos");
        for (String name : videoNames) {
            Files.write(folder.resolve(name), name.getBytes());
        }
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/VideoApiStub.java", "0", folder.toString()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening on ")) {
            process.destroy();
            throw new IOException("the video API stand-in did not start: " + line);
        }
        return new VideoApiServer(process, line.substring("listening on ".length()));
    }

    /** Points VideoApiHelper at a loopback port where nothing listens. */
    static void pointAtNothing() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(VideoApiHelper.API_URL_PROPERTY, "http://127.0.0.1:" + port + "/api/video");
    }

    /**
     * Runs what the network posts to the main looper until the condition holds, for at most about
     * ten seconds. The looper's clock stands still meanwhile.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /**
     * What the device's media player does once a video is prepared: it calls VideoView's own
     * listener, which learns what the stream can do, then the app's listener.
     */
    static void prepare(VideoView videoView) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        ReflectionHelpers.<MediaPlayer.OnPreparedListener>getField(videoView, "mPreparedListener")
                .onPrepared(mediaPlayer);
        shadowOf(videoView).getOnPreparedListener().onPrepared(mediaPlayer);
    }

    @Override
    public void close() {
        process.destroy();
    }
}
