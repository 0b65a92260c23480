// Stand-in for the purchase server (purchase-server.example), which is not here. It listens on
// 127.0.0.1 and is reached as the JVM's HTTP proxy, so the addresses in the app stay as written.
// A user is unpaid (state 0) until a test's own call to markPaid; each order request gets a new
// order number for that user and game.
package com.brasalin.server;

import com.obbetia.framework.skysdk.util.SkyDataDecomposer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class PurchaseServer implements HttpHandler {
    /** The price of one game, in fen. */
    public static final int PRICE = 300;

    private final Set<String> paidUsers = new HashSet<>();
    private final AtomicInteger orderCount = new AtomicInteger();
    private HttpServer server;

    /**
     * Listens on a free port of 127.0.0.1 and points the JVM's http.proxyHost/http.proxyPort at it.
     */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void markPaid(int userId, int gameId) {
        paidUsers.add(userId + "/" + gameId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        SkyDataDecomposer query = new SkyDataDecomposer(exchange.getRequestURI().getRawQuery());
        String user = query.getStringValue("user_id");
        String game = query.getStringValue("game_id");
        String path = exchange.getRequestURI().getPath();
        String body;
        if (user == null || game == null) {
            body = "{\"ret\":-1,\"msg\":\"missing user_id or game_id\"}";
        } else if (path.endsWith("/buy_game_get_state.php")) {
            boolean paid;
            synchronized (this) {
                paid = paidUsers.contains(user + "/" + game);
            }
            body = "{\"ret\":0,\"msg\":\"ok\",\"state\":" + (paid ? 1 : 0) + "}";
        } else if (path.endsWith("/buy_game_get_order.php")) {
            String num = game + "-" + user + "-" + orderCount.incrementAndGet();
            body = "{\"ret\":0,\"msg\":\"ok\",\"num\":\"" + num + "\",\"price\":" + PRICE + "}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
