// Stand-in for the dashboard server's data and business rules: guards, devices, configuration,
// rounds, routes, tasks, events and panics held in memory (seeded from dashboard-data.json), plus
// what the app sends (positions, alarms, battery states, check-ins, comments, tags, GPS points,
// task states, push registrations, logins). Tests and the /standin/ HTTP paths read it back and
// change it the way the dashboard's users would. Every public method is synchronized.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DashboardState {

    /** The task states in the order they may be reached (forward only). */
    static final List<String> TASK_STATES = List.of("ASSIGNED", "RECEIVED", "VIEWED", "FINISHED");

    /** Everything that is stored, as JSON: lists by name, plus "client" and "configuration". */
    private final JsonObject db;
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final long tokenSeconds;
    private long lastId = 10000;
    /** False while the dashboard is down, e.g. for maintenance: the app's paths then answer 503. */
    private boolean available = true;

    /** An issued token pair; the access token is good until expiresAt. */
    static final class Token {
        final long userId;
        final String deviceUuid;
        final String access;
        final String refresh;
        long expiresAt;

        Token(long userId, String deviceUuid, long expiresAt) {
            this.userId = userId;
            this.deviceUuid = deviceUuid;
            this.access = UUID.randomUUID().toString();
            this.refresh = UUID.randomUUID().toString();
            this.expiresAt = expiresAt;
        }
    }

    /** An answer the server gives as an HTTP error with body {"error": code}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code) {
            super(status + " " + code);
            this.status = status;
            this.code = code;
        }
    }

    public DashboardState(Path dataFile) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        tokenSeconds = db.has("tokenSeconds") ? db.get("tokenSeconds").getAsLong() : 3600;
        long now = now();
        for (JsonElement panic : arr("panics")) {
            fillDate(panic.getAsJsonObject(), "date", now);
            fillDate(panic.getAsJsonObject(), "activationDate", now);
        }
        for (JsonElement event : arr("events")) {
            fillDate(event.getAsJsonObject(), "date", now);
            fillDate(event.getAsJsonObject(), "created", now);
            for (JsonElement comment : event.getAsJsonObject().getAsJsonArray("comments")) {
                fillDate(comment.getAsJsonObject(), "date", now);
            }
        }
        for (JsonElement task : arr("tasks")) {
            for (JsonElement comment : task.getAsJsonObject().getAsJsonArray("comments")) {
                fillDate(comment.getAsJsonObject(), "created", now);
            }
        }
        for (JsonElement route : arr("routes")) {
            fillDate(route.getAsJsonObject(), "lastUpdate", now);
        }
    }

    /**
     * The seed file: the system property "standin.data" if set, else
     * stubs/standin/dashboard-data.json found from the working directory or one of its parents.
     */
    public static Path defaultDataFile() {
        String setting = System.getProperty("standin.data");
        if (setting != null) {
            return Paths.get(setting);
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve("stubs/standin/dashboard-data.json");
            if (Files.exists(candidate)) {
                return candidate;
            }
            dir = dir.getParent();
        }
        throw new IllegalStateException("stubs/standin/dashboard-data.json not found; set -Dstandin.data");
    }

    // ---------------------------------------------------------------- read back

    /** A copy of everything stored (tokens are counted, not listed). */
    public synchronized JsonObject snapshot() {
        JsonObject copy = db.deepCopy();
        copy.addProperty("activeTokens", accessTokens.size());
        return copy;
    }

    /** A copy of one stored list, e.g. "positions", "alarms", "checkins", "events". */
    public synchronized List<JsonObject> list(String name) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonElement element : arr(name)) {
            copy.add(element.getAsJsonObject().deepCopy());
        }
        return copy;
    }

    public List<JsonObject> positions() { return list("positions"); }
    public List<JsonObject> alarms() { return list("alarms"); }
    public List<JsonObject> batteryStates() { return list("batteryStates"); }
    public List<JsonObject> checkins() { return list("checkins"); }
    public List<JsonObject> events() { return list("events"); }
    public List<JsonObject> tags() { return list("tags"); }
    public List<JsonObject> gpsPoints() { return list("gpsPoints"); }
    public List<JsonObject> tasks() { return list("tasks"); }
    public List<JsonObject> panics() { return list("panics"); }
    public List<JsonObject> devices() { return list("devices"); }
    public List<JsonObject> pushRegistrations() { return list("pushRegistrations"); }
    public List<JsonObject> logins() { return list("logins"); }

    /** The comments of an event, newest first. */
    public synchronized List<JsonObject> eventComments(long eventId) {
        return copies(find("events", eventId).getAsJsonArray("comments"));
    }

    /** The comments of a task, newest first. */
    public synchronized List<JsonObject> taskComments(long taskId) {
        return copies(find("tasks", taskId).getAsJsonArray("comments"));
    }

    public synchronized String taskState(long taskId) {
        return find("tasks", taskId).get("state").getAsString();
    }

    public synchronized String config(long key) {
        JsonElement value = db.getAsJsonObject("configuration").get(String.valueOf(key));
        return value == null ? null : value.getAsString();
    }

    /** The id of the user with this e-mail. */
    public synchronized long userId(String email) {
        return userByEmail(email).get("id").getAsLong();
    }

    // ---------------------------------------------------------------- change, as dashboard users do

    /** A resident presses panic: a new ACTIVE panic, with the resident's profile and property when known. */
    public synchronized JsonObject addPanic(String userName, String userLastName, double latitude, double longitude) {
        JsonObject panic = new JsonObject();
        for (JsonElement resident : arr("residents")) {
            JsonObject profile = resident.getAsJsonObject();
            if (userName.equals(string(profile, "userName")) && userLastName.equals(string(profile, "userLastName"))) {
                for (String field : profile.keySet()) {
                    panic.add(field, profile.get(field).deepCopy());
                }
            }
        }
        panic.addProperty("id", nextId());
        panic.addProperty("date", now());
        panic.addProperty("activationDate", now());
        panic.addProperty("state", "ACTIVE");
        panic.addProperty("userName", userName);
        panic.addProperty("userLastName", userLastName);
        panic.addProperty("userLat", latitude);
        panic.addProperty("userLon", longitude);
        panic.addProperty("isGps", true);
        panic.addProperty("isAntenna", false);
        panic.add("activeAlarms", new JsonArray());
        panic.add("history", new JsonArray());
        arr("panics").add(panic);
        addPanicHistory(panic);
        return panic.deepCopy();
    }

    /** Moves a panic to ACTIVE, PENDING or RESOLVED; a resolution keeps its description. */
    public synchronized JsonObject updatePanic(long panicId, String state, String resolutionDescription) {
        if (!List.of("ACTIVE", "PENDING", "RESOLVED").contains(state)) {
            throw new ApiError(400, "INPUT_VALIDATION");
        }
        JsonObject panic = find("panics", panicId);
        panic.addProperty("state", state);
        if (resolutionDescription != null) {
            panic.addProperty("resolutionDescription", resolutionDescription);
        }
        addPanicHistory(panic);
        return panic.deepCopy();
    }

    public JsonObject resolvePanic(long panicId, String resolutionDescription) {
        return updatePanic(panicId, "RESOLVED", resolutionDescription);
    }

    public synchronized void assignRound(long roundId, String guardEmail) {
        JsonArray guards = find("rounds", roundId).getAsJsonArray("guards");
        JsonElement guardId = userByEmail(guardEmail).get("id");
        if (!guards.contains(guardId)) {
            guards.add(guardId);
        }
    }

    public synchronized void deassignRound(long roundId, String guardEmail) {
        find("rounds", roundId).getAsJsonArray("guards").remove(userByEmail(guardEmail).get("id"));
    }

    /** Changes a round's hours ("HH:mm"), as the round's editor on the dashboard does. */
    public synchronized void setRoundHours(long roundId, String hourFrom, String hourTo) {
        JsonObject round = find("rounds", roundId);
        round.addProperty("hourFrom", hourFrom);
        round.addProperty("hourTo", hourTo);
    }

    /** Changes the least time (ms) between two check-ins at a point of a round, as the round's editor does. */
    public synchronized void setPointInterval(long roundId, long pointId, int minimumInterval) {
        for (JsonElement point : find("rounds", roundId).getAsJsonArray("points")) {
            if (point.getAsJsonObject().get("id").getAsLong() == pointId) {
                point.getAsJsonObject().addProperty("minimumInterval", minimumInterval);
            }
        }
    }

    /** Gives the guard this route (null: none); the route's lastUpdate moves so the app sees a change. */
    public synchronized void assignRoute(String guardEmail, Long routeId) {
        JsonElement guardId = userByEmail(guardEmail).get("id");
        for (JsonElement route : arr("routes")) {
            route.getAsJsonObject().getAsJsonArray("guards").remove(guardId);
        }
        if (routeId != null) {
            JsonObject route = find("routes", routeId);
            route.getAsJsonArray("guards").add(guardId);
            route.addProperty("lastUpdate", Math.max(now(), route.get("lastUpdate").getAsLong() + 1));
        }
    }

    /** A new task for a guard; cron null makes it a one-off task (no recurrent event), run now. */
    public synchronized JsonObject addTask(String guardEmail, String description, String cron, String duration) {
        JsonObject task = new JsonObject();
        if (cron != null) {
            JsonObject recurrent = new JsonObject();
            recurrent.addProperty("runNow", false);
            recurrent.addProperty("imageRequired", false);
            recurrent.addProperty("cron", cron);
            recurrent.addProperty("duration", duration);
            task.add("recurrentEvent", recurrent);
        }
        task.addProperty("id", nextId());
        task.addProperty("guard", userByEmail(guardEmail).get("id").getAsLong());
        task.addProperty("description", description);
        task.addProperty("state", "ASSIGNED");
        task.addProperty("deleted", false);
        task.add("comments", new JsonArray());
        task.add("stateHistory", new JsonArray());
        arr("tasks").add(task);
        return task.deepCopy();
    }

    /** A dashboard user asks for a photo with the event that completes the task (a one-off task runs now). */
    public synchronized void requireTaskPhoto(long taskId) {
        JsonObject task = find("tasks", taskId);
        if (!task.has("recurrentEvent")) {
            JsonObject runNow = new JsonObject();
            runNow.addProperty("runNow", true);
            task.add("recurrentEvent", runNow);
        }
        task.getAsJsonObject("recurrentEvent").addProperty("imageRequired", true);
    }

    /** A dashboard user closes a task (the app is told by a new_task push with state FINISHED). */
    public synchronized JsonObject finishTask(long taskId) {
        JsonObject task = find("tasks", taskId);
        setTaskState(task, "FINISHED");
        return task.deepCopy();
    }

    /** A dashboard user comments on a task. */
    public synchronized JsonObject addTaskComment(long taskId, String authorName, String text) {
        return addTaskCommentTo(find("tasks", taskId), authorName, text, now());
    }

    /** A dashboard user (a profile) comments on an event. */
    public synchronized JsonObject addEventComment(long eventId, String name, String lastname, String text) {
        JsonObject profile = new JsonObject();
        profile.addProperty("name", name);
        profile.addProperty("lastname", lastname);
        JsonObject comment = new JsonObject();
        comment.addProperty("comment", text);
        comment.addProperty("date", now());
        comment.add("createdByProfile", profile);
        return addEventCommentTo(find("events", eventId), comment);
    }

    /** A dashboard user attaches a photo to an event: the event lists its name, the bytes are in storage. */
    public synchronized void addEventFile(long eventId, String fileName) {
        find("events", eventId).getAsJsonArray("files").add(fileName);
    }

    /** A dashboard user reports an event seen by every guard; category and state by name. */
    public synchronized JsonObject addEvent(String title, String description, String categoryName, String stateName) {
        JsonObject event = new JsonObject();
        event.addProperty("title", title);
        event.addProperty("description", description);
        event.addProperty("excerpt", description);
        event.addProperty("date", now());
        event.addProperty("created", now());
        event.add("category", findByName("eventCategories", categoryName));
        event.add("state", findByName("eventStates", stateName));
        JsonObject profile = new JsonObject();
        profile.addProperty("name", "Dashboard");
        profile.addProperty("lastname", "User");
        event.add("createdByProfile", profile);
        return storeEvent(event);
    }

    public synchronized void setConfig(long key, String value) {
        db.getAsJsonObject("configuration").addProperty(String.valueOf(key), value);
    }

    /** Access tokens stop working; their refresh tokens still work. */
    public synchronized void expireAccessTokens() {
        for (Token token : accessTokens.values()) {
            token.expiresAt = 0;
        }
    }

    /** Every token stops working, so the next refresh fails too. */
    public synchronized void revokeTokens() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    /** The dashboard goes down (false) or comes back up (true), as its operators do for maintenance. */
    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    synchronized boolean available() {
        return available;
    }

    public synchronized void setSubscriptionActive(boolean active) {
        db.getAsJsonObject("client").addProperty("subscriptionActive", active);
    }

    /** Registers a device by its code for the app with this UUID, as the registration screen does. */
    public synchronized void bindDevice(String code, String uuid) {
        JsonObject device = deviceByCode(code);
        if (device == null) {
            throw new ApiError(404, "DEVICE_MISSING");
        }
        device.addProperty("uuid", uuid);
    }

    // ---------------------------------------------------------------- tokens (the /oauth paths)

    /** A token pair for a right password (sent Base64-encoded), or null. */
    synchronized Token authenticate(String email, String encodedPassword, String deviceUuid) {
        JsonObject user = findUser(email);
        if (user == null) {
            return null;
        }
        String password;
        try {
            password = new String(Base64.getDecoder().decode(encodedPassword.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            password = null;
        }
        if (!user.get("password").getAsString().equals(password)) {
            recordLogin(user.get("id").getAsLong(), deviceUuid, "LOGIN_ERROR");
            return null;
        }
        return issue(user.get("id").getAsLong(), deviceUuid);
    }

    synchronized Token refresh(String refreshToken) {
        Token old = refreshTokens.remove(refreshToken);
        if (old == null) {
            return null;
        }
        accessTokens.remove(old.access);
        return issue(old.userId, old.deviceUuid);
    }

    /** The user id for a valid, unexpired access token, or null. */
    synchronized Long userForToken(String accessToken) {
        Token token = accessTokens.get(accessToken);
        if (token == null || token.expiresAt < now()) {
            return null;
        }
        return token.userId;
    }

    synchronized JsonObject tokenJson(Token token) {
        JsonObject json = new JsonObject();
        json.addProperty("access_token", token.access);
        json.addProperty("token_type", "bearer");
        json.addProperty("expires_in", tokenSeconds);
        json.addProperty("refresh_token", token.refresh);
        return json;
    }

    private Token issue(long userId, String deviceUuid) {
        Token token = new Token(userId, deviceUuid, now() + tokenSeconds * 1000);
        accessTokens.put(token.access, token);
        refreshTokens.put(token.refresh, token);
        return token;
    }

    // ---------------------------------------------------------------- device and login (/guards/app)

    /** {device: ...} for a registered UUID, {} otherwise. */
    synchronized JsonObject deviceDetails(String uuid) {
        JsonObject result = new JsonObject();
        JsonObject device = deviceByUuid(uuid);
        if (device != null) {
            JsonObject client = db.getAsJsonObject("client");
            JsonObject dto = new JsonObject();
            dto.addProperty("id", device.get("id").getAsLong());
            dto.addProperty("description", device.get("description").getAsString());
            dto.addProperty("device", uuid);
            dto.add("type", device.get("type"));
            dto.add("idImei", device.get("idImei"));
            dto.add("idSim", device.get("idSim"));
            dto.add("idAccount", client.get("account"));
            dto.add("idClient", client.get("id"));
            result.add("device", dto);
        }
        return result;
    }

    /** Binds the UUID to the device with this code; an unknown code is an error. */
    synchronized boolean registerWithCode(JsonObject body, String headerUuid) {
        String code = string(body, "code");
        String uuid = string(body, "device") != null ? string(body, "device") : headerUuid;
        JsonObject device = code == null ? null : deviceByCode(code.trim());
        if (device == null) {
            throw new ApiError(404, "DEVICE_MISSING");
        }
        String bound = string(device, "uuid");
        if (bound != null && !bound.equals(uuid)) {
            throw new ApiError(409, "DUPLICATE_DEVICE");
        }
        device.addProperty("uuid", uuid);
        if (string(body, "description") != null) {
            device.addProperty("description", string(body, "description"));
        }
        device.add("idImei", body.get("idImei"));
        device.add("idSim", body.get("idSim"));
        return true;
    }

    /** The login-screen list: the client's guards and admins, for a registered device. */
    synchronized JsonObject guardDescriptions(String uuid) {
        if (deviceByUuid(uuid) == null) {
            throw new ApiError(404, "DEVICE_MISSING");
        }
        JsonArray guards = new JsonArray();
        for (JsonElement element : arr("users")) {
            JsonObject user = element.getAsJsonObject();
            JsonObject dto = new JsonObject();
            dto.add("name", user.get("name"));
            dto.add("lastname", user.get("lastname"));
            dto.add("email", user.get("email"));
            dto.add("administrator", user.get("administrator"));
            guards.add(dto);
        }
        JsonObject result = new JsonObject();
        result.add("guards", guards);
        return result;
    }

    /** Login step 2: the device must be registered, the subscription active, the guard allowed there. */
    synchronized JsonObject doLogin(long userId, JsonObject body) {
        JsonObject device = deviceByUuid(string(body, "device"));
        if (device == null) {
            throw new ApiError(404, "DEVICE_MISSING");
        }
        if (!db.getAsJsonObject("client").get("subscriptionActive").getAsBoolean()) {
            throw new ApiError(403, "subscription_inactive");
        }
        JsonObject user = find("users", userId);
        JsonArray allowed = user.getAsJsonArray("devices");
        boolean ok = allowed == null || allowed.contains(device.get("id"));
        JsonObject result = new JsonObject();
        result.add("id", user.get("id"));
        result.add("client", db.getAsJsonObject("client").get("id"));
        result.add("device", device.get("id"));
        result.addProperty("login", ok);
        if (!ok) {
            result.addProperty("error", "LOGIN_DEVICE");
        }
        recordLogin(userId, string(body, "device"), ok ? "LOGIN_AUTH" : "LOGIN_DEVICE");
        return result;
    }

    synchronized JsonObject guardDetails(long userId) {
        JsonObject user = find("users", userId);
        JsonObject guard = new JsonObject();
        for (String field : new String[] {"id", "name", "lastname", "email", "administrator", "latitude", "longitude",
                "accuracy", "speed", "lastUpdate", "loginDate", "batteryLevel", "deviceDescription"}) {
            if (user.has(field)) {
                guard.add(field, user.get(field));
            }
        }
        guard.add("idClient", db.getAsJsonObject("client").get("id"));
        JsonObject result = new JsonObject();
        result.add("guard", guard);
        return result;
    }

    synchronized JsonObject lastLogins(long userId) {
        JsonArray mine = new JsonArray();
        List<JsonObject> all = list("logins");
        for (int i = all.size() - 1; i >= 0 && mine.size() < 20; i--) {
            if (all.get(i).get("userId").getAsLong() == userId) {
                mine.add(all.get(i));
            }
        }
        JsonObject result = new JsonObject();
        result.add("loginList", mine);
        return result;
    }

    /** Closes the guard's latest login. */
    synchronized void logout(long userId) {
        JsonArray logins = arr("logins");
        for (int i = logins.size() - 1; i >= 0; i--) {
            JsonObject login = logins.get(i).getAsJsonObject();
            if (login.get("userId").getAsLong() == userId && "LOGIN_AUTH".equals(string(login, "result"))) {
                if (!login.has("logout")) {
                    login.addProperty("logout", now());
                }
                return;
            }
        }
    }

    synchronized JsonObject configuration() {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : db.getAsJsonObject("configuration").entrySet()) {
            JsonObject dto = new JsonObject();
            dto.addProperty("configurationId", Long.parseLong(entry.getKey()));
            dto.addProperty("value", entry.getValue().getAsString());
            list.add(dto);
        }
        JsonObject result = new JsonObject();
        result.add("configurationDtoList", list);
        return result;
    }

    synchronized String pushRegister(long userId, String registration, String platform) {
        if (registration == null || registration.isEmpty()) {
            throw new ApiError(400, "INPUT_VALIDATION");
        }
        JsonArray registrations = arr("pushRegistrations");
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registration.equals(string(registrations.get(i).getAsJsonObject(), "registration"))) {
                registrations.remove(i);
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("userId", userId);
        entry.addProperty("registration", registration);
        entry.addProperty("platform", platform);
        entry.addProperty("date", now());
        registrations.add(entry);
        return "success";
    }

    /** Removes the guard's registrations on the platform and says how many there were. */
    synchronized int pushUnregister(long userId, String platform) {
        JsonArray registrations = arr("pushRegistrations");
        int removed = 0;
        for (int i = registrations.size() - 1; i >= 0; i--) {
            JsonObject entry = registrations.get(i).getAsJsonObject();
            if (entry.get("userId").getAsLong() == userId
                    && (platform == null || platform.equals(string(entry, "platform")))) {
                registrations.remove(i);
                removed++;
            }
        }
        return removed;
    }

    // ---------------------------------------------------------------- positions, alarms, battery, route, panics

    /** Stores the positions and alarms of one upload; answers the guard's state and active route. */
    synchronized JsonObject update(long userId, JsonObject body) {
        JsonElement timeDiff = body.get("timeDiff");
        JsonObject user = find("users", userId);
        for (Map.Entry<String, JsonElement> entry : objectOrEmpty(body, "positions").entrySet()) {
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject position = element.getAsJsonObject();
                position.addProperty("userId", parseLong(entry.getKey()));
                position.add("timeDiff", timeDiff);
                position.addProperty("received", now());
                arr("positions").add(position);
                if (parseLong(entry.getKey()) != null && parseLong(entry.getKey()) == userId) {
                    for (String field : new String[] {"latitude", "longitude", "accuracy", "speed"}) {
                        user.add(field, position.get(field));
                    }
                    user.add("lastUpdate", position.get("time"));
                }
            }
        }
        for (Map.Entry<String, JsonElement> entry : objectOrEmpty(body, "alarms").entrySet()) {
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                storeAlarm(parseLong(entry.getKey()), element.getAsJsonObject());
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("state", "ACTIVE");
        JsonObject route = routeOf(userId);
        if (route != null) {
            result.add("activeRoute", route);
        }
        return result;
    }

    /** An alarm seen before (same source, type and start) is updated, e.g. its end time; else added. */
    private void storeAlarm(Long userId, JsonObject alarm) {
        for (JsonElement element : arr("alarms")) {
            JsonObject known = element.getAsJsonObject();
            if (String.valueOf(known.get("source")).equals(String.valueOf(alarm.get("source")))
                    && String.valueOf(known.get("type")).equals(String.valueOf(alarm.get("type")))
                    && String.valueOf(known.get("startTime")).equals(String.valueOf(alarm.get("startTime")))) {
                for (Map.Entry<String, JsonElement> field : alarm.entrySet()) {
                    if (!field.getKey().equals("id")) {
                        known.add(field.getKey(), field.getValue());
                    }
                }
                return;
            }
        }
        alarm.addProperty("id", nextId());
        alarm.addProperty("userId", userId);
        alarm.addProperty("received", now());
        arr("alarms").add(alarm);
    }

    synchronized void lastSeen(long userId) {
        find("users", userId).addProperty("lastSeen", now());
    }

    /** Stores each battery state once per device and time; the latest sets the guard's level. */
    synchronized void battery(long userId, JsonObject body) {
        String device = string(body, "device");
        JsonArray states = body.has("batteryStateList") && body.get("batteryStateList").isJsonArray()
                ? body.getAsJsonArray("batteryStateList") : new JsonArray();
        for (JsonElement element : states) {
            JsonObject state = element.getAsJsonObject();
            boolean known = false;
            for (JsonElement stored : arr("batteryStates")) {
                known |= String.valueOf(device).equals(string(stored.getAsJsonObject(), "device"))
                        && String.valueOf(state.get("dateTime")).equals(String.valueOf(stored.getAsJsonObject().get("dateTime")));
            }
            if (!known) {
                state.addProperty("device", device);
                state.addProperty("userId", userId);
                arr("batteryStates").add(state);
                if (state.has("level") && state.has("scale") && state.get("scale").getAsInt() > 0) {
                    find("users", userId).addProperty("batteryLevel",
                            state.get("level").getAsInt() * 100 / state.get("scale").getAsInt());
                }
            }
        }
    }

    synchronized JsonObject route(long userId) {
        JsonObject result = new JsonObject();
        JsonObject route = routeOf(userId);
        if (route != null) {
            result.add("routeDto", route);
        }
        return result;
    }

    private JsonObject routeOf(long userId) {
        for (JsonElement element : arr("routes")) {
            JsonObject route = element.getAsJsonObject();
            if (route.getAsJsonArray("guards").contains(new JsonPrimitive(userId))) {
                JsonObject dto = route.deepCopy();
                dto.remove("guards");
                return dto;
            }
        }
        return null;
    }

    /** The panics not yet resolved; state false once there are none, which ends the app's polling. */
    synchronized JsonObject allPanics() {
        JsonArray open = new JsonArray();
        for (JsonElement element : arr("panics")) {
            if (!"RESOLVED".equals(string(element.getAsJsonObject(), "state"))) {
                open.add(element.deepCopy());
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("state", open.size() > 0);
        result.add("panicList", open);
        return result;
    }

    private void addPanicHistory(JsonObject panic) {
        JsonObject entry = new JsonObject();
        entry.addProperty("idPanicHistory", nextId());
        entry.addProperty("date", now());
        entry.add("state", panic.get("state"));
        entry.add("latitude", panic.get("userLat"));
        entry.add("longitude", panic.get("userLon"));
        panic.getAsJsonArray("history").add(entry);
    }

    // ---------------------------------------------------------------- patrol

    /** The guard's rounds, each point with the guard's latest check-in there. */
    synchronized JsonObject rounds(long userId) {
        JsonArray mine = new JsonArray();
        for (JsonElement element : arr("rounds")) {
            JsonObject round = element.getAsJsonObject();
            if (round.getAsJsonArray("guards").contains(new JsonPrimitive(userId))) {
                mine.add(roundDto(round, userId));
            }
        }
        JsonObject result = new JsonObject();
        result.add("rounds", mine);
        return result;
    }

    synchronized JsonObject round(long userId, long roundId) {
        return roundDto(find("rounds", roundId), userId);
    }

    private JsonObject roundDto(JsonObject round, long userId) {
        JsonObject dto = round.deepCopy();
        JsonArray guards = new JsonArray();
        for (JsonElement guardId : round.getAsJsonArray("guards")) {
            JsonObject user = find("users", guardId.getAsLong());
            JsonObject guard = new JsonObject();
            guard.add("id", user.get("id"));
            guard.add("name", user.get("name"));
            guard.add("lastname", user.get("lastname"));
            guard.add("email", user.get("email"));
            guards.add(guard);
        }
        dto.add("guards", guards);
        for (JsonElement point : dto.getAsJsonArray("points")) {
            JsonObject last = null;
            for (JsonElement checkin : arr("checkins")) {
                JsonObject c = checkin.getAsJsonObject();
                if (c.get("guard").getAsLong() == userId && c.get("point").equals(point.getAsJsonObject().get("id"))) {
                    last = c;
                }
            }
            if (last != null) {
                JsonObject lastCheckin = new JsonObject();
                for (String field : new String[] {"date", "latitude", "longitude", "point", "guard", "client"}) {
                    if (last.has(field)) {
                        lastCheckin.add(field, last.get(field));
                    }
                }
                point.getAsJsonObject().add("lastCheckin", lastCheckin);
            }
        }
        return dto;
    }

    /** A check-in counts only at a point of a round assigned to the guard. */
    synchronized JsonObject checkin(long userId, JsonObject body) {
        JsonElement pointId = body.get("point");
        for (JsonElement element : arr("rounds")) {
            JsonObject round = element.getAsJsonObject();
            if (!round.getAsJsonArray("guards").contains(new JsonPrimitive(userId))) {
                continue;
            }
            for (JsonElement point : round.getAsJsonArray("points")) {
                if (point.getAsJsonObject().get("id").equals(pointId)) {
                    JsonObject checkin = body.deepCopy();
                    checkin.addProperty("id", nextId());
                    checkin.addProperty("guard", userId);
                    checkin.add("client", db.getAsJsonObject("client").get("id"));
                    checkin.add("round", round.get("id"));
                    checkin.add("type", point.getAsJsonObject().get("type"));
                    checkin.addProperty("received", now());
                    arr("checkins").add(checkin);
                    return checkin.deepCopy();
                }
            }
        }
        throw new ApiError(400, "POINT_NOT_ASSIGNED");
    }

    /** A known tag, or just its id (no description) when it is new. */
    synchronized JsonObject tag(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            throw new ApiError(400, "INPUT_VALIDATION");
        }
        JsonObject tag = findTag(uuid);
        if (tag != null) {
            return tag.deepCopy();
        }
        JsonObject unknown = new JsonObject();
        unknown.addProperty("tag", uuid);
        return unknown;
    }

    synchronized JsonObject saveTag(long userId, String uuid, String description) {
        requireAdmin(userId);
        if (uuid == null || uuid.trim().isEmpty() || description == null || description.trim().isEmpty()) {
            throw new ApiError(400, "INPUT_VALIDATION");
        }
        JsonObject tag = findTag(uuid);
        if (tag == null) {
            tag = new JsonObject();
            tag.addProperty("id", nextId());
            tag.addProperty("tag", uuid);
            arr("tags").add(tag);
        }
        tag.addProperty("description", description);
        tag.addProperty("savedBy", userId);
        tag.addProperty("saved", now());
        return tag.deepCopy();
    }

    synchronized JsonObject saveGpsPoint(long userId, JsonObject body) {
        requireAdmin(userId);
        if (string(body, "name") == null || string(body, "name").trim().isEmpty()
                || !body.has("latitude") || !body.has("longitude")) {
            throw new ApiError(400, "INPUT_VALIDATION");
        }
        JsonObject point = body.deepCopy();
        point.addProperty("id", nextId());
        point.addProperty("createdBy", userId);
        point.addProperty("created", now());
        arr("gpsPoints").add(point);
        return point.deepCopy();
    }

    private void requireAdmin(long userId) {
        if (!find("users", userId).get("administrator").getAsBoolean()) {
            throw new ApiError(403, "NOT_ALLOWED");
        }
    }

    // ---------------------------------------------------------------- events

    /** The initial data: the guard's events, the categories and the states. */
    synchronized JsonObject guardEventData(long userId) {
        JsonObject result = new JsonObject();
        result.add("events", visibleEvents(userId));
        result.add("categories", arr("eventCategories").deepCopy());
        result.add("states", arr("eventStates").deepCopy());
        return result;
    }

    synchronized JsonObject searchEvents(long userId, JsonObject filter) {
        JsonArray all = visibleEvents(userId);
        int pageSize = 20;
        int page = filter.has("page") && !filter.get("page").isJsonNull() ? filter.get("page").getAsInt() : 0;
        JsonArray list = new JsonArray();
        for (int i = page * pageSize; i < Math.min(all.size(), (page + 1) * pageSize); i++) {
            list.add(all.get(i));
        }
        return page(list, all.size(), page, pageSize);
    }

    synchronized JsonObject event(long userId, long eventId) {
        return find("events", eventId).deepCopy();
    }

    synchronized JsonObject listPage(String name) {
        JsonArray list = arr(name).deepCopy();
        return page(list, list.size(), 0, list.size());
    }

    /** A guard's new event: the local negative id is replaced and the guard becomes its author. */
    synchronized JsonObject saveEvent(long userId, JsonObject body) {
        JsonObject event = body.deepCopy();
        event.add("localId", event.get("id"));
        event.remove("author");
        event.add("createdByGuard", guardRef(userId));
        return storeEvent(event);
    }

    private JsonObject storeEvent(JsonObject event) {
        event.addProperty("id", nextId());
        if (!event.has("comments") || !event.get("comments").isJsonArray()) {
            event.add("comments", new JsonArray());
        }
        if (!event.has("files") || !event.get("files").isJsonArray()) {
            event.add("files", new JsonArray());
        }
        event.addProperty("received", now());
        arr("events").add(event);
        return event.deepCopy();
    }

    /** A guard's comment on an event; the server names the author from the token. */
    synchronized JsonObject commentEvent(long userId, JsonObject body) {
        JsonElement eventId = body.get("eventId");
        if (eventId == null || eventId.isJsonNull()) {
            throw new ApiError(400, "INPUT_VALIDATION");
        }
        JsonObject comment = body.deepCopy();
        comment.remove("author");
        comment.add("createdByGuard", guardRef(userId));
        return addEventCommentTo(find("events", eventId.getAsLong()), comment);
    }

    private JsonObject addEventCommentTo(JsonObject event, JsonObject comment) {
        comment.addProperty("id", nextId());
        comment.add("eventId", event.get("id"));
        if (!comment.has("date")) {
            comment.addProperty("date", now());
        }
        event.getAsJsonArray("comments").add(comment);
        sortNewestFirst(event.getAsJsonArray("comments"), "date");
        return comment.deepCopy();
    }

    /** Events the guard wrote, is assigned to, or that are for everyone (no assignments), newest first. */
    private JsonArray visibleEvents(long userId) {
        JsonArray visible = new JsonArray();
        for (JsonElement element : arr("events")) {
            JsonObject event = element.getAsJsonObject();
            boolean mine = event.has("createdByGuard") && event.getAsJsonObject("createdByGuard").get("id").getAsLong() == userId;
            JsonArray assignments = event.has("assignments") && event.get("assignments").isJsonArray()
                    ? event.getAsJsonArray("assignments") : new JsonArray();
            for (JsonElement assignment : assignments) {
                JsonElement id = assignment.getAsJsonObject().get("id");
                mine |= id != null && !id.isJsonNull() && id.getAsLong() == userId;
            }
            if (mine || assignments.size() == 0) {
                visible.add(event.deepCopy());
            }
        }
        sortNewestFirst(visible, "date");
        return visible;
    }

    // ---------------------------------------------------------------- tasks

    /** The guard's tasks that are neither finished nor deleted. */
    synchronized JsonArray pendingTasks(long userId) {
        JsonArray pending = new JsonArray();
        for (JsonElement element : arr("tasks")) {
            JsonObject task = element.getAsJsonObject();
            if (task.get("guard").getAsLong() == userId && !task.get("deleted").getAsBoolean()
                    && !"FINISHED".equals(string(task, "state"))) {
                pending.add(taskDto(task));
            }
        }
        return pending;
    }

    synchronized JsonObject fetchTask(long userId, long taskId) {
        return taskDto(guardTask(userId, taskId));
    }

    /** The task's comments newest first; with beforeId only those older than that comment. */
    synchronized JsonArray taskComments(long userId, long taskId, Long beforeId) {
        JsonArray comments = new JsonArray();
        for (JsonElement comment : guardTask(userId, taskId).getAsJsonArray("comments")) {
            if (beforeId == null || comment.getAsJsonObject().get("id").getAsLong() < beforeId) {
                comments.add(comment.deepCopy());
            }
        }
        return comments;
    }

    /** Task states only move forward: ASSIGNED, RECEIVED, VIEWED, FINISHED. */
    synchronized JsonObject changeTaskState(long userId, JsonObject body) {
        if (!body.has("taskId") || !TASK_STATES.contains(string(body, "newState"))) {
            throw new ApiError(400, "INPUT_VALIDATION");
        }
        JsonObject task = guardTask(userId, body.get("taskId").getAsLong());
        String newState = string(body, "newState");
        if (TASK_STATES.indexOf(newState) <= TASK_STATES.indexOf(string(task, "state"))) {
            throw new ApiError(409, "NOT_ALLOWED");
        }
        setTaskState(task, newState);
        return taskDto(task);
    }

    private void setTaskState(JsonObject task, String newState) {
        task.addProperty("state", newState);
        JsonObject change = new JsonObject();
        change.addProperty("state", newState);
        change.addProperty("date", now());
        task.getAsJsonArray("stateHistory").add(change);
    }

    synchronized JsonObject commentTask(long userId, JsonObject body) {
        if (!body.has("taskId") || string(body, "comment") == null || string(body, "comment").trim().isEmpty()) {
            throw new ApiError(400, "INPUT_VALIDATION");
        }
        JsonObject task = guardTask(userId, body.get("taskId").getAsLong());
        JsonObject user = find("users", userId);
        long created = body.has("created") && body.get("created").isJsonPrimitive() ? body.get("created").getAsLong() : now();
        JsonObject comment = addTaskCommentTo(task, user.get("name").getAsString() + " " + user.get("lastname").getAsString(),
                string(body, "comment"), created);
        comment.addProperty("guardId", userId);
        return comment;
    }

    private JsonObject addTaskCommentTo(JsonObject task, String authorName, String text, long created) {
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId());
        comment.addProperty("comment", text);
        comment.addProperty("created", created);
        comment.addProperty("authorName", authorName);
        task.getAsJsonArray("comments").add(comment);
        sortNewestFirst(task.getAsJsonArray("comments"), "created");
        return comment.deepCopy();
    }

    private JsonObject guardTask(long userId, long taskId) {
        JsonObject task = find("tasks", taskId);
        if (task.get("guard").getAsLong() != userId) {
            throw new ApiError(404, "ENTITY_MISSING");
        }
        return task;
    }

    private JsonObject taskDto(JsonObject task) {
        JsonObject dto = task.deepCopy();
        dto.remove("guard");
        dto.remove("stateHistory");
        dto.addProperty("commentsCount", dto.getAsJsonArray("comments").size());
        return dto;
    }

    // ---------------------------------------------------------------- helpers

    static long now() {
        return System.currentTimeMillis();
    }

    private long nextId() {
        return ++lastId;
    }

    private JsonArray arr(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    private JsonObject find(String list, long id) {
        for (JsonElement element : arr(list)) {
            JsonElement elementId = element.getAsJsonObject().get("id");
            if (elementId != null && !elementId.isJsonNull() && elementId.getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new ApiError(404, "ENTITY_MISSING");
    }

    private JsonObject findByName(String list, String name) {
        for (JsonElement element : arr(list)) {
            if (element.getAsJsonObject().get("name").getAsString().equals(name)) {
                return element.getAsJsonObject().deepCopy();
            }
        }
        throw new ApiError(404, "ENTITY_MISSING");
    }

    private JsonObject findUser(String email) {
        for (JsonElement element : arr("users")) {
            if (element.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email == null ? "" : email.trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userByEmail(String email) {
        JsonObject user = findUser(email);
        if (user == null) {
            throw new ApiError(404, "ENTITY_MISSING");
        }
        return user;
    }

    private JsonObject guardRef(long userId) {
        JsonObject user = find("users", userId);
        JsonObject guard = new JsonObject();
        guard.add("id", user.get("id"));
        guard.add("name", user.get("name"));
        guard.add("lastname", user.get("lastname"));
        guard.add("email", user.get("email"));
        guard.add("administrator", user.get("administrator"));
        return guard;
    }

    private JsonObject deviceByUuid(String uuid) {
        for (JsonElement element : arr("devices")) {
            if (uuid != null && uuid.equals(string(element.getAsJsonObject(), "uuid"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject deviceByCode(String code) {
        for (JsonElement element : arr("devices")) {
            if (code.equals(string(element.getAsJsonObject(), "code"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findTag(String uuid) {
        for (JsonElement element : arr("tags")) {
            if (uuid.equals(string(element.getAsJsonObject(), "tag"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private void recordLogin(long userId, String deviceUuid, String result) {
        JsonObject login = new JsonObject();
        login.addProperty("id", nextId());
        login.addProperty("userId", userId);
        login.addProperty("date", now());
        login.addProperty("deviceId", deviceUuid);
        login.addProperty("deviceType", "DEVICE_GUARD");
        login.addProperty("result", result);
        arr("logins").add(login);
        if ("LOGIN_AUTH".equals(result)) {
            find("users", userId).addProperty("loginDate", now());
        }
    }

    private static JsonObject page(JsonArray list, int total, int page, int pageSize) {
        JsonObject result = new JsonObject();
        result.addProperty("totalRecords", total);
        result.addProperty("page", page);
        result.add("list", list);
        result.addProperty("pageSize", pageSize);
        return result;
    }

    private static void sortNewestFirst(JsonArray array, String dateField) {
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement element : array) {
            items.add(element);
        }
        items.sort((a, b) -> Long.compare(millis(b.getAsJsonObject().get(dateField)), millis(a.getAsJsonObject().get(dateField))));
        while (array.size() > 0) {
            array.remove(0);
        }
        for (JsonElement element : items) {
            array.add(element);
        }
    }

    private static long millis(JsonElement value) {
        return value == null || value.isJsonNull() || !value.getAsJsonPrimitive().isNumber() ? 0 : value.getAsLong();
    }

    private static void fillDate(JsonObject object, String field, long now) {
        if (!object.has(field) || object.get(field).isJsonNull()) {
            object.addProperty(field, now);
        }
    }

    private static List<JsonObject> copies(JsonArray array) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonElement element : array) {
            copy.add(element.getAsJsonObject().deepCopy());
        }
        return copy;
    }

    private static JsonObject objectOrEmpty(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    static String string(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value instanceof JsonNull ? null : value.getAsString();
    }

    static Long parseLong(String text) {
        try {
            return Long.valueOf(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
