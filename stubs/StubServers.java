// Stand-in for the servers the app talks to, which can't be had here; data in memory.
package stubs;

import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.util.*;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.*;
import org.java_websocket.server.*;
import org.json.JSONObject;

public class StubServers {
    public static final Map<String, String> tokens = new HashMap<>();
    public static final Map<String, String[]> users = new HashMap<>(); // password, bio, description
    public static final Set<String> favorites = new HashSet<>(); // "user>favourite"
    public static final List<String> feedback = new ArrayList<>();
    public static WebSocketServer messenger;

    public static synchronized void start() throws Exception {
        if (messenger != null) return;
        HttpsServer images = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        images.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
        api.setHttpsConfigurator(images.getHttpsConfigurator());
        api.createContext("/api/1/simple_interracial/", exchange -> send(exchange, 200, new JSONObject(api(exchange)).toString().getBytes()));
        api.start();

        images.createContext("/apps/simple_interracial/images/profile/", exchange -> {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            String name = exchange.getRequestURI().getPath().replaceFirst(".*/(.*)\\.jpg$", "$1");
            send(exchange, users.containsKey(name) ? 200 : 404, jpeg.toByteArray());
        });
        images.start();

        messenger = new WebSocketServer(new InetSocketAddress("127.0.0.2", 443)) {
            public void onOpen(WebSocket socket, ClientHandshake handshake) {
                socket.setAttachment(handshake.getResourceDescriptor().replaceFirst(".*\\?", "&") + "&");
            }

            public void onMessage(WebSocket from, String text) {
                try {
                    JSONObject message = new JSONObject(text);
                    String to = message.getString("to");
                    message.put("from", from.<String>getAttachment().replaceFirst(".*&username=([^&]*).*", "$1"));
                    for (WebSocket socket : getConnections()) {
                        String user = socket.getAttachment();
                        if (socket != from && (user.contains("&username=" + to + "&") || user.contains("&room=" + to + "&"))) {
                            socket.send(message.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onClose(WebSocket socket, int code, String reason, boolean remote) {}
            public void onError(WebSocket socket, Exception e) {}
            public void onStart() {}
        };
        messenger.setReuseAddr(true);
        messenger.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(SSLContext.getDefault()));
        messenger.start();
    }

    static Map<String, String> form(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) fields.put(nameValue[0], URLDecoder.decode(nameValue[1], java.nio.charset.StandardCharsets.UTF_8));
        }
        return fields;
    }

    static synchronized Map<String, Object> api(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        String user = tokens.get(form.get("token")), other = form.get("username"), call = path[4];
        if (call.equals("melon_signin")) {
            String[] known = users.putIfAbsent(other, new String[]{form.get("password"), "", ""});
            if (known != null && !known[0].equals(form.get("password"))) return Map.of("error", "Wrong password");
            String token = UUID.randomUUID().toString();
            tokens.put(token, other);
            return Map.of("token", token);
        }
        if (call.equals("get_profile_info")) {
            String[] profile = users.get(path[5]);
            return Map.of("username", path[5], "bio", profile[1], "description", profile[2]);
        }
        if (user == null) return Map.of("error", "Sign in first");
        if (call.equals("profile_update")) users.put(user, new String[]{users.get(user)[0], form.get("bio"), form.get("description")});
        if (call.equals("feedback_add")) feedback.add(user + ": " + form.get("text"));
        if (call.equals("favorite_add")) favorites.add(user + ">" + other);
        if (call.equals("favorite_delete")) favorites.remove(user + ">" + other);
        return Map.of("favorited", favorites.contains(user + ">" + other));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
