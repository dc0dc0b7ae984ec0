/*
 * Stand-in for the readings' server, which can't be had: an HTTP server on 127.0.0.1 and a free port
 * that takes the JSON array of readings that RecordUploader POSTs to /records, keeps the records it
 * parsed with the headers of the last request, and answers 200, or 400 to a body that is not that JSON.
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
            List<JSONObject> parsed = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject record = array.getJSONObject(i);
                for (String key : new String[]{"value", "temperature", "time", "macAddress"}) {
                    record.get(key);
                }
                parsed.add(record);
            }
            synchronized (this) {
                records.addAll(parsed);
                lastHeaders = exchange.getRequestHeaders();
            }
        } catch (JSONException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
