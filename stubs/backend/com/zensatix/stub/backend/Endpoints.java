package com.zensatix.stub.backend;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's endpoint strings and request key, read from the same strings_http.xml the app is built
 * with: which resource a request path belongs to, and the AES/CBC key and IV of the params field.
 */
final class Endpoints {

    static final String XML = "src/main/res/values/strings_http.xml";

    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> routes = new HashMap<>();
    private final byte[] key;
    private final byte[] iv;

    Endpoints(File xml) throws IOException {
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string name=\"([^\"]+)\"[^>]*>([^<]*)</string>").matcher(text);
        while (m.find()) {
            String value = m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&apos;", "'").replace("&amp;", "&");
            values.put(m.group(1), value);
            String path = value.startsWith("http") ? URI.create(value).getPath() : value;
            if (path.startsWith("/") && path.length() > 1 && !m.group(1).startsWith("AES_")) {
                routes.put(path, m.group(1));
            }
        }
        key = values.get("AES_SERVICE_KEY").getBytes(StandardCharsets.UTF_8);
        iv = values.get("AES_SERVICE_IV").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * strings_http.xml under the working folder or the nearest folder above it.
     */
    static File find() {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File xml = new File(dir, XML);
            if (xml.isFile()) {
                return xml;
            }
        }
        throw new IllegalStateException(XML + " not found from " + System.getProperty("user.dir"));
    }

    /**
     * The resource name of a request path: the path itself, or the longest endpoint path it ends
     * with (the fixed bases in UrlManage put a prefix before the resource's path).
     */
    String route(String path) {
        String name = routes.get(path);
        if (name != null) {
            return name;
        }
        String best = null;
        for (String p : routes.keySet()) {
            if (path.endsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : routes.get(best);
    }

    /**
     * The JSON the app put in the params field: AES/CBC/PKCS5 with the app's key and IV,
     * Base64-encoded (plain JSON is taken as it is).
     */
    JSONObject decrypt(String params) throws Exception {
        String text = params.trim();
        if (!text.startsWith("{")) {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            text = new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        }
        return new JSONObject(text);
    }
}
