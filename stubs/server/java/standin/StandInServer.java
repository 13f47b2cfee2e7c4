// Stand-in for the servers the app talks to, which can't be had here: the scores server
// (https://scores-server.example/<handler>.ashx), the push registration server
// (https://push.example/Android/AndroidPush.ashx), the purchase validation server
// (https://api.example/InApp.ashx) and the image hosts (http://logos.example/... and the others in
// stubs/hosts). It listens on the loopback address, ports 443 (TLS, with the certificate scripts/certificate.sh
// makes into the test JVM's trust store) and 80; stubs/hosts points the host names here.
// Protocol and the choices made where the app's code does not pin them: stubs/server/NOTES.md.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** Request parameters that select data; the others (myCheck, appversion, oa) are ignored. */
    private static final List<String> SELECTING = Arrays.asList("tid", "idl", "th", "ta", "gt", "gs", "pid", "round");
    /** Packages the app never decrypts (Downloader.getFromSpecificHandler). */
    private static final List<String> PLAIN = Arrays.asList("12", "40", "41", "998");

    private static final byte[] PNG = png();
    private static StandInServer instance;
    private HttpServer https, http;

    private final Map<String, String> data = new ConcurrentHashMap<>();
    private final List<String> pushBodies = Collections.synchronizedList(new ArrayList<>());
    private final List<String> purchaseBodies = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile int pushStatus = 200;

    private StandInServer() {
    }

    /** Starts the server once per JVM and returns it, emptied of the data of earlier callers. */
    public static synchronized StandInServer start() throws Exception {
        if (instance == null) {
            StandInServer server = new StandInServer();
            InetAddress loopback = InetAddress.getLoopbackAddress();

            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", server::handleHttps);
            https.start();
            server.https = https;

            server.http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            server.http.createContext("/", server::handleImage);
            server.http.start();
            instance = server;
        }
        instance.clear();
        return instance;
    }

    /** Stops the server, so that nothing answers until the next start. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.https.stop(0);
            instance.http.stop(0);
            instance = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    public void clear() {
        data.clear();
        pushBodies.clear();
        purchaseBodies.clear();
        requests.clear();
        pushStatus = 200;
    }

    /**
     * Holds the plain text the scores server answers for the handler (SuperligaHandler, CLHandler),
     * the package id and the selecting parameters, given as "name", "value" pairs.
     */
    public StandInServer put(String handler, String packageId, String body, String... params) {
        data.put(key(handler, packageId, pairs(params)), body);
        return this;
    }

    /**
     * Loads a data folder: each file is named handler_package[_name=value...].json (or .txt), and
     * "{today}" in its text stands for today's date (UTC, ddMMyyyy).
     */
    public StandInServer load(Path folder) throws IOException {
        String today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("ddMMyyyy"));
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString();
                if (!name.contains("_"))
                    continue;
                String[] parts = name.substring(0, name.lastIndexOf('.')).split("_");
                List<String> params = new ArrayList<>();
                for (int i = 2; i < parts.length; i++)
                    params.addAll(Arrays.asList(parts[i].split("=", 2)));
                put(parts[0], parts[1], Files.readString(file).trim().replace("{today}", today), params.toArray(new String[0]));
            }
        }
        return this;
    }

    /** The status the push registration answers with (200 by default). */
    public void setPushStatus(int status) {
        pushStatus = status;
    }

    /** The PushAndroid bodies posted so far. */
    public List<String> pushBodies() {
        return new ArrayList<>(pushBodies);
    }

    /** The InAppInModel bodies posted so far. */
    public List<String> purchaseBodies() {
        return new ArrayList<>(purchaseBodies);
    }

    /** The scores server requests so far, as "handler packageId" with the query. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static Map<String, String> pairs(String... params) {
        Map<String, String> map = new TreeMap<>();
        for (int i = 0; i + 1 < params.length; i += 2)
            map.put(params[i], params[i + 1]);
        return map;
    }

    private static String key(String handler, String packageId, Map<String, String> params) {
        StringBuilder key = new StringBuilder(handler).append('/').append(packageId);
        for (Map.Entry<String, String> entry : params.entrySet())
            if (SELECTING.contains(entry.getKey()))
                key.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        return key.toString();
    }

    private void handleHttps(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (host != null && host.startsWith("push.example") && path.equals("/Android/AndroidPush.ashx")) {
                pushBodies.add(new String(body, StandardCharsets.UTF_8));
                reply(exchange, pushStatus, "");
            } else if (host != null && host.startsWith("api.example") && path.equals("/InApp.ashx")) {
                // A licence check: always refused, never a signed record.
                purchaseBodies.add(new String(body, StandardCharsets.UTF_8));
                reply(exchange, 403, "");
            } else if (path.endsWith(".ashx")) {
                scores(exchange, path.substring(1, path.length() - ".ashx".length()).replace("HandlerPerform", "Handler"));
            } else {
                reply(exchange, 404, "");
            }
        } catch (Exception e) {
            reply(exchange, 500, "");
        }
    }

    private void scores(HttpExchange exchange, String handler) throws Exception {
        Map<String, String> query = new TreeMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            String[] pair = part.split("=", 2);
            query.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        String packageId = query.getOrDefault("packageid", "");
        requests.add(handler + " " + packageId + " " + raw);
        String body = data.get(key(handler, packageId, query));
        if (body == null)
            reply(exchange, 404, "");
        else
            reply(exchange, 200, PLAIN.contains(packageId) ? body : encrypt(body));
    }

    /** AES/CBC/PKCS5 with the key and IV of Globals.decrypt, then Base64. */
    static String encrypt(String text) throws Exception {
        byte[] key = new byte[16];
        byte[] literal = "ENCRYPTION_KEY".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(literal, 0, key, 0, literal.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        byte[] png = PNG;
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        exchange.close();
    }

    /** A plain 16 x 16 grey square. */
    private static byte[] png() {
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size * 3; x++)
                raw[i++] = (byte) 0x90;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length + 64];
        byte[] compressed = Arrays.copyOf(buffer, deflater.deflate(buffer));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", compressed);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long value = crc.getValue();
        out.writeBytes(new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }
}
