package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement server on 127.0.0.1: HTTPS on 443 for every host name of the app (the app's API
 * and images), HTTP on 80 for the trust store download (url_get_cert_production) and for the
 * tests' /__admin/ calls. The certificate and the BKS trust store (password "") are made at start.
 */
public final class StubServer {

    /** Every host name the app's code calls; the certificate covers them all. */
    static final String[] HOSTS = {"server.example", "api.example", "api.backend.example",
            "api.service.example", "media-api.example", "media-web.example", "media-portal.example",
            "localhost"};
    private static final char[] KEY_PASSWORD = "changeit".toCharArray();

    private final Data data = new Data();
    private final Api api = new Api(data);
    private final JsonArray requests = new JsonArray();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService executor;
    private byte[] trustStore;

    public static void main(String[] args) throws Exception {
        new StubServer().start(443, 80);
        System.out.println("stub server: https://127.0.0.1:443 (app API, images), http://127.0.0.1:80 (trust store)");
    }

    /**
     * The key, certificate and trust store are made anew on every start, so a trust store
     * downloaded before a restart no longer matches the certificate the server presents.
     */
    public synchronized void start(int httpsPort, int httpPort) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        Certificate certificate = selfSigned(keys);
        KeyStore serverKeys = KeyStore.getInstance("PKCS12", "SUN");
        serverKeys.load(null, null);
        serverKeys.setKeyEntry("server", keys.getPrivate(), KEY_PASSWORD, new Certificate[]{certificate});
        trustStore = bks(certificate);

        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(serverKeys, KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        // Under Robolectric, Conscrypt comes first; SunJSSE's first engine must be made without it
        // or its EC setup fails for the whole JVM.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider("Conscrypt");
        }
        try {
            tls.createSSLEngine();
        } finally {
            if (conscrypt != null && Security.getProvider("Conscrypt") == null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }

        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls) {
            @Override
            public void configure(HttpsParameters params) {
                params.setSSLParameters(getSSLContext().getDefaultSSLParameters());
            }
        });
        https.createContext("/", safely(this::app));
        https.setExecutor(executor);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", safely(this::plain));
        http.setExecutor(executor);
        https.start();
        http.start();
    }

    public synchronized void stop() {
        if (https != null) {
            https.stop(0);
            http.stop(0);
            executor.shutdownNow();
            https = null;
        }
    }

    private static Certificate selfSigned(KeyPair keys) throws Exception {
        X500Name name = new X500Name("CN=server.example");
        AlgorithmIdentifier sha256WithRsa = new AlgorithmIdentifier(
                PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        GeneralName[] names = new GeneralName[HOSTS.length + 1];
        for (int i = 0; i < HOSTS.length; i++) {
            names[i] = new GeneralName(GeneralName.dNSName, HOSTS[i]);
        }
        names[HOSTS.length] = new GeneralName(GeneralName.iPAddress, "127.0.0.1");
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(now));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(now - 86400000L)));
        tbs.setEndDate(new Time(new Date(now + 365L * 86400000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        tbs.setSignature(sha256WithRsa);
        tbs.setExtensions(extensions.generate());
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA", "SunRsaSign");
        signature.initSign(keys.getPrivate());
        signature.update(certificate.getEncoded("DER"));
        ASN1EncodableVector signed = new ASN1EncodableVector();
        signed.add(certificate);
        signed.add(sha256WithRsa);
        signed.add(new DERBitString(signature.sign()));
        return CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(new DERSequence(signed).getEncoded("DER")));
    }

    /** The BKS trust store the app downloads: the certificate alone, password "". */
    private static byte[] bks(Certificate certificate) throws Exception {
        Provider bc = Security.getProvider("BC");
        KeyStore store = KeyStore.getInstance("BKS", bc != null ? bc : new BouncyCastleProvider());
        store.load(null, null);
        store.setCertificateEntry("server", certificate);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, "".toCharArray());
        return out.toByteArray();
    }

    /** HTTPS: the app's form POSTs, the photo upload and the images under /media/. */
    private void app(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        if (exchange.getRequestMethod().equals("GET") && path.startsWith("/media/")) {
            byte[] image = image(path);
            send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
            return;
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> params = new LinkedHashMap<>();
        byte[] file = type.startsWith("multipart/form-data") ? multipart(type, body, params) : form(body, params);
        log(path, params);
        JsonObject answer = path.equals("/api/upload_image") ? upload(params, file) : api.answer(path, params);
        if (answer == null) {
            send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** HTTP: the trust store, and the tests' calls: reset, put an item, the requests seen. */
    private void plain(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        form(raw == null ? new byte[0] : raw.getBytes(StandardCharsets.UTF_8), query);
        String ok = "{\"Status\":\"success\"}";
        if (path.equals("/cert/truststore.bks")) {
            send(exchange, 200, "application/octet-stream", trustStore);
        } else if (path.equals("/__admin/reset")) {
            synchronized (this) {
                data.reset();
                while (requests.size() > 0) {
                    requests.remove(0);
                }
                uploads.clear();
            }
            send(exchange, 200, "application/json", ok.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/__admin/put")) {
            JsonObject item = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            data.put(query.get("account"), query.get("list"), query.get("id"), item);
            send(exchange, 200, "application/json", ok.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/__admin/requests")) {
            String json;
            synchronized (this) {
                json = requests.toString();
            }
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private synchronized void log(String path, Map<String, String> params) {
        JsonObject request = new JsonObject();
        request.addProperty("path", path);
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, String> field : params.entrySet()) {
            fields.addProperty(field.getKey(), field.getValue());
        }
        request.add("params", fields);
        requests.add(request);
    }

    /**
     * The guest photo upload: the file is kept under a new name, which becomes the guest's Photo
     * (CredentialId = the guest id), and the app fetches it back under that name.
     */
    private JsonObject upload(Map<String, String> params, byte[] file) {
        JsonObject answer = new JsonObject();
        String account = api.accountOf(params.get("access_token"));
        if (account == null || file == null) {
            answer.addProperty("Status", "fail");
            return answer;
        }
        String name;
        synchronized (this) {
            // Uploaded files live only in this map, and /__admin/reset drops them; the number is
            // the map size plus one, so after one earlier upload, guest 7's file is named
            // upload_7_2.jpg.
            name = "upload_" + params.get("CredentialId") + "_" + (uploads.size() + 1) + ".jpg";
            uploads.put(account + "/" + name, file);
        }
        for (JsonObject guest : data.list(account, "Guests")) {
            if (guest.get("GuestId").getAsString().equals(params.get("CredentialId"))) {
                JsonObject changed = guest.deepCopy();
                changed.addProperty("Photo", name);
                changed.addProperty("UpdatedOn", LocalDateTime.now().format(Data.TIME));
                data.put(account, "Guests", "GuestId", changed);
            }
        }
        answer.addProperty("Status", "success");
        answer.addProperty("FileName", name);
        return answer;
    }

    /**
     * /media/{account}/guests/[thumbs/]{name} and /media/{account}/AccountManager/UserImages/thumbs/{name}:
     * an uploaded photo, or a made-up picture for a photo name that the account's guests or
     * contacts hold; null for any other name.
     */
    private byte[] image(String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length < 5) {
            return null;
        }
        String account = parts[2];
        String name = parts[parts.length - 1];
        synchronized (this) {
            if (uploads.containsKey(account + "/" + name)) {
                return uploads.get(account + "/" + name);
            }
        }
        boolean known = false;
        for (String list : new String[]{"Guests", "Contacts"}) {
            for (JsonObject item : data.list(account, list)) {
                known |= item.toString().contains("\"" + name + "\"");
            }
        }
        if (!known) {
            return null;
        }
        // The stub holds no real photos: a name found in the account's guests or contacts gets a
        // 64 by 64 JPEG in one color taken from the name's hash, so the same name always gives the
        // same picture.
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", out);
        return out.toByteArray();
    }

    private static byte[] form(byte[] body, Map<String, String> params) throws UnsupportedEncodingException {
        String text = new String(body, StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return null;
    }

    /** Text parts go into params; the file part's bytes are returned. */
    private static byte[] multipart(String type, byte[] body, Map<String, String> params) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so string offsets are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    /** An exception in a handler answers 500 instead of leaving the client waiting. */
    private static HttpHandler safely(Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        };
    }
}
