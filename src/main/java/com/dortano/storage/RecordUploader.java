/*
 * Uploads readings as one JSON array. uploadRecords checks the URL, the list and the shared busy
 * flag on the calling thread, sets the flag, and then on a new thread builds the body with toJson
 * and sends it with post. Any status other than 200, or an exception, falls through to clearing
 * the flag at the end of that thread.
 */
package com.dortano.storage;

import com.dortano.common.AppConfig;
import com.dortano.common.DeviceHolder;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class RecordUploader {

    /**
     * POSTs BloodSugarData or BloodSugarRecord on a background thread, unless an upload runs. On
     * HTTP 200 markUploaded marks them and clears isUploadBusy; on a failure the rows stay pending.
     */
    public static <T> void uploadRecords(final ArrayList<T> list) {
        final String uploadUrl = AppConfig.getUploadUrl();
        // With an upload already running, this call does nothing; its list is not kept for later.
        if (uploadUrl == null || list.isEmpty() || SN_MainHandler.isUploadBusy) return;
        // Set before the thread starts, so a second call right after this one already sees it
        // busy.
        SN_MainHandler.isUploadBusy = true;
        // Read now, so every BloodSugarData in the list carries the meter connected at call time;
        // null when none has connected.
        final String meterAddress = DeviceHolder.getDevice() == null ? null : DeviceHolder.getDevice().getAddress();
        new Thread(() -> {
            try {
                if (post(uploadUrl, toJson(list, meterAddress)) == HttpURLConnection.HTTP_OK) {
                    DatabaseManager.markUploaded(list);
                    return;
                }
            } catch (IOException | JSONException e) {
                // Network and JSON failures are only logged; falling through clears the flag so
                // that a later call can try again.
                LogUtil.log("RecordUploader", "upload failed: " + e);
            }
            SN_MainHandler.isUploadBusy = false;
        }).start();
    }

    private static <T> String toJson(ArrayList<T> list, String meterAddress) throws JSONException {
        JSONArray array = new JSONArray();
        for (T item : list) {
            JSONObject json = new JSONObject();
            // Anything that is not a BloodSugarData is taken to be a BloodSugarRecord.
            if (item instanceof BloodSugarData) {
                BloodSugarData data = (BloodSugarData) item;
                // Example: value 5.6f and temperature 36.5f become the strings "5.6" and "36.5",
                // and time is epoch milliseconds; a null meterAddress leaves the macAddress key
                // out, since JSONObject.put with null removes it.
                json.put("value", String.valueOf(data.getBloodSugarValue()))
                        .put("temperature", String.valueOf(data.getTemperature()))
                        .put("time", data.getCreatTime().getTime()).put("macAddress", meterAddress);
            } else {
                BloodSugarRecord record = (BloodSugarRecord) item;
                // Record fields go in with their own types, and each record carries its own stored
                // macAddress, not the current meter's.
                json.put("value", record.getBloodSugarValue()).put("temperature", record.getTemperature())
                        .put("time", record.getCreatTime().getTime()).put("macAddress", record.getMacAddress());
            }
            array.put(json);
        }
        return array.toString();
    }

    /** Sends the stored tokens, if any, as headers. */
    private static int post(String uploadUrl, String body) throws IOException {
        // openConnection does not connect yet; the request goes out when the output stream is
        // opened.
        HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // tokens[0] is sent as accessToken and tokens[1] as sessionKey.
            String[] tokens = DatabaseManager.getStoredTokens();
            if (tokens != null) {
                connection.setRequestProperty("accessToken", tokens[0]);
                connection.setRequestProperty("sessionKey", tokens[1]);
            }
            // Closing the stream finishes the body before getResponseCode waits for the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return connection.getResponseCode();
        } finally {
            // Releases the connection even when writing the body or reading the status throws.
            connection.disconnect();
        }
    }
}
