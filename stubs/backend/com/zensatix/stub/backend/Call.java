/*
 * Parses each request once, in the constructor, before any handler runs. The body is read whole
 * and then taken as multipart parts, a JSON object or a url-encoded form, checked in that order.
 * An encrypted params form field then replaces any JSON body through Endpoints.decrypt, and a
 * token form field wins over a Bearer header. Unreadable JSON or params make the constructor throw
 * IOException. Handlers read params through param and array, which give empty values instead of
 * null, and finish with json or send, which closes the exchange. A HEAD reply sends headers only.
 */
package com.zensatix.stub.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request as the app sends it: the query, the form or multipart fields, the uploaded files,
 * the decrypted params JSON (or a JSON body), and the token (form field or bearer header).
 */
final class Call {

    /**
     * A file part of a multipart request.
     */
    static final class Upload {
        final String field;
        final String fileName;
        final String type;
        final byte[] data;

        Upload(String field, String fileName, String type, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.type = type;
            this.data = data;
        }
    }

    final HttpExchange exchange;
    final String scheme;
    final String method;
    final String host;
    final String path;
    final Map<String, String> query;
    final Map<String, String> fields = new LinkedHashMap<>();
    final List<Upload> files = new ArrayList<>();
    JSONObject params = new JSONObject();
    String token = "";

    Call(HttpExchange exchange, String scheme, Endpoints endpoints) throws IOException {
        this.exchange = exchange;
        this.scheme = scheme;
        this.method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        this.host = uri.getRawAuthority() != null ? uri.getRawAuthority()
                : hostHeader != null ? hostHeader : "127.0.0.1";
        this.path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        this.query = form(uri.getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            multipart(body, type);
        } else if (text.startsWith("{")) {
            try {
                params = new JSONObject(text);
            } catch (Exception e) {
                throw new IOException("body not readable: " + e);
            }
        } else {
            fields.putAll(form(text));
        }
        if (fields.containsKey("params")) {
            try {
                params = endpoints.decrypt(fields.get("params"));
            } catch (Exception e) {
                throw new IOException("params not readable: " + e);
            }
        }
        if (fields.containsKey("token")) {
            token = fields.get("token");
        } else {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                token = auth.substring(7).trim();
            }
        }
    }

    /**
     * scheme://host of this request, for URLs the app reads back.
     */
    String base() {
        return scheme + "://" + host;
    }

    /**
     * A params value as text, "" when absent or null.
     */
    String param(String key) {
        Object value = params.opt(key);
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value).trim();
    }

    JSONArray array(String key) {
        JSONArray array = params.optJSONArray(key);
        if (array == null && params.optString(key).startsWith("[")) {
            try {
                array = new JSONArray(params.optString(key));
            } catch (Exception ignored) {
                // not an array
            }
        }
        return array == null ? new JSONArray() : array;
    }

    void json(Object json) throws IOException {
        send(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(method)) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
        exchange.close();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                map.put(name, value);
            }
        }
        return map;
    }

    /**
     * Splits a multipart/form-data body into fields and files.
     */
    private void multipart(byte[] body, String type) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                String partType = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        partType = line.substring(13).trim();
                    }
                }
                files.add(new Upload(name, fileName, partType, data));
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        String disposition = "";
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                disposition = line;
            }
        }
        for (String part : disposition.split(";")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
