/*
 * Stand-in for the remote REST server. Not part of the product: a small loopback replacement that
 * answers the client's calls for local runs and tests.
 */
package com.bralador.asq.stubs;

import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.UserResponse;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the remote REST server: the JDK HTTP server on 127.0.0.1 answering every POST the
 * client makes with the request and response classes of asq-rest. Every answer is 200 with a JSON
 * body; business errors travel in the body's {@code error} field.
 * <p>
 * It also stands in for two plain file downloads: the CET project server
 * ({@code GET /apa/cet/import?Req=GetProjectFile&User=...&Id=<project id>} answers the project's XML
 * file {@code cet/<project id>.xml} of the data folder, an unknown project 404) and the release
 * installer ({@code GET /apa/release/<file>} answers {@code release/<file>}, a placeholder).
 * <p>
 * Settings (system property, or {@code key=value} program argument): {@code stub.port} (18080),
 * {@code stub.data} (read-only data files, default {@code stubs/data}), {@code stub.state} (the
 * user's data as the client saved it, default {@code stubs/state}).
 */
public final class StandInServer {

    /** Path prefix of the client's base URL ({@code rest.apa.base.url}). */
    static final String BASE = "/apa";

    static final int NO_SESSION = 101;

    /** The CET project download ({@code rest.cet.external.import.uri}) and the release files ({@code release.msi.url}). */
    static final String CET_IMPORT = "/cet/import";
    static final String RELEASE = "/release/";
    /** A project id or release file name: no path of its own, so it stays inside its folder. */
    private static final String FILE_NAME = "[A-Za-z0-9][A-Za-z0-9._-]*";

    static final ObjectMapper JSON = new ObjectMapper()
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .registerModule(new JavaTimeModule());

    private final Map<String, Route<?>> routes = new LinkedHashMap<>();
    private final HttpServer server;
    private final Path data;

    record Route<T>(Class<T> type, Class<?> answer, Function<T, Object> handler) {
    }

    /** A business error: answered as 200 with the error in the body of the call's response class. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A stand-in on {@code port} (0: a free port) with the given data and state folders; not yet started. */
    public StandInServer(int port, Path data, Path state) throws IOException {
        this.data = data;
        Accounts accounts = new Accounts(data, state);
        MetadataStore metadata = new MetadataStore(data.resolve("metadata"));
        UserDataStore userData = new UserDataStore(state, accounts, metadata);
        Teams teams = new Teams(data, state, accounts, userData);
        Services services = new Services(data, accounts, metadata, userData, teams);
        services.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", this::handle);
    }

    <T> void post(String path, Class<T> type, Class<?> answer, Function<T, Object> handler) {
        routes.put(path, new Route<>(type, answer, handler));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(BASE)) {
                path = path.substring(BASE.length());
            }
            byte[] body;
            if (path.isEmpty() || path.equals("/") || path.equals("/ping")) {
                body = "{}".getBytes(StandardCharsets.UTF_8);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                download(exchange, path);
                return;
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 404, "{}".getBytes(StandardCharsets.UTF_8));
                return;
            } else {
                body = dispatch(path, exchange.getRequestBody());
            }
            send(exchange, 200, body);
        }
    }

    /** A CET project file by its id, or a release file by its name; 404 for any other. */
    private void download(HttpExchange exchange, String path) throws IOException {
        Path file = null;
        if (path.equals(CET_IMPORT)) {
            Map<String, String> query = new LinkedHashMap<>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
            String id = query.getOrDefault("Id", "");
            if ("GetProjectFile".equals(query.get("Req")) && id.matches(FILE_NAME)) {
                file = data.resolve("cet").resolve(id + ".xml");
            }
        } else if (path.startsWith(RELEASE) && path.substring(RELEASE.length()).matches(FILE_NAME)) {
            file = data.resolve("release").resolve(path.substring(RELEASE.length()));
        }
        if (file == null || !Files.isRegularFile(file)) {
            log("GET " + exchange.getRequestURI() + " -> 404");
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        log("GET " + exchange.getRequestURI() + " -> " + file.getFileName());
        send(exchange, 200, file.toString().endsWith(".xml") ? "application/xml" : "application/octet-stream",
            Files.readAllBytes(file));
    }

    private byte[] dispatch(String path, InputStream in) throws IOException {
        Route<?> route = routes.get(path);
        Object response;
        if (route == null) {
            response = Map.of("error", error(404, "Unknown call " + path));
        } else {
            response = call(route, in.readAllBytes(), path);
        }
        return JSON.writeValueAsBytes(response);
    }

    private <T> Object call(Route<T> route, byte[] raw, String path) {
        try {
            T request = raw.length == 0
                ? route.type().getDeclaredConstructor().newInstance()
                : JSON.readValue(raw, route.type());
            Object response = route.handler().apply(request);
            log(path + " -> " + summary(response));
            return response;
        } catch (Refusal refusal) {
            log(path + " refused " + refusal.code + ": " + refusal.getMessage());
            return errorAnswer(route.answer(), refusal.code, refusal.getMessage());
        } catch (Exception e) {
            log(path + " failed: " + e);
            return errorAnswer(route.answer(), 500, String.valueOf(e.getMessage()));
        }
    }

    private static Object errorAnswer(Class<?> answer, int code, String message) {
        try {
            Object response = answer.getDeclaredConstructor().newInstance();
            answer.getMethod("setError", ErrorResponse.class).invoke(response, error(code, message));
            if (response instanceof UserResponse user) {
                // The client reads the customers' counts from a refused call too (moveCustomer).
                user.setSystemInfo(new ArrayList<>());
            }
            return response;
        } catch (ReflectiveOperationException e) {
            return Map.of("error", error(code, message));
        }
    }

    private static String summary(Object response) {
        try {
            Object error = response.getClass().getMethod("getError").invoke(response);
            return error == null ? "ok" : JSON.writeValueAsString(error);
        } catch (ReflectiveOperationException | IOException e) {
            return "ok";
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        send(exchange, status, "application/json", body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static ErrorResponse error(int code, String message) {
        ErrorResponse error = new ErrorResponse();
        error.setErrorCode(code);
        error.setErrorMessage(message);
        return error;
    }

    static void log(String message) {
        System.out.println("[stand-in] " + message);
    }

    private static String setting(Map<String, String> args, String key, String fallback) {
        return args.getOrDefault(key, System.getProperty(key, fallback));
    }

    public static void main(String[] argv) throws IOException {
        Map<String, String> args = new LinkedHashMap<>();
        for (String arg : argv) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                args.put(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        int port = Integer.parseInt(setting(args, "stub.port", "18080"));
        Path data = Path.of(setting(args, "stub.data", "stubs/data"));
        Path state = Path.of(setting(args, "stub.state", "stubs/state"));
        StandInServer server = new StandInServer(port, data, state);
        server.start();
        log("stand-in for the remote server listening on http://127.0.0.1:" + server.port() + BASE
            + " (data " + data.toAbsolutePath() + ", state " + state.toAbsolutePath() + ")");
    }
}
