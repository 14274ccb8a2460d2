// Stand-in for the app's content server, which can't be had here: a JDK HttpServer on this
// machine's loopback. GET /tatto.php answers {"AllDetails":{"<folder>":["<image url>", ...], ...}}
// built from the sub-folders of an images folder (stubs/images), the URLs made from the request's
// Host; those URLs answer the image files, and anything else is 404.
package contentserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {

    public static HttpServer start(int port, File images) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/tatto.php")) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                answer(exchange, 200, listing(images, base).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path root = images.toPath().toAbsolutePath().normalize();
            Path file = root.resolve(path.substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                answer(exchange, 200, Files.readAllBytes(file));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static String listing(File images, String base) {
        Map<String, List<String>> details = new LinkedHashMap<>();
        for (File folder : sorted(images.listFiles(File::isDirectory))) {
            List<String> urls = new ArrayList<>();
            for (File image : sorted(folder.listFiles(File::isFile))) {
                urls.add(base + folder.getName() + "/" + image.getName());
            }
            details.put(folder.getName(), urls);
        }
        return new Gson().toJson(Collections.singletonMap("AllDetails", details));
    }

    private static List<File> sorted(File[] files) {
        List<File> list = Arrays.asList(files == null ? new File[0] : files);
        Collections.sort(list);
        return list;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
