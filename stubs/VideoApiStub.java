/*
 * Stand-in for the video API, an outside server that cannot be had here. It serves the files of
 * one folder under /videos/ and answers each GET /api/video with the address of one of them,
 * picked at random, as {"url": "http://<host>/videos/<name>"}; with no files it answers 503.
 *
 * Run: java stubs/VideoApiStub.java <port, 0 for any free one> <folder of videos>
 * Once it listens it prints: listening on http://127.0.0.1:<port>/api/video
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

public class VideoApiStub {
    public static void main(String[] args) throws IOException {
        File folder = new File(args[1]).getCanonicalFile();
        Random random = new Random();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);

        server.createContext("/api/video", exchange -> {
            File[] videos = folder.listFiles(File::isFile);
            if (videos == null || videos.length == 0) {
                send(exchange, 503, "application/json", "{\"error\":\"no videos\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = URLEncoder.encode(videos[random.nextInt(videos.length)].getName(), StandardCharsets.UTF_8)
                    .replace("+", "%20");
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/videos/" + name;
            send(exchange, 200, "application/json", ("{\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
        });

        server.createContext("/videos/", exchange -> {
            String name = URLDecoder.decode(
                    exchange.getRequestURI().getRawPath().substring("/videos/".length()), StandardCharsets.UTF_8);
            File file = new File(folder, name).getCanonicalFile();
            if (!folder.equals(file.getParentFile()) || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "video/mp4", Files.readAllBytes(file.toPath()));
        });

        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/api/video");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
