// Stand-in for the app's own message service (upload URL, file upload, register message, message data,
// video download, thank-you ping; push register/delete): an HTTP server on 127.0.0.1 that keeps in memory
// what is uploaded and serves it back. Start: java ... com.ixtenix.standin.MessageServiceStandIn [port].
package com.ixtenix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageServiceStandIn {

    static final String SECRET = "YOUR_SIGNATURE_SECRET";
    private final HttpServer server;
    private final String base;
    /** Upload URLs handed out and not used yet: token -> file extension. */
    private final Map<String, String> uploadTokens = new HashMap<>();
    /** Uploaded files: id -> {content type, bytes}. */
    private final Map<String, Object[]> files = new HashMap<>();
    /** Registered messages: id -> {video file id, poster file id}. */
    private final Map<String, String[]> messages = new HashMap<>();
    /** Thank-you pings by message id. */
    public final Map<String, Integer> thanks = new HashMap<>();
    /** Push registrations: device id -> push token. */
    public final Map<String, String> devices = new HashMap<>();
    private int next;

    public MessageServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        MessageServiceStandIn s = new MessageServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Message service stand-in at " + s.base + "; point the app at it with -Dvideomessage.baseUrl=" + s.base);
    }

    public String getBaseUrl() {
        return base;
    }

    public synchronized int getMessageCount() {
        return messages.size();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            byte[] in = x.getRequestBody().readAllBytes();
            synchronized (this) {
                if (path.equals("/bs/get-upload-service.jsp") && signed(q)) {
                    String token = "u" + ++next;
                    uploadTokens.put(token, q.get("ext"));
                    send(x, 200, "{\"fileParameterName\":\"file\",\"uploadServiceId\":\"standin\",\"uploadUrl\":\"" + base
                            + "/upload/" + token + "\",\"additionalParameters\":[{\"name\":\"ext\",\"value\":\"" + q.get("ext") + "\"}]}");
                } else if (path.startsWith("/upload/") && uploadTokens.containsKey(path.substring(8))) {
                    Map<String, Object[]> parts = parts(in, x.getRequestHeaders().getFirst("Content-Type"));
                    Object[] file = parts.get("file"), ext = parts.get("ext");
                    if (file == null || ext == null || !new String((byte[]) ext[1], StandardCharsets.UTF_8).equals(uploadTokens.remove(path.substring(8)))) {
                        send(x, 400, "bad upload");
                        return;
                    }
                    String id = "f" + ++next;
                    files.put(id, file);
                    send(x, 200, id);
                } else if (path.equals("/bs/register-message.jsp") && signed(q)) {
                    Map<String, String> body = form(new String(in, StandardCharsets.UTF_8));
                    String video = body.get("videoResponse"), poster = body.get("posterResponse");
                    if (!files.containsKey(video) || !files.containsKey(poster)) {
                        send(x, 400, "unknown upload");
                        return;
                    }
                    String id = "m" + ++next;
                    messages.put(id, new String[] {video, poster});
                    send(x, 200, "{\"messageUrl\":\"" + base + "/" + id + "\"}");
                } else if (path.equals("/bs/get-message-data.jsp") && messages.containsKey(q.get("id"))) {
                    send(x, 200, "{\"videoUrl\":\"" + base + "/file/" + messages.get(q.get("id"))[0] + "\",\"thanksUrl\":\"" + base
                            + "/bs/thanks.jsp?id=" + q.get("id") + "\"}");
                } else if (path.startsWith("/file/") && files.containsKey(path.substring(6))) {
                    Object[] file = files.get(path.substring(6));
                    if (file[0] != null) x.getResponseHeaders().set("Content-Type", (String) file[0]);
                    x.sendResponseHeaders(200, ((byte[]) file[1]).length);
                    x.getResponseBody().write((byte[]) file[1]);
                    x.close();
                } else if (path.equals("/bs/thanks.jsp") && messages.containsKey(q.get("id"))) {
                    thanks.merge(q.get("id"), 1, Integer::sum);
                    send(x, 200, "OK");
                } else if (path.equals("/push/register") && q.get("did") != null) {
                    devices.put(q.get("did"), q.get("pt"));
                    send(x, 200, "OK");
                } else if (path.startsWith("/push/delete/") && devices.remove(path.substring(path.lastIndexOf('/') + 1)) != null) {
                    send(x, 200, "OK");
                } else {
                    send(x, 404, "not found");
                }
            }
        } catch (Exception e) {
            send(x, 500, String.valueOf(e));
        }
    }

    /** Checks s = SHA-1 hex of udid + ts + secret, as the app signs its calls. */
    private static boolean signed(Map<String, String> q) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest((q.get("udid") + q.get("ts") + SECRET).getBytes(StandardCharsets.ISO_8859_1));
        return String.format("%040x", new BigInteger(1, d)).equals(q.get("s"));
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) {
            for (String p : s.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** multipart/form-data parts by name: {content type or null, bytes}. */
    private static Map<String, Object[]> parts(byte[] body, String type) {
        Map<String, Object[]> parts = new HashMap<>();
        byte[] delim = ("\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) + delim.length - 2;
        while (pos > delim.length - 3 && pos + 1 < body.length && body[pos] != '-') {
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos), end = indexOf(body, delim, head + 4);
            if (head < 0 || end < 0) break;
            String h = new String(body, pos, head - pos, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(h), ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(h);
            if (name.find()) parts.put(name.group(1), new Object[] {ct.find() ? ct.group(1).trim() : null, Arrays.copyOfRange(body, head + 4, end)});
            pos = end + delim.length;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange x, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }
}
