// Stand-in for the CCTV server under /ecv/ (no one here has the real one): login with a session
// cookie, the JSON monitor list and logo info, and the skin's image files, all answered from the
// files in its data folder. Run: java stubs/server/CctvServer.java [port] [data folder]
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CctvServer {

    private static final String COOKIE = "ECVSESSID";
    private final Path data;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    CctvServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data").toAbsolutePath();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("CCTV server stand-in on http://127.0.0.1:" + server.getLocalPort() + "/ecv/ serving " + data);
        CctvServer cctv = new CctvServer(data);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> cctv.serve(socket)).start();
        }
    }

    /** One request per connection: the request line and headers are read, the body is ignored. */
    private void serve(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            List<String> cookies = new ArrayList<>();
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                if (line.toLowerCase().startsWith("cookie:")) cookies.add(line.substring(7));
            }
            if (request.length < 2) return;
            handle(request[0], URI.create(request[1]), cookies, socket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handle(String method, URI uri, List<String> cookies, OutputStream out) throws IOException {
        String path = uri.getPath().startsWith("/ecv/") ? uri.getPath().substring("/ecv/".length()) : null;
        Map<String, String> query = parse(uri.getRawQuery());
        if (path == null) {
            send(out, 404, "text/plain", null, "Not found".getBytes(StandardCharsets.UTF_8));
        } else if ("login".equals(query.get("action")) && "POST".equals(method)) {
            login(out, query);
        } else if (path.equals("index.php") && "app".equals(query.get("view"))) {
            if (!sessions.contains(String.valueOf(session(cookies)))) {
                send(out, 401, "text/plain", null, "Unauthorized".getBytes(StandardCharsets.UTF_8));
            } else if ("json-monitors".equals(query.get("action"))) {
                send(out, 200, "application/json", null, Files.readAllBytes(data.resolve("monitors.json")));
            } else if ("get-info".equals(query.get("action")) && "logo".equals(query.get("what"))) {
                String logo = properties("info.properties").getProperty("logo");
                send(out, 200, "application/json", null, ("{\"logo\":\"" + logo + "\"}").getBytes(StandardCharsets.UTF_8));
            } else {
                send(out, 404, "text/plain", null, "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            Path file = data.resolve(path).normalize();
            if (file.startsWith(data.resolve("skins")) && Files.isRegularFile(file)) {
                send(out, 200, Files.probeContentType(file), null, Files.readAllBytes(file));
            } else {
                send(out, 404, "text/plain", null, "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void login(OutputStream out, Map<String, String> query) throws IOException {
        String password = properties("users.properties").getProperty(String.valueOf(query.get("username")));
        if (password == null || !password.equals(query.get("password"))) {
            send(out, 401, "text/plain", null, "Wrong user name or password".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.add(id);
        send(out, 200, "text/plain", COOKIE + "=" + id + "; Path=/", "OK".getBytes(StandardCharsets.UTF_8));
    }

    private static String session(List<String> headers) {
        for (String header : headers) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE)) return pair[1].replace("\"", "");
            }
        }
        return null;
    }

    private Properties properties(String name) throws IOException {
        Properties properties = new Properties();
        try (var in = Files.newBufferedReader(data.resolve(name))) {
            properties.load(in);
        }
        return properties;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void send(OutputStream out, int code, String type, String cookie, byte[] body) throws IOException {
        String reason = code == 200 ? "OK" : code == 401 ? "Unauthorized" : "Not Found";
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                + "\r\nContent-Length: " + body.length + (cookie == null ? "" : "\r\nSet-Cookie: " + cookie)
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
