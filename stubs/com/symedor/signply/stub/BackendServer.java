/*
 * Stand-in for the app's own REST backend, which can't be had: a small in-memory HTTP server
 * (com.sun.net.httpserver) that serves the paths the app's Retrofit interfaces and HTTP clients
 * call, and computes every answer from the request and the state it keeps. This file holds the
 * server, its router, the request/reply helpers, the one JSON helper and the multipart reader;
 * the endpoints live in the *Routes classes beside it.
 */
package com.symedor.signply.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** The one JSON helper: nulls are written, as the app's models name every field. */
    static final Gson JSON = new GsonBuilder().serializeNulls().create();

    interface Handler {
        Reply handle(Request request) throws IOException;
    }

    private record Route(String method, Pattern pattern, List<String> names, Handler handler) {}

    /** Thrown by a handler to answer with a status and a short JSON error. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SignplyRoutes signply;
    private final DriveRoutes drive;
    private final PendingRoutes pending;
    private final AccountRoutes accounts;
    private final PscRoutes psc;
    private final MicrosoftLoginRoutes microsoftLogin;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        signply = new SignplyRoutes(this);
        drive = new DriveRoutes(this);
        pending = new PendingRoutes(this);
        accounts = new AccountRoutes(this);
        psc = new PscRoutes(this, accounts);
        microsoftLogin = new MicrosoftLoginRoutes(this);
        server.createContext("/", this::dispatch);
        server.setExecutor(executor);
    }

    /** Starts a server on the loopback address; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The server's root, with the trailing slash Retrofit base URLs need. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The users, tokens, notifications, articles and actions the app's own API works on. */
    public SignplyRoutes signply() {
        return signply;
    }

    /** The files of the Drive stand-in. */
    public DriveRoutes drive() {
        return drive;
    }

    /** The devices and documents of the pending documents service and the external web. */
    public PendingRoutes pending() {
        return pending;
    }

    /** Credit packages and redeem codes of the OpenID accounts. */
    public AccountRoutes accounts() {
        return accounts;
    }

    /** The remote signing requests (document sets). */
    public PscRoutes psc() {
        return psc;
    }

    /** The Microsoft login host's stand-in. */
    public MicrosoftLoginRoutes microsoftLogin() {
        return microsoftLogin;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = start(port);
        System.out.println("Backend stand-in listening on " + backend.url());
    }

    /** Registers a handler; {name} segments of the template become path parameters. */
    void route(String method, String template, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(template.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            reply = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(request.path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!route.method.equals(request.method)) continue;
                for (int i = 0; i < route.names.size(); i++) {
                    request.params.put(route.names.get(i), decode(m.group(i + 1)));
                }
                synchronized (this) {
                    reply = route.handler.handle(request);
                }
                break;
            }
            if (reply == null) reply = Reply.error(pathKnown ? 405 : 404, "no route for " + request.method + " " + request.path);
        } catch (Fail fail) {
            reply = Reply.error(fail.status, fail.getMessage());
        } catch (RuntimeException e) {
            reply = Reply.error(400, String.valueOf(e.getMessage()));
        }
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        if (reply.contentType != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean empty = reply.body.length == 0;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** One HTTP request: method, path without leading slash, query, headers and body. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;
        private final HttpExchange exchange;
        private List<Part> parts;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            method = override != null ? override.toUpperCase() : exchange.getRequestMethod();
            java.net.URI uri = exchange.getRequestURI();
            // A path that starts with "//" (a base URL with a trailing slash plus "/path") reads as an authority.
            String rawPath = uri.getScheme() == null && uri.getRawAuthority() != null ? uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            path = rawPath.replaceFirst("^/+", "");
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            }
            // The Drive client gzips its request bodies (Content-Encoding: gzip).
            boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            body = (gzip ? new java.util.zip.GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()).readAllBytes();
        }

        String param(String name) {
            return params.get(name);
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The Authorization header without its scheme, or null. */
        String bearer() {
            String value = header("Authorization");
            if (value == null || value.isBlank()) return null;
            return value.regionMatches(true, 0, "Bearer ", 0, 7) ? value.substring(7).trim() : value.trim();
        }

        JsonElement json() {
            if (body.length == 0) throw new Fail(400, "empty body");
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }

        <T> T json(Class<T> type) {
            T value = JSON.fromJson(json(), type);
            if (value == null) throw new Fail(400, "empty body");
            return value;
        }

        /** Parts of a multipart body, in order. */
        List<Part> parts() {
            if (parts == null) parts = Part.parse(header("Content-Type"), body);
            return parts;
        }

        /** The named part, or null. */
        Part part(String name) {
            for (Part p : parts()) if (name.equals(p.name)) return p;
            return null;
        }

        /** The named part's text, or null. */
        String field(String name) {
            Part p = part(name);
            return p == null ? null : p.text();
        }
    }

    /** One part of a multipart body. */
    record Part(String name, String fileName, String contentType, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }

        static List<Part> parse(String contentType, byte[] body) {
            List<Part> result = new ArrayList<>();
            Matcher b = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (b == null || !b.find()) throw new Fail(415, "not a multipart body");
            byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataEnd = Math.max(headerEnd + 4, next - 2); // CRLF before the next delimiter
                byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, dataEnd);
                result.add(new Part(headerValue(headers, "name"), headerValue(headers, "filename"),
                        headerLine(headers, "Content-Type"), data));
                pos = next;
            }
            return result;
        }

        private static String headerValue(String headers, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static String headerLine(String headers, String name) {
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) return line.substring(colon + 1).trim();
            }
            return null;
        }
    }

    static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** An answer: status, content type, body and extra headers. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(Object value) {
            return json(200, value);
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", JSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply status(int status) {
            return new Reply(status, null, new byte[0]);
        }

        static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        static Reply error(int status, String message) {
            return json(status, Map.of("error", message));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
