/*
 * Makes a fresh CA at each start and signs a certificate for each asked host with it. Clients
 * accept these hosts only through the temporary trust store, unlike the public certificates the
 * real hosts present. Every host shares one RSA key, and each certificate is valid from a day ago
 * for a year.
 */
package com.zensatix.stub.backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The certificates of the HTTPS tunnels the backend answers in place of outside hosts: a CA of its
 * own, made at start, and for each host a certificate it signs. The CA goes into a PKCS12 trust
 * store (password {@link #PASSWORD}) that a run names in javax.net.ssl.trustStore.
 */
final class Tls {

    static final String PASSWORD = "changeit";
    private static final String SHA256_RSA = "1.2.840.113549.1.1.11";

    private final KeyPair caKeys;
    private final KeyPair hostKeys;
    private final byte[] caName;
    private final X509Certificate ca;
    private final File trustStore;
    private final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Tls() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        caKeys = generator.generateKeyPair();
        hostKeys = generator.generateKeyPair();
        caName = name("Zensatix backend stand-in CA");
        byte[] caExtensions = seq(
                seq(oid("2.5.29.19"), der(0x01, new byte[]{(byte) 0xff}), octets(seq(der(0x01, new byte[]{(byte) 0xff})))),
                seq(oid("2.5.29.15"), der(0x01, new byte[]{(byte) 0xff}), octets(der(0x03, new byte[]{1, 0x06}))));
        ca = certificate(caName, caKeys.getPublic(), caExtensions);
        // The trust store is a temporary file deleted at exit, so its path changes with each run
        // and must be read from trustStore() after construction.
        trustStore = File.createTempFile("backend-ca", ".p12");
        trustStore.deleteOnExit();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("backend-ca", ca);
        try (OutputStream out = new FileOutputStream(trustStore)) {
            store.store(out, PASSWORD.toCharArray());
        }
    }

    File trustStore() {
        return trustStore;
    }

    /**
     * A server context whose certificate names host (a DNS name or an IP address).
     */
    SSLContext context(String host) {
        return contexts.computeIfAbsent(host.toLowerCase(Locale.ROOT), h -> {
            try {
                byte[] altName = isAddress(h) ? der(0x87, InetAddress.getByName(h).getAddress())
                        : der(0x82, h.getBytes(StandardCharsets.US_ASCII));
                byte[] extensions = seq(
                        seq(oid("2.5.29.17"), octets(seq(altName))),
                        seq(oid("2.5.29.37"), octets(seq(oid("1.3.6.1.5.5.7.3.1")))));
                X509Certificate cert = certificate(name(h), hostKeys.getPublic(), extensions);
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(null, null);
                store.setKeyEntry("host", hostKeys.getPrivate(), PASSWORD.toCharArray(), new Certificate[]{cert, ca});
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, PASSWORD.toCharArray());
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(kmf.getKeyManagers(), null, null);
                return context;
            } catch (Exception e) {
                throw new IllegalStateException("no certificate for " + h, e);
            }
        });
    }

    private static boolean isAddress(String host) {
        return host.matches("[0-9.]+") || host.contains(":");
    }

    /**
     * An X.509 v3 certificate for subject, signed by the CA, valid from a day ago for a year.
     */
    private X509Certificate certificate(byte[] subject, PublicKey key, byte[] extensions) throws Exception {
        byte[] algorithm = seq(oid(SHA256_RSA), new byte[]{0x05, 0x00});
        long now = System.currentTimeMillis();
        byte[] tbs = seq(
                der(0xa0, integer(BigInteger.valueOf(2))),
                integer(new BigInteger(63, random)),
                algorithm,
                caName,
                seq(time(new Date(now - 86400000L)), time(new Date(now + 365 * 86400000L))),
                subject,
                key.getEncoded(),
                der(0xa3, extensions));
        Signature signature = Signature.getInstance("SHA256withRSA");
        PrivateKey signer = caKeys.getPrivate();
        signature.initSign(signer);
        signature.update(tbs);
        byte[] sig = signature.sign();
        byte[] bits = new byte[sig.length + 1];
        System.arraycopy(sig, 0, bits, 1, sig.length);
        byte[] cert = seq(tbs, algorithm, der(0x03, bits));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert));
    }

    private static byte[] name(String commonName) {
        return seq(der(0x31, seq(oid("2.5.4.3"), der(0x0c, commonName.getBytes(StandardCharsets.UTF_8)))));
    }

    private static byte[] time(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, format.format(date).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] integer(BigInteger value) {
        return der(0x02, value.toByteArray());
    }

    private static byte[] octets(byte[] value) {
        return der(0x04, value);
    }

    private static byte[] seq(byte[]... parts) {
        return der(0x30, parts);
    }

    private static byte[] oid(String dotted) {
        String[] parts = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            long value = Long.parseLong(parts[i]);
            int shift = 63 - Long.numberOfLeadingZeros(value | 1);
            for (int s = shift / 7 * 7; s > 0; s -= 7) {
                out.write((int) ((value >> s) & 0x7f) | 0x80);
            }
            out.write((int) (value & 0x7f));
        }
        return der(0x06, out.toByteArray());
    }

    /**
     * One DER element: tag, definite length, then the parts one after another.
     */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part, 0, part.length);
        }
        int length = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else {
            int bytes = length > 0xffff ? 3 : length > 0xff ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                out.write(length >> (8 * i));
            }
        }
        try {
            body.writeTo(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
