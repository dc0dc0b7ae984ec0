/*
 * Stand-in for the readings' server, which can't be had: on 127.0.0.1 and a free port, it keeps the
 * JSON array that RecordUploader POSTs to /records and answers 200, or 400 to other bodies.
 */
package com.dortano.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ReadingsServer {

    private final HttpServer server;
    private final List<JSONObject> records = new ArrayList<>();
    private Headers lastHeaders;

    public ReadingsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/records", this::receive);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/records";
    }

    public synchronized List<JSONObject> getRecords() {
        return new ArrayList<>(records);
    }

    public synchronized Headers getLastHeaders() {
        return lastHeaders;
    }

    public void stop() {
        server.stop(0);
    }

    private void receive(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        try {
            JSONArray array = new JSONArray(body);
            synchronized (this) {
                for (int i = 0; i < array.length(); i++) {
                    records.add(array.getJSONObject(i));
                }
                lastHeaders = exchange.getRequestHeaders();
            }
        } catch (JSONException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
