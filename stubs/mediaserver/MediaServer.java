// Stand-in for the media server (stubs/), serving the data in stubs/media: the section feeds, their
// search, the album feeds, picture and audio files, the radio's "now playing" line and the push-token
// registration. The app reaches it through the JVM's HTTP proxy setting, so it sees full URLs and
// answers for every host the app names by the URL's path; HTTPS comes through a CONNECT tunnel
// (the JVM's HTTPS proxy setting) to the same answers over TLS.
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MediaServer {
    static final int PAGE_SIZE = 5;
    static final String[] FIELDS = {"id", "title", "description", "date", "type", "size", "duration",
            "thumb", "url", "srvid"};

    private final File root;
    private final Map<String, List<String[]>> sections = new LinkedHashMap<>();
    private final Properties stations = new Properties();
    private final HttpServer server;
    /** The bodies of the push-token registrations received, in order, each after the scheme it came by. */
    public final List<String> registrations = new CopyOnWriteArrayList<>();

    /** Serves the data folder on 127.0.0.1 at the given port (0: any free port). */
    public MediaServer(File root, int port) throws IOException {
        this.root = root;
        for (String line : Files.readAllLines(new File(root, "feeds.tsv").toPath())) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] cells = line.split("\t", -1);
            sections.computeIfAbsent(cells[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(cells, 1, cells.length));
        }
        try (FileReader reader = new FileReader(new File(root, "radio/stations.properties"))) {
            stations.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Also answers over TLS with the key store's key and certificate, and returns the port of the
     * CONNECT tunnel that leads there, for the JVM's HTTPS proxy setting.
     */
    public int startHttps(KeyStore keyStore, char[] password) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = tunnel.accept();
                    new Thread(() -> connect(client, https.getAddress().getPort())).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return tunnel.getLocalPort();
    }

    /** Answers a CONNECT request, whatever host it names, and then passes the bytes both ways. */
    private static void connect(Socket client, int port) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream in = client.getInputStream();
            int c, newlines = 0;
            while (newlines < 2 && (c = in.read()) != -1) {
                if (c == '\n') newlines++;
                else if (c != '\r') newlines = 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException e) {
                }
            });
            up.start();
            server.getInputStream().transferTo(client.getOutputStream());
            up.join();
        } catch (Exception e) {
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        File file = new File(root, path);
        String section = path.substring(1);
        if (path.equals("/gcm/messenger.php") && exchange.getRequestMethod().equals("POST")) {
            registrations.add((exchange instanceof HttpsExchange ? "https:" : "http:")
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/radio/getradio.php") && stations.containsKey(query.get("prt"))) {
            send(exchange, 200, "text/plain", (stations.getProperty(query.get("prt")) + "\n").getBytes(StandardCharsets.UTF_8));
        } else if (sections.containsKey(section) && query.containsKey("page_" + section)) {
            sendPage(exchange, sections.get(section), query.get("page_" + section));
        } else if (path.equals("/search") && sections.containsKey(query.get("ctype"))) {
            // A search lists the section's items whose title holds the keyword, in any case.
            String type = query.get("ctype");
            List<String[]> found = new ArrayList<>();
            for (String[] item : sections.get(type)) {
                if (item[1].toLowerCase().contains(query.get("search").toLowerCase())) found.add(item);
            }
            sendPage(exchange, found, query.get("page_" + type));
        } else if ("1".equals(query.get("mapp")) && file.isDirectory()) {
            sendFeed(exchange, new String[]{"thumb", "date", "url"}, album(path, file));
        } else if (file.isFile()) {
            send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendPage(HttpExchange exchange, List<String[]> items, String page) throws IOException {
        int from = Math.min(items.size(), Math.max(0, (Integer.parseInt(page) - 1) * PAGE_SIZE));
        sendFeed(exchange, FIELDS, items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
    }

    /** The album's pictures, listed from its folder. */
    private List<String[]> album(String path, File folder) {
        String base = path.endsWith("/") ? path : path + "/";
        String[] names = folder.list((dir, name) -> name.endsWith(".png") || name.endsWith(".jpg"));
        Arrays.sort(names);
        List<String[]> rows = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (String name : names) {
            String date = format.format(new Date(new File(folder, name).lastModified()));
            rows.add(new String[]{base + name, date, base + name});
        }
        return rows;
    }

    private static void sendFeed(HttpExchange exchange, String[] fields, List<String[]> rows) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
        for (String[] row : rows) {
            xml.append("<item>");
            for (int i = 0; i < fields.length; i++) {
                xml.append('<').append(fields[i]).append('>').append(escape(row[i].trim()))
                        .append("</").append(fields[i]).append('>');
            }
            xml.append("</item>\n");
        }
        xml.append("</items>\n");
        send(exchange, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        if (query == null) return values;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
