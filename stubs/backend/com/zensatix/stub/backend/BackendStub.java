package com.zensatix.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's HTTP backend (the maker's servers, which can't be had), plus the outside
 * services the app calls by fixed address: a small working server on 127.0.0.1 built on the JDK's
 * com.sun.net.httpserver, holding its state in memory. It answers every endpoint of
 * src/main/res/values/strings_http.xml (read at start, with the AES key and IV the app encrypts
 * the params field with): accounts with SMS codes, passwords and WeChat/QQ/Weibo openids, tokens,
 * profiles, each user's health records, watch dials, firmware and app releases with their files,
 * uploads, feedback and logs, weather, and a plain AI assistant.
 * <p>
 * Start: {@code BackendStub stub = BackendStub.start(0)} (0 = any free port) in the test or run
 * JVM, from the project folder (strings_http.xml is looked up from user.dir); {@code stub.url()},
 * {@code stub.port()}, {@code stub.stop()}.
 * <p>
 * System properties of a run ({@link #setSystemProperties()} sets them all):
 * <ul>
 * <li>zensatix.http.host = url(): HttpSetting asks it for the base setting, whose answer makes
 * this server the api, account, common, upgrade and package host.</li>
 * <li>http.proxyHost = 127.0.0.1, http.proxyPort = port(), and the same for https.proxyHost and
 * https.proxyPort: OkHttp asks the JVM's default ProxySelector, so requests to fixed outside
 * hosts (the map service's weather at http://api.map.baidu.com/weather/v1/, UrlManage's common,
 * log and feedback bases, WeChat and Weibo, the .invalid hosts of the AI and resource strings)
 * reach this port, while 127.0.0.1 itself stays direct (http.nonProxyHosts). Plain requests come
 * in proxy form; HTTPS comes as CONNECT, answered with TLS under a certificate for that host
 * signed by the server's own CA.</li>
 * <li>javax.net.ssl.trustStore = trustStore().getPath(), javax.net.ssl.trustStorePassword =
 * changeit: the CA made at start, so the app accepts those certificates.</li>
 * </ul>
 * SMS codes are "sent" to this server's log (standard output, "[backend stand-in] SMS to ...");
 * a test reads the last one sent to a phone with {@link #smsCode(String)}.
 */
public final class BackendStub {

    /**
     * Answers one request: the JSON to send, or null when it has sent the reply itself.
     */
    interface Handler {
        Object handle(Call c) throws Exception;
    }

    private final Endpoints endpoints;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Accounts accounts;
    private final Health health;
    private final Catalog catalog;
    private final Tls tls;
    private final ExecutorService pool;
    private final ServerSocket front;
    private final HttpServer plain;
    private final HttpServer secure;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final InetAddress loopback;
    private volatile boolean stopped;

    private BackendStub(int port, File strings) throws IOException {
        endpoints = new Endpoints(strings);
        loopback = InetAddress.getByName("127.0.0.1");
        accounts = new Accounts(this::removed);
        health = new Health(accounts);
        try {
            catalog = new Catalog(accounts);
            tls = new Tls();
        } catch (Exception e) {
            throw new IOException("backend stand-in not set up", e);
        }
        accounts.register(handlers);
        health.register(handlers);
        catalog.register(handlers);
        new Weather().register(handlers);
        new Assistant(accounts, health).register(handlers);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        plain = server("http");
        secure = server("https");
        front = new ServerSocket(port, 50, loopback);
        pool.execute(this::accept);
    }

    /**
     * Starts a backend on 127.0.0.1:port (0 for any free port).
     */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port, Endpoints.find());
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return front.getLocalPort();
    }

    /**
     * The last SMS code sent to phone, or null.
     */
    public String smsCode(String phone) {
        return accounts.lastCode(phone);
    }

    /**
     * The app key sent with the last SMS code to phone, or null.
     */
    public String smsKey(String phone) {
        return accounts.lastKey(phone);
    }

    /**
     * The feedback forms received so far, oldest first (each the request's params).
     */
    public List<JSONObject> feedback() {
        return catalog.feedback();
    }

    /**
     * Publishes a firmware package (a zip) for the band model the app asks for by this app id.
     */
    public void releaseFirmware(String appId, String version, byte[] zip, String note) throws Exception {
        catalog.release(appId, version, zip, note);
    }

    /**
     * PKCS12 trust store (password changeit) holding this server's CA.
     */
    public File trustStore() {
        return tls.trustStore();
    }

    /**
     * Points this JVM at the server: host setting, HTTP and HTTPS proxy, trust store.
     */
    public void setSystemProperties() {
        System.setProperty("zensatix.http.host", url());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", Tls.PASSWORD);
    }

    public void stop() {
        stopped = true;
        close(front);
        plain.stop(0);
        secure.stop(0);
        for (Socket s : sockets) {
            close(s);
        }
        pool.shutdownNow();
    }

    private void removed(String userId) {
        health.removed(userId);
        catalog.removed(userId);
    }

    private HttpServer server(final String scheme) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", exchange -> handle(exchange, scheme));
        server.setExecutor(pool);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange, String scheme) throws IOException {
        Call c;
        try {
            c = new Call(exchange, scheme, endpoints);
        } catch (Exception e) {
            byte[] body = Util.fail(Util.FAILED, e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        try {
            if (("GET".equals(c.method) || "HEAD".equals(c.method)) && catalog.serve(c)) {
                return;
            }
            String name = endpoints.route(c.path);
            Handler handler = name == null ? null : handlers.get(name);
            if (handler == null) {
                handler = handlers.get(c.path);
            }
            if (handler == null) {
                c.send(404, "application/json", Util.fail(404, "no such path: " + c.path).toString()
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object reply = handler.handle(c);
            if (reply != null) {
                c.json(reply);
            }
        } catch (Util.Denied e) {
            c.json(Util.fail(e.code, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            c.send(500, "application/json", Util.fail(Util.FAILED, String.valueOf(e)).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    private void accept() {
        while (!stopped) {
            try {
                final Socket client = front.accept();
                sockets.add(client);
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                if (stopped) {
                    return;
                }
            }
        }
    }

    /**
     * Hands a connection to the plain server, or after CONNECT (a proxy tunnel) to the TLS one
     * through TLS made here for the tunnel's host.
     */
    private void relay(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String line = new String(readLine(in), StandardCharsets.ISO_8859_1);
            if (line.startsWith("CONNECT ")) {
                while (readLine(in).length > 2) {
                    // the rest of the CONNECT head
                }
                String target = line.split(" ")[1];
                String host = target.startsWith("[") ? target.substring(1, target.indexOf(']'))
                        : target.lastIndexOf(':') > 0 ? target.substring(0, target.lastIndexOf(':')) : target;
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.context(host).getSocketFactory()
                        .createSocket(client, host, client.getPort(), true);
                ssl.setUseClientMode(false);
                sockets.add(ssl);
                ssl.startHandshake();
                pipe(ssl, secure.getAddress().getPort(), new byte[0]);
            } else {
                pipe(client, plain.getAddress().getPort(), line.getBytes(StandardCharsets.ISO_8859_1));
            }
        } catch (Exception e) {
            close(client);
        }
    }

    private static byte[] readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            line.write(b);
            if (b == '\n' || line.size() > 16384) {
                break;
            }
        }
        return line.toByteArray();
    }

    private void pipe(final Socket client, int port, byte[] first) throws IOException {
        final Socket server = new Socket(loopback, port);
        sockets.add(server);
        server.setTcpNoDelay(true);
        server.getOutputStream().write(first);
        pool.execute(() -> copy(client, server));
        copy(server, client);
    }

    private void copy(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // already closed
        }
        if (c instanceof Socket) {
            sockets.remove(c);
        }
    }
}
