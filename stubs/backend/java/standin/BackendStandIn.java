/*
 * Stand-in for the servers td_driver calls, which can't be had here: the service_api host
 * (backend.example), the dispatch_api host (dispatch-backend.example) and the directions service.
 * One small HTTP server on 127.0.0.1 with in-memory data seeded from seed.json beside this folder;
 * it answers every endpoint the app's facades call and changes its data for real. See README.md.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendStandIn {

    private static final DateTimeFormatter SERVER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private final HttpServer server;
    private final JSONObject data;
    private int nextId = 1;

    private BackendStandIn(int port) throws IOException, JSONException {
        data = new JSONObject(read(BackendStandIn.class.getResourceAsStream("/seed.json")));
        // Route dates are kept in the seed as days from today, so the driver always has routes now.
        JSONArray routes = data.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.getJSONObject(i);
            route.put("date", LocalDate.now().plusDays(route.getInt("day_offset")).atTime(7, 0).format(SERVER_DATE));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port; 0 takes a free one. */
    public static BackendStandIn start(int port) throws IOException, JSONException {
        return new BackendStandIn(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The data as it stands: users, routes, messages, route_incidents, positions, attachments. */
    public JSONObject data() {
        return data;
    }

    public synchronized JSONObject find(String collection, String id) throws JSONException {
        JSONArray list = data.getJSONArray(collection);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** Service orders live inside the route items that point at them. */
    public synchronized JSONObject serviceOrder(String id) throws JSONException {
        JSONArray routes = data.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONArray items = routes.getJSONObject(i).getJSONArray("route_items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject entity = items.getJSONObject(j).getJSONObject("entity");
                if (id.equals(entity.optString("id", null))) {
                    return entity;
                }
            }
        }
        return null;
    }

    //============================================== HTTP =====================================================//

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            JSONObject payload = body.isEmpty() ? new JSONObject() : new JSONObject(body).optJSONObject("payload");
            String path = exchange.getRequestURI().getPath();
            answer = answer(path.substring(path.lastIndexOf("/v1.0/") + 6), path, query, payload).toString();
        } catch (Exception e) {
            answer = fail(String.valueOf(e.getMessage())).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String endpoint, String path, Map<String, String> query, JSONObject payload) throws JSONException {
        if (path.endsWith("/maps/api/directions/json")) {
            return directions(query);
        }
        switch (endpoint) {
            case "validation/get_user_by_email":
                for (JSONObject user : each("users")) {
                    if (user.getString("email").equalsIgnoreCase(payload.getString("email"))) {
                        return ok(user);
                    }
                }
                return fail("There is no user with the email " + payload.getString("email"));
            case "users/get":
                JSONArray users = new JSONArray();
                for (JSONObject user : each("users")) {
                    if (user.getString("company_key").equals(query.get("company_key"))) {
                        users.put(user);
                    }
                }
                return records(users);
            case "route/get":
                return records(routes(query));
            case "route/change_status":
                JSONObject route = find("routes", payload.getString("route_key"));
                if (route == null) {
                    return fail("There is no route " + payload.getString("route_key"));
                }
                route.put("status", payload.getInt("new_status"));
                return ok(route(route));
            case "route_position_history/save":
                if (find("routes", payload.getString("route_key")) == null) {
                    return fail("There is no route " + payload.getString("route_key"));
                }
                return ok(add("positions", payload));
            case "route_incident/save":
                JSONObject incident = add("route_incidents", payload);
                incident.put("status", payload.getInt("status"));
                incident.put("incident_type", payload.getInt("incident_type"));
                return ok(incident);
            case "route_incident/change_status":
                JSONObject found = find("route_incidents", payload.getString("route_incident_key"));
                if (found == null) {
                    return fail("There is no route incident " + payload.getString("route_incident_key"));
                }
                found.put("status", payload.getInt("new_status"));
                return ok(found);
            case "service_order/change_status":
                JSONObject order = serviceOrder(payload.getString("service_order_key"));
                if (order == null) {
                    return fail("There is no service order " + payload.getString("service_order_key"));
                }
                for (String key : new String[]{"finalized_notes", "finalized_datetime", "failure_reason", "service_order_problem"}) {
                    if (payload.has(key)) {
                        order.put(key, payload.get(key));
                    }
                }
                order.put("state", payload.getInt("new_status"));
                return ok(order);
            case "attachment/add":
                return ok(add("attachments", payload));
            case "message/get":
                JSONArray messages = new JSONArray();
                for (JSONObject message : each("messages")) {
                    if (matches(message, query, "sender_user_key") && matches(message, query, "receiver_user_key")) {
                        messages.put(message(message));
                    }
                }
                return records(messages);
            case "message/save":
                JSONObject message = add("messages", payload);
                message.put("created_at", LocalDateTime.now().withNano(0).toString());
                return ok(message(message));
            default:
                return fail("Unknown endpoint " + path);
        }
    }

    //============================================== ROUTES =====================================================//

    private JSONArray routes(Map<String, String> query) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject route : each("routes")) {
            LocalDate day = LocalDate.parse(route.getString("date"), SERVER_DATE);
            if (matches(route, query, "driver_key") && matches(route, query, "status")
                    && (!query.containsKey("route_key") || route.getString("id").equals(query.get("route_key")))
                    && (!query.containsKey("start_date") || !day.isBefore(LocalDate.parse(query.get("start_date"), US_DATE)))
                    && (!query.containsKey("end_date") || !day.isAfter(LocalDate.parse(query.get("end_date"), US_DATE)))) {
                result.put(route(route));
            }
        }
        return result;
    }

    /** A route as the app reads it: items carry their route, key and location; incidents not yet completed (3). */
    private JSONObject route(JSONObject stored) throws JSONException {
        JSONObject route = new JSONObject(stored.toString());
        JSONArray items = route.getJSONArray("route_items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject entity = item.getJSONObject("entity");
            JSONObject location = entity.has("site") ? entity.getJSONObject("site") : entity;
            item.put("route_key", route.getString("id"));
            item.put("entity_key", entity.optString("id", item.getString("id")));
            item.put("latitude", location.getDouble("latitude"));
            item.put("longitude", location.getDouble("longitude"));
        }
        JSONArray incidents = new JSONArray();
        for (JSONObject incident : each("route_incidents")) {
            if (incident.getString("route_key").equals(route.getString("id")) && incident.getInt("status") != 3) {
                incidents.put(incident);
            }
        }
        route.put("route_incidents", incidents);
        return route;
    }

    /** Straight legs between consecutive points, each leg one step. */
    private JSONObject directions(Map<String, String> query) throws JSONException {
        StringBuilder points = new StringBuilder(query.get("origin"));
        if (query.containsKey("waypoints") && !query.get("waypoints").isEmpty()) {
            points.append('|').append(query.get("waypoints"));
        }
        points.append('|').append(query.get("destination"));
        String[] stops = points.toString().split("\\|");
        JSONArray legs = new JSONArray();
        for (int i = 1; i < stops.length; i++) {
            JSONObject step = new JSONObject().put("start_location", point(stops[i - 1])).put("end_location", point(stops[i]));
            legs.put(new JSONObject().put("steps", new JSONArray().put(step)));
        }
        // Only status, routes and legs with start and end points are returned. The Google
        // Directions API, which this answers for, also gives distances, durations and polylines
        // along the roads.
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject().put("legs", legs)));
    }

    private static JSONObject point(String latLng) throws JSONException {
        String[] parts = latLng.split(",");
        return new JSONObject().put("lat", Double.parseDouble(parts[0])).put("lng", Double.parseDouble(parts[1]));
    }

    //============================================== MESSAGES =====================================================//

    /** A message with its users, and as childs the replies ("Re: " + title) its receiver sent back. */
    private JSONObject message(JSONObject stored) throws JSONException {
        JSONObject message = new JSONObject(stored.toString());
        message.put("sender_user", find("users", message.getString("sender_user_key")));
        message.put("receiver_user", find("users", message.getString("receiver_user_key")));
        JSONArray childs = new JSONArray();
        for (JSONObject reply : each("messages")) {
            if (reply.getString("message_title").equals("Re: " + message.getString("message_title"))
                    && reply.getString("sender_user_key").equals(message.getString("receiver_user_key"))
                    && reply.getString("receiver_user_key").equals(message.getString("sender_user_key"))) {
                childs.put(reply);
            }
        }
        message.put("childs", childs);
        return message;
    }

    //============================================== HELPERS =====================================================//

    private JSONObject add(String collection, JSONObject payload) throws JSONException {
        JSONObject saved = new JSONObject(payload.toString());
        saved.put("id", collection.substring(0, 3) + "-" + nextId++);
        data.getJSONArray(collection).put(saved);
        return saved;
    }

    private Iterable<JSONObject> each(String collection) throws JSONException {
        JSONArray list = data.getJSONArray(collection);
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            objects.add(list.getJSONObject(i));
        }
        return objects;
    }

    private static boolean matches(JSONObject object, Map<String, String> query, String key) {
        return !query.containsKey(key) || object.optString(key).equals(query.get(key));
    }

    private static JSONObject ok(Object response) throws JSONException {
        return new JSONObject().put("status", "OK").put("response", response);
    }

    private static JSONObject records(JSONArray records) throws JSONException {
        return ok(new JSONObject().put("records", records));
    }

    private static JSONObject fail(String error) {
        try {
            return new JSONObject().put("status", "FAIL").put("response", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
