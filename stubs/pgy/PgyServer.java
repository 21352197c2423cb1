/*
 * Stand-in for pgy's upload API, which can't be reached from here: a small server on this machine
 * that takes an app upload the way the plugin sends it and serves a QR code for each uploaded build.
 */
package pgy;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PgyServer {

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    private final HttpServer server;
    /** the download link of each uploaded build, by its key */
    private final Map<String, String> links = new ConcurrentHashMap<>();
    /** the last upload's form fields and file size, for the tests */
    public volatile Map<String, String> lastFields;
    public volatile long lastFileSize;

    public PgyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/apiv2/app/upload", this::upload);
        server.createContext("/qrcode/", this::qrcode);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void upload(HttpExchange exchange) throws IOException {
        // ISO-8859-1 keeps each byte of the file as one char
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "--");
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] file = null;
        for (String part : body.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) {
                continue;
            }
            byte[] value = part.substring(headEnd + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (name.group(3) != null) {
                fileName = name.group(3);
                file = value;
            } else {
                fields.put(name.group(1), new String(value, UTF_8));
            }
        }
        lastFields = fields;
        JsonObject answer = new JsonObject();
        // Any non-empty _api_key passes here, whereas the real pgy service rejects keys that
        // belong to no account.
        String error = fields.getOrDefault("_api_key", "").isEmpty() ? "_api_key is empty" : file == null ? "file is missing" : null;
        if (error != null) {
            answer.addProperty("code", 1001);
            answer.addProperty("message", error);
        } else {
            lastFileSize = file.length;
            String key;
            try {
                key = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            links.put(key, url() + "/" + key.substring(0, 6));
            JsonObject data = new JsonObject();
            data.addProperty("buildKey", key);
            data.addProperty("buildType", 2);
            data.addProperty("buildIsLastest", 1);
            data.addProperty("buildFileSize", file.length);
            data.addProperty("buildName", fileName.replaceFirst("\\.apk$", ""));
            data.addProperty("buildUpdateDescription", fields.getOrDefault("buildUpdateDescription", ""));
            data.addProperty("buildShortcutUrl", key.substring(0, 6));
            data.addProperty("buildQRCodeURL", url() + "/qrcode/" + key);
            data.addProperty("buildCreated", now);
            data.addProperty("buildUpdated", now);
            answer.addProperty("code", 0);
            answer.addProperty("message", "");
            answer.add("data", data);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(UTF_8));
    }

    private void qrcode(HttpExchange exchange) throws IOException {
        String link = links.get(exchange.getRequestURI().getPath().substring("/qrcode/".length()));
        if (link == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 256, 256), "PNG", png);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
