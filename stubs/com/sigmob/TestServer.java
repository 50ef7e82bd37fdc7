package com.sigmob;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Stands in for the ad's servers on 127.0.0.1: serves set answers and records every request. */
public class TestServer implements Closeable {
    /** Each request as "METHOD path?query", the query decoded. */
    public final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            hits.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
            Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[]{200, new byte[0]});
            byte[] body = (byte[]) answer[1];
            if (answer.length > 2) exchange.getResponseHeaders().add("Location", (String) answer[2]);
            exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void serve(String path, int status, byte[] body) {
        answers.put(path, new Object[]{status, body});
    }

    public void redirect(String path, String location) {
        answers.put(path, new Object[]{302, new byte[0], location});
    }

    public int count(String part) {
        synchronized (hits) {
            return (int) hits.stream().filter(hit -> hit.contains(part)).count();
        }
    }

    /** Runs the main looper at least once, then until the condition holds, failing after five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
