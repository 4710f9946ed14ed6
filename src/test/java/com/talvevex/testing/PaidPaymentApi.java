/*
 * Runs a local HTTP server that gives every request the same JSON reply marking the order paid.
 * While the server is open, the payment.api.url system property points at it. Requests whose path
 * ends in /orders also have the Amount field of their JSON body recorded, in arrival order. Meant
 * for try-with-resources: close stops the server and puts back the property value that existed
 * before.
 */
package com.talvevex.testing;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A payment API that answers paid, for tests only: while open, payment.api.url points at it, so a
 * screen's onPaymentSuccess chain runs. Keeps the amounts of the orders it was sent.
 */
public final class PaidPaymentApi implements AutoCloseable {

    /**
     * The server's handler thread appends to this list while the test thread reads it, which is
     * why it is a CopyOnWriteArrayList.
     */
    public final List<Double> amounts = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    /**
     * Holds the property value from before construction, or null when none was set.
     */
    private final String previous;

    public PaidPaymentApi() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 selects the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = "{\"orderCode\":1,\"paid\":true}";
            // Only order requests are recorded, but every path gets the same paid reply.
            if (exchange.getRequestURI().getPath().endsWith("/orders")) {
                try {
                    amounts.add(new JSONObject(body).getDouble("Amount"));
                } catch (Exception e) {
                    // A body that is not JSON or has no numeric Amount makes the handler throw
                    // before it replies.
                    throw new IOException(e);
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        previous = System.getProperty("payment.api.url");
        // The property is set only after start, so the real port is known.
        System.setProperty("payment.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @Override
    public void close() {
        server.stop(0);
        // Only a value that existed before is put back; when there was none, the property keeps
        // the address set here.
        if (previous != null) {
            System.setProperty("payment.api.url", previous);
        }
    }
}
