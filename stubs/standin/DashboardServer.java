// Stand-in for the dashboard server the guard app talks to: a small HTTP/1.1 server on a plain
// ServerSocket (the JDK's com.sun.net.httpserver refuses the header names the app sends as they
// stand, see DashboardClient) that serves the paths the app calls (/oauth/*, /guards/app/*,
// /configuration/*, /push/*, /patrol/api/*, /event/api/*, /task/*) over DashboardState, checks
// Bearer tokens (401 otherwise) and the X-Device-Id header on the unauthenticated paths, answers
// 503 on them while the dashboard is down (DashboardState.setAvailable), and offers /standin/* to
// read the state back and change it as the dashboard's users would.
// Start: DashboardServer.start(port), or main [httpPort=8080] [sntpPort=123] to run it with SntpServer.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Routes each exchange through serve. The method-and-path key picks a Route, and app paths answer
 * 503 while the state is unavailable. read then turns the query and the form or JSON body into a
 * Request, with app-format dates changed to epoch milliseconds. The route's Access demands a known
 * Bearer token or a non-blank X-Device-Id, and a handler's String is sent as text, anything else
 * as JSON. ApiError keeps its status and code, parse and conversion failures become 400 and other
 * runtime failures 500, all as {"error": code} bodies.
 */
public class DashboardServer {

