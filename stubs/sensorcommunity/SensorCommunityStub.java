/*
 * Stand-in for the sensor.community data API (https://data.sensor.community/airrohr/v1/sensor/<id>/),
 * which can't be reached here: a small HTTP server on 127.0.0.1, using only the JDK. It answers
 * GET /airrohr/v1/sensor/<id>/ from a plain readings file, read again at each request. Each line of
 * that file is "<id> <PM10> <PM2.5> <UTC time as yyyy-MM-dd HH:mm:ss>"; the answer is the API's JSON
 * array holding that one reading. An id the file lacks gets 404 with a plain-text body.
 *
 * Start: java stubs/sensorcommunity/SensorCommunityStub.java <port> <readings file>
 */
package sensorcommunity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SensorCommunityStub {

    private static final String PATH = "/airrohr/v1/sensor/";

    public static HttpServer start(int port, Path readings) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> answer(exchange, readings));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path readings) throws IOException {
        String id = exchange.getRequestURI().getPath().substring(PATH.length()).replace("/", "");
        int status = 404;
        String type = "text/plain";
        String body = "No sensor " + id;
        for (String line : Files.readAllLines(readings, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+", 4);
            if (fields.length == 4 && fields[0].equals(id)) {
                status = 200;
                type = "application/json";
                body = "[{\"timestamp\":\"" + fields[3] + "\",\"sensordatavalues\":["
                        + "{\"value_type\":\"P1\",\"value\":\"" + fields[1] + "\"},"
                        + "{\"value_type\":\"P2\",\"value\":\"" + fields[2] + "\"}]}]";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("sensor.community stand-in at http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }
}
