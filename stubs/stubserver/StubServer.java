// Stands in for the app's servers: rank lists, lock-screen feed, images, billing, reward and push callbacks, remote log.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import kr.co.tf.starwars.Const;
import kr.co.tf.starwars.web.util.AES256Cipher;
import org.json.JSONObject;

/**
 * One server on 127.0.0.1 for every host the app names (the test JVM's hosts file points them here):
 * HTTP on 80, HTTPS on 443 with the key store named by -Dstubserver.keystore. Each Robolectric sandbox
 * loads this class anew, so the running servers and the requests live in System properties as JDK types.
 */
public final class StubServer {
    private static final String STATE = "stubserver.state";
    private static final Path DATA = Paths.get("stubs/stubserver/data").toAbsolutePath().normalize();
    private static final String JSON = "application/json; charset=utf-8";

    public static final class Received {
        public final String method, host, path, query, body;
        public final Map<String, List<String>> headers;

        @SuppressWarnings("unchecked")
        Received(Map<String, Object> r) {
            method = (String) r.get("method");
            host = (String) r.get("host");
            path = (String) r.get("path");
            query = (String) r.get("query");
            body = (String) r.get("body");
            headers = (Map<String, List<String>>) r.get("headers");
        }
    }

    public static synchronized void start() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.get(STATE) != null) return;
            List<Map<String, Object>> log = new CopyOnWriteArrayList<>();
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls()));
                for (HttpServer server : List.of(http, https)) {
                    server.createContext("/", exchange -> answer(exchange, log));
                    server.start();
                }
                props.put(STATE, List.of(http, https, log));
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
    }

    /** Requests received so far whose path equals {@code path}, in order; query is the raw query as sent. */
    public static List<Received> received(String path) {
        List<Received> found = new ArrayList<>();
        for (Map<String, Object> r : log()) {
            if (path.equals(r.get("path"))) found.add(new Received(r));
        }
        return found;
    }

    public static void clear() {
        log().clear();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> log() {
        Object state = System.getProperties().get(STATE);
        return state == null ? Collections.emptyList() : (List<Map<String, Object>>) ((List<?>) state).get(2);
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        // The first provider's TLS: inside a sandbox that is Robolectric's Conscrypt, with which the JDK's own fails
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void answer(HttpExchange exchange, List<Map<String, Object>> log) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String host = exchange.getRequestHeaders().getFirst("Host");
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(exchange.getRequestHeaders());
        Map<String, Object> r = new HashMap<>();
        r.put("method", exchange.getRequestMethod());
        r.put("host", host == null ? null : host.replaceFirst(":\\d+$", ""));
        r.put("path", path);
        r.put("query", exchange.getRequestURI().getRawQuery());
        r.put("body", body);
        r.put("headers", headers);
        log.add(r);

        int status = 200;
        String type = JSON;
        byte[] out;
        switch (path) {
            case "/airplane/web_link.php":
                out = Files.readAllBytes(DATA.resolve("airplane/web_link.json"));
                break;
            case "/ext/paymentaos/subscription.php": // the path of R.string.sub_server_Url
                out = subscription(body).getBytes(StandardCharsets.UTF_8);
                break;
            case "/gcm_insert.php":
                out = "{\"status\":\"SUCESS\"}".getBytes(StandardCharsets.UTF_8);
                break;
            case "/dev/logwrite": // a JSON string, as the caller's Gson converter reads it
                out = "\"ok\"".getBytes(StandardCharsets.UTF_8);
                break;
            case "/ext/paymentaos/callback.php":
            case "/ext/freezone/adpopcorn/video/callback_android.php":
            case "/api/timeupappcb":
                type = "text/plain; charset=utf-8";
                out = "ok".getBytes(StandardCharsets.UTF_8);
                break;
            default:
                Path file = DATA.resolve(path.substring(1)).normalize();
                if (file.startsWith(DATA) && Files.isRegularFile(file)) {
                    type = file.toString().endsWith(".png") ? "image/png" : JSON;
                    out = Files.readAllBytes(file);
                } else {
                    status = 404;
                    type = "text/plain; charset=utf-8";
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Decrypts {"data":{"a":...}} with the app's key; result 1 when it holds UserIdx, subscriptionId and token. */
    private static String subscription(String body) {
        try {
            String a = new JSONObject(body).getJSONObject("data").getString("a");
            JSONObject sub = new JSONObject(AES256Cipher.Companion.aes_decode(a, Const.INSTANCE.getENCRYPTION_KEY()));
            sub.getString("token");
            return new JSONObject().put("result", 1).put("UserIdx", sub.getString("UserIdx"))
                    .put("subscriptionId", sub.getString("subscriptionId")).toString();
        } catch (Exception e) {
            return "{\"result\":0,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
    }
}
