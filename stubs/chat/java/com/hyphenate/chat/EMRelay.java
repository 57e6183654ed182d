// Stand-in for the chat SDK's link to its cloud service: HTTP calls to the relay endpoints (/im/...) of the stub
// server, whose address is the app's BASE_URL meta-data. Replies use the server's {code, msg, data} envelope.
package com.hyphenate.chat;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class EMRelay {
    /** A failed relay call: code is the envelope's code (or -1 when the server could not be reached). */
    static final class Failure extends IOException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final String baseUrl;
    volatile String token;

    EMRelay(Context context) {
        String url;
        try {
            url = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("BASE_URL");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        baseUrl = url;
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POSTs a JSON body to /im/{path} and returns the envelope's data. */
    JsonElement post(String path, JsonObject body) throws IOException {
        return call(path, "application/json", body.toString().getBytes("UTF-8"));
    }

    JsonElement call(String path, String contentType, byte[] body) throws IOException {
        String query = token == null ? "" : (path.contains("?") ? "&" : "?") + "token=" + encode(token);
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/im/" + path + query).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        JsonObject envelope;
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            envelope = JsonParser.parseString(new String(readAll(in), "UTF-8")).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new Failure(-1, String.valueOf(e.getMessage()));
        } finally {
            connection.disconnect();
        }
        int code = envelope.get("code").getAsInt();
        if (code != 200) throw new Failure(code, envelope.has("msg") ? envelope.get("msg").getAsString() : "");
        return envelope.get("data");
    }

    /** Stores a local file on the server (a multipart "file" part) and returns the absolute URL it is served under. */
    String upload(String localPath) throws IOException {
        File file = new File(localPath);
        String boundary = "----relay" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + encode(file.getName())
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        try (InputStream in = new FileInputStream(file)) {
            body.write(readAll(in));
        }
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        return baseUrl + call("file", "multipart/form-data; boundary=" + boundary, body.toByteArray()).getAsString();
    }

    static void download(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) throw new Failure(connection.getResponseCode(), "download failed");
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                out.write(readAll(in));
            }
        } finally {
            connection.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
