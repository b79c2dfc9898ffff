/*
 * A JDK HttpServer on the loopback address and a port the system assigns, serving every path
 * through one handler. The handler logs the path to served, runs any onRequest hook for that path,
 * then sends the mapped body with 200, or an empty 404. The maps and the list are concurrent
 * collections because the handler runs on server threads while tests read and change them.
 */
package com.ralbetix.ecv.sdk.player;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local HTTP server on 127.0.0.1 answering each path from a map of bodies, 404 otherwise. */
final class LocalHttpServer implements AutoCloseable {
    final Map<String, String> bodies = new ConcurrentHashMap<>();
    final Map<String, Runnable> onRequest = new ConcurrentHashMap<>();
    final List<String> served = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    LocalHttpServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every request path.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            served.add(path);
            Runnable hook = onRequest.get(path);
            if (hook != null) {
                // The hook runs before the headers are sent, so it can hold back or change the
                // response, for example by adding a body.
                hook.run();
            }
            String body = bodies.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            // A length of -1 sends no body with the 404. A 200 declares the exact byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url(String path) {
        // The port is read from the bound address, so each server instance yields its own URLs.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
    }
}