    /** How the app's JSON request bodies write dates (JsonUtils); responses use epoch-ms numbers. */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final Pattern DATE_PATTERN = Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}[+-]\\d{4}");

    private enum Access { BEARER, DEVICE, OPEN }

    /** One path's work; userId is the token's user on BEARER paths, null otherwise. */
    private interface Handler {
        Object handle(Request request, Long userId) throws IOException;
    }

    private static final class Route {
        final Access access;
        final Handler handler;

        Route(Access access, Handler handler) {
            this.access = access;
            this.handler = handler;
        }
    }

    /** One HTTP/1.1 exchange on a connection: request line, headers (names lower-cased) and body. */
    private static final class HttpExchange {
        final String method;
        final URI uri;
        final Map<String, String> headers = new HashMap<>();
        final byte[] body;
        final OutputStream out;

        /**
         * A header repeated in the request keeps only its last value, where HTTP/1.1 lets repeated
         * fields combine into one list.
         */
        HttpExchange(InputStream in, OutputStream out) throws IOException {
            this.out = out;
            String[] requestLine = line(in).split(" ");
            method = requestLine[0];
            uri = URI.create(requestLine[1]);
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                        size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                    bytes.write(in.readNBytes(size));
                    line(in);
                }
                // After the zero-size chunk only one more line is read, the blank end line, so
                // HTTP/1.1 trailer fields are not taken in.
                line(in);
            } else if (headers.containsKey("content-length")) {
                bytes.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
            }
            body = bytes.toByteArray();
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c < 0) {
                    throw new IOException("connection closed");
                }
                if (c != '\r') {
                    line.write(c);
                }
            }
            return line.toString(StandardCharsets.ISO_8859_1);
        }

        void send(int status, String contentType, byte[] bytes) throws IOException {
            // Every response closes the connection, so each connection carries a single exchange
            // instead of HTTP/1.1's default persistent connection; the reason phrase is only OK
            // below 300 and Error otherwise.
            String head = "HTTP/1.1 " + status + " " + (status < 300 ? "OK" : "Error") + "\r\nContent-Type: " + contentType
                    + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        }
    }

    /** A parsed request: query and form parameters together, and the JSON body ({} when empty). */
    private static final class Request {
        final HttpExchange exchange;
        final Map<String, String> params = new HashMap<>();
        JsonObject body = new JsonObject();

        Request(HttpExchange exchange) {
            this.exchange = exchange;
        }

        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            return exchange.headers.get(name.toLowerCase(Locale.ROOT));
        }

        long longParam(String name) {
            Long value = param(name) == null ? null : DashboardState.parseLong(param(name));
            if (value == null) {
                throw new DashboardState.ApiError(400, "INPUT_VALIDATION");
            }
            return value;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final DashboardState state;
    private final ServerSocket http;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new HashMap<>();

    private DashboardServer(DashboardState state, int port) throws IOException {
        this.state = state;
        http = new ServerSocket();
        http.setReuseAddress(true);
        http.bind(new InetSocketAddress(port));
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "dashboard-standin");
            thread.setDaemon(true);
            return thread;
        });
        addAppRoutes();
        addStandinRoutes();
    }

    /** Starts on this port (0 = any free port) with the default seed file. */
    public static DashboardServer start(int port) throws IOException {
        return start(port, DashboardState.defaultDataFile());
    }

    public static DashboardServer start(int port, Path dataFile) throws IOException {
        return start(port, new DashboardState(dataFile));
    }

    /** Starts on this port with a state kept from before, as a server that comes back after an outage. */
    public static DashboardServer start(int port, DashboardState state) throws IOException {
        DashboardServer server = new DashboardServer(state, port);
        server.executor.execute(server::accept);
        return server;
    }

    public String url() {
        return "http://localhost:" + port();
    }

    public int port() {
        return http.getLocalPort();
    }

    public DashboardState state() {
        return state;
    }

    public void stop() {
        try {
            http.close();
        } catch (IOException e) {
            // already closed
        }
        executor.shutdownNow();
    }

    /** Takes connections until stopped; each one carries one exchange and is then closed. */
    private void accept() {
        while (!http.isClosed()) {
            try {
                Socket socket = http.accept();
                executor.execute(() -> {
                    try (Socket connection = socket) {
                        serve(new HttpExchange(new BufferedInputStream(connection.getInputStream()), connection.getOutputStream()));
                    } catch (IOException | RuntimeException e) {
                        System.err.println("dashboard stand-in: " + e);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Starts the dashboard stand-in (port argument or 8080) and the SNTP stand-in (second argument or 123). */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int sntpPort = args.length > 1 ? Integer.parseInt(args[1]) : 123;
        DashboardServer server = start(httpPort);
        SntpServer sntp = SntpServer.start(sntpPort);
        System.out.println("Dashboard stand-in at " + server.url() + " (state: " + server.url() + "/standin/state)");
        System.out.println("SNTP stand-in on UDP port " + sntp.port());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- the app's paths

    private void addAppRoutes() {
        Handler authenticate = (request, userId) -> {
            requireGrant(request, "password");
            if (request.param("username") == null || request.param("password") == null) {
                throw new DashboardState.ApiError(400, "INPUT_VALIDATION");
            }
            DashboardState.Token token = state.authenticate(request.param("username"), request.param("password"),
                    request.param("device_id"));
            if (token == null) {
                throw new DashboardState.ApiError(400, "LOGIN_ERROR");
            }
            return state.tokenJson(token);
        };
        Handler refresh = (request, userId) -> {
            requireGrant(request, "refresh_token");
            DashboardState.Token token = request.param("refresh_token") == null ? null : state.refresh(request.param("refresh_token"));
            if (token == null) {
                throw new DashboardState.ApiError(401, "unauthorized_client");
            }
            return state.tokenJson(token);
        };
        // The token calls may come as a form POST or as a GET with a query.
        add("POST", "/oauth/authenticate", Access.OPEN, authenticate);
        add("GET", "/oauth/authenticate", Access.OPEN, authenticate);
        add("POST", "/oauth/refresh", Access.OPEN, refresh);
        add("GET", "/oauth/refresh", Access.OPEN, refresh);

        add("POST", "/guards/app/devicedetails", Access.DEVICE, (request, userId) -> state.deviceDetails(
                DashboardState.string(request.body, "deviceId") != null
                        ? DashboardState.string(request.body, "deviceId") : request.header("X-Device-Id")));
        add("POST", "/guards/app/registerWithCode", Access.DEVICE,
                (request, userId) -> state.registerWithCode(request.body, request.header("X-Device-Id")));
        add("POST", "/guards/app/descriptions", Access.DEVICE,
                (request, userId) -> state.guardDescriptions(request.header("X-Device-Id")));

        add("POST", "/guards/app/dologin", Access.BEARER, (request, userId) -> state.doLogin(userId, request.body));
        add("POST", "/configuration/appConfigurations", Access.BEARER, (request, userId) -> state.configuration());
        add("POST", "/guards/app/details", Access.BEARER, (request, userId) -> state.guardDetails(userId));
        add("POST", "/guards/app/lastlogins", Access.BEARER, (request, userId) -> state.lastLogins(userId));
        add("POST", "/guards/app/logout", Access.BEARER, (request, userId) -> {
            state.logout(userId);
            return new JsonObject();
        });
        add("GET", "/push/register", Access.BEARER,
                (request, userId) -> state.pushRegister(userId, request.param("registration"), request.param("platform")));
        add("GET", "/push/unregister", Access.BEARER,
                (request, userId) -> String.valueOf(state.pushUnregister(userId, request.param("platform"))));

        add("POST", "/guards/app/update", Access.BEARER, (request, userId) -> state.update(userId, request.body));
        add("POST", "/guards/app/lastseen", Access.BEARER, (request, userId) -> {
            state.lastSeen(userId);
            return new JsonObject();
        });
        add("POST", "/guards/app/battery", Access.BEARER, (request, userId) -> {
            state.battery(userId, request.body);
            return new JsonObject();
        });
        add("POST", "/guards/app/route", Access.BEARER, (request, userId) -> state.route(userId));
        add("POST", "/guards/app/getAllPanics", Access.BEARER, (request, userId) -> state.allPanics());

        add("GET", "/patrol/api/rounds", Access.BEARER, (request, userId) -> state.rounds(userId));
        add("GET", "/patrol/api/round", Access.BEARER, (request, userId) -> state.round(userId, request.longParam("id")));
        add("POST", "/patrol/api/checkin", Access.BEARER, (request, userId) -> state.checkin(userId, request.body));
        add("GET", "/patrol/api/gettag", Access.BEARER, (request, userId) -> state.tag(request.param("uuid")));
        add("GET", "/patrol/api/save", Access.BEARER,
                (request, userId) -> state.saveTag(userId, request.param("tag"), request.param("description")));
        add("POST", "/patrol/api/gps", Access.BEARER, (request, userId) -> state.saveGpsPoint(userId, request.body));

        add("GET", "/event/api/guardData", Access.BEARER, (request, userId) -> state.guardEventData(userId));
        add("POST", "/event/api/search", Access.BEARER, (request, userId) -> state.searchEvents(userId, request.body));
        add("GET", "/event/api/view", Access.BEARER, (request, userId) -> state.event(userId, request.longParam("id")));
        add("GET", "/event/api/categories", Access.BEARER, (request, userId) -> state.listPage("eventCategories"));
        add("GET", "/event/api/states", Access.BEARER, (request, userId) -> state.listPage("eventStates"));
        add("POST", "/event/api/save", Access.BEARER, (request, userId) -> state.saveEvent(userId, request.body));
        add("POST", "/event/api/comment", Access.BEARER, (request, userId) -> state.commentEvent(userId, request.body));

        add("GET", "/task/guard/pending", Access.BEARER, (request, userId) -> state.pendingTasks(userId));
        add("GET", "/task/guard/fetch", Access.BEARER, (request, userId) -> state.fetchTask(userId, request.longParam("taskId")));
        add("GET", "/task/comment", Access.BEARER, (request, userId) -> state.taskComments(userId, request.longParam("taskId"),
                request.param("commentId") == null ? null : request.longParam("commentId")));
        add("POST", "/task/guard/state", Access.BEARER, (request, userId) -> state.changeTaskState(userId, request.body));
        add("POST", "/task/comment/guard", Access.BEARER, (request, userId) -> state.commentTask(userId, request.body));
    }

    private static void requireGrant(Request request, String grantType) {
        if (!grantType.equals(request.param("grant_type"))) {
            throw new DashboardState.ApiError(400, "unsupported_grant_type");
        }
    }

    // ---------------------------------------------------------------- /standin: read back and change

    private void addStandinRoutes() {
        add("GET", "/standin/state", Access.OPEN, (request, userId) -> {
            String part = request.param("part");
            JsonObject snapshot = state.snapshot();
            if (part != null && !snapshot.has(part)) {
                throw new DashboardState.ApiError(404, "ENTITY_MISSING");
            }
            return part == null ? snapshot : snapshot.get(part);
        });
        add("POST", "/standin/panic", Access.OPEN, (request, userId) -> state.addPanic(text(request, "userName"),
                text(request, "userLastName"), number(request, "latitude").doubleValue(), number(request, "longitude").doubleValue()));
        add("POST", "/standin/panic/update", Access.OPEN, (request, userId) -> state.updatePanic(
                number(request, "id").longValue(), text(request, "state"), DashboardState.string(request.body, "resolutionDescription")));
        add("POST", "/standin/round/assign", Access.OPEN, (request, userId) -> {
            state.assignRound(number(request, "roundId").longValue(), text(request, "email"));
            return new JsonObject();
        });
        add("POST", "/standin/round/deassign", Access.OPEN, (request, userId) -> {
            state.deassignRound(number(request, "roundId").longValue(), text(request, "email"));
            return new JsonObject();
        });
        add("POST", "/standin/route/assign", Access.OPEN, (request, userId) -> {
            state.assignRoute(text(request, "email"), request.body.has("routeId") && !request.body.get("routeId").isJsonNull()
                    ? Long.valueOf(number(request, "routeId").longValue()) : null);
            return new JsonObject();
        });
        add("POST", "/standin/task", Access.OPEN, (request, userId) -> state.addTask(text(request, "email"),
                text(request, "description"), DashboardState.string(request.body, "cron"), DashboardState.string(request.body, "duration")));
        add("POST", "/standin/task/finish", Access.OPEN,
                (request, userId) -> state.finishTask(number(request, "taskId").longValue()));
        add("POST", "/standin/task/comment", Access.OPEN, (request, userId) -> state.addTaskComment(
                number(request, "taskId").longValue(), text(request, "authorName"), text(request, "comment")));
        add("POST", "/standin/event", Access.OPEN, (request, userId) -> state.addEvent(text(request, "title"),
                text(request, "description"), text(request, "category"), text(request, "state")));
        add("POST", "/standin/event/comment", Access.OPEN, (request, userId) -> state.addEventComment(
                number(request, "eventId").longValue(), text(request, "name"), text(request, "lastname"), text(request, "comment")));
        add("POST", "/standin/config", Access.OPEN, (request, userId) -> {
            state.setConfig(number(request, "key").longValue(), text(request, "value"));
            return new JsonObject();
        });
        add("POST", "/standin/tokens/expire", Access.OPEN, (request, userId) -> {
            state.expireAccessTokens();
            return new JsonObject();
        });
        add("POST", "/standin/tokens/revoke", Access.OPEN, (request, userId) -> {
            state.revokeTokens();
            return new JsonObject();
        });
        add("POST", "/standin/subscription", Access.OPEN, (request, userId) -> {
            state.setSubscriptionActive(request.body.has("active") && request.body.get("active").getAsBoolean());
            return new JsonObject();
        });
        add("POST", "/standin/available", Access.OPEN, (request, userId) -> {
            state.setAvailable(request.body.has("available") && request.body.get("available").getAsBoolean());
            return new JsonObject();
        });
        add("POST", "/standin/device/bind", Access.OPEN, (request, userId) -> {
            state.bindDevice(text(request, "code"), text(request, "uuid"));
            return new JsonObject();
        });
    }

    private static String text(Request request, String field) {
        String value = DashboardState.string(request.body, field);
        if (value == null) {
            throw new DashboardState.ApiError(400, "INPUT_VALIDATION");
        }
        return value;
    }

    private static Number number(Request request, String field) {
        JsonElement value = request.body.get(field);
        if (value == null || !value.isJsonPrimitive()) {
            throw new DashboardState.ApiError(400, "INPUT_VALIDATION");
        }
        return value.getAsNumber();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void add(String method, String path, Access access, Handler handler) {
        // Paths match exactly together with their method, so a path sent with a method not added
        // here, HEAD for one, answers 404 rather than 405 Method Not Allowed.
        routes.put(method + " " + path, new Route(access, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.method;
        String path = exchange.uri.getPath();
        try {
            Route route = routes.get(method + " " + path);
            if (route == null) {
                System.err.println("dashboard stand-in: no such path: " + method + " " + path);
                throw new DashboardState.ApiError(404, "UNKNOWN_ERROR");
            }
            if (!path.startsWith("/standin/") && !state.available()) {
                throw new DashboardState.ApiError(503, "UNKNOWN_ERROR");
            }
            Request request = read(exchange);
            Long userId = null;
            if (route.access == Access.BEARER) {
                String authorization = request.header("Authorization");
                if (authorization != null && authorization.startsWith("Bearer ")) {
                    userId = state.userForToken(authorization.substring("Bearer ".length()).trim());
                }
                if (userId == null) {
                    throw new DashboardState.ApiError(401, "unauthorized_client");
                }
            } else if (route.access == Access.DEVICE) {
                String device = request.header("X-Device-Id");
                if (device == null || device.trim().isEmpty()) {
                    throw new DashboardState.ApiError(400, "DEVICE_MISSING");
                }
            }
            Object result = route.handler.handle(request, userId);
            if (result instanceof String) {
                respond(exchange, 200, "text/plain; charset=utf-8", (String) result);
            } else if (result instanceof JsonElement) {
                respond(exchange, 200, "application/json; charset=utf-8", gson.toJson((JsonElement) result));
            } else {
                respond(exchange, 200, "application/json; charset=utf-8", String.valueOf(result));
            }
        } catch (DashboardState.ApiError e) {
            respond(exchange, e.status, "application/json; charset=utf-8", error(e.code));
        } catch (JsonParseException e) {
            respond(exchange, 400, "application/json; charset=utf-8", error("NOT_JSON_FORMAT"));
        } catch (IllegalStateException | ClassCastException | NumberFormatException | UnsupportedOperationException e) {
            System.err.println("dashboard stand-in: bad input at " + method + " " + path + ": " + e);
            respond(exchange, 400, "application/json; charset=utf-8", error("INPUT_VALIDATION"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            respond(exchange, 500, "application/json; charset=utf-8", error("UNKNOWN_ERROR"));
        }
    }

    private String error(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("error", code);
        return gson.toJson(body);
    }

    /** Reads query and body; a gzip body is unpacked, a form body goes to the parameters, JSON to body. */
    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        parseForm(exchange.uri.getRawQuery(), request.params);
        InputStream in = new ByteArrayInputStream(exchange.body);
        // Only a gzip Content-Encoding is undone; a body with any other encoding is parsed as it
        // arrives.
        if ("gzip".equalsIgnoreCase(request.header("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String text = bytes.toString(StandardCharsets.UTF_8).trim();
        String contentType = request.header("Content-Type");
        // A JSON body typed with curl -d comes labelled as a form; its brace tells it apart.
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded") && !text.startsWith("{")) {
            parseForm(text, request.params);
        } else if (!text.isEmpty()) {
            JsonElement json = JsonParser.parseString(text);
            request.body = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            datesToMillis(request.body);
        }
        return request;
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(name, value);
        }
    }

    /** Turns every date string of the app's format into epoch milliseconds, in place. */
    private static JsonElement datesToMillis(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(datesToMillis(entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, datesToMillis(array.get(i)));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && DATE_PATTERN.matcher(element.getAsString()).matches()) {
            try {
                return new JsonPrimitive(new SimpleDateFormat(DATE_FORMAT).parse(element.getAsString()).getTime());
            } catch (ParseException e) {
                return element;
            }
        }
        return element;
    }

    private static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        exchange.send(status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }
}
