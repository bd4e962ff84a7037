/*
 * Stand-in for the transit operator's URA servers, which cannot be had here: one small HTTP server
 * on 127.0.0.1 that computes every answer from its data file (transit-data.json beside this file)
 * and the clock. URA 1.0 (live departures, stops, messages, vehicles, base version) lies under
 * /ura: /ura/instant_V1 answers once, /ura/stream_V1 writes a fresh batch every few seconds until
 * the client leaves. URA3 (JSON) lies under /ura3: /ura3/locations finds the stops whose names
 * hold a text, /ura3/journeys plans journeys between two locations (walk to the stop nearest the
 * start, a direct trip, walk to the destination). Start it alone with:
 * mvn -q compile exec:java -Dexec.mainClass=standin.TransitServer
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class TransitServer {

    public static final int DEFAULT_PORT = 18080;

    private static final long MIN = 60_000L;
    private static final long PREVIEW_WINDOW = 60 * MIN;

    /** The fields of each row type, in the order their values are written. */
    static final List<String> STOP_FIELDS = List.of("stoppointname", "stopid", "stopcode1", "stopcode2",
            "stoppointtype", "towards", "bearing", "stoppointindicator", "stoppointstate", "latitude", "longitude");
    static final List<String> PREDICTION_FIELDS = concat(STOP_FIELDS, List.of("visitnumber", "lineid", "linename",
            "directionid", "destinationtext", "destinationname", "vehicleid", "tripid", "estimatedtime", "expiretime"));
    static final List<String> MESSAGE_FIELDS = concat(STOP_FIELDS, List.of("messageuuid", "messagetype",
            "messagepriority", "messagetext", "starttime", "expiretime"));
    static final List<String> VEHICLE_FIELDS = List.of("vehicleid", "tripid", "vehiclelinename", "vehiclelatitude",
            "vehiclelongitude", "vehiclenextstopcode", "lowfloorvehicle");
    static final List<String> VEHICLE_MESSAGE_FIELDS = List.of("vehicleid", "tripid", "messageuuid", "messagetext");
    static final String BASE_VERSION_FIELD = "baseversion";

    /** Rows of a type are sent when the return list names a field that only that type has. */
    private static final List<String> PREDICTION_ONLY = List.of("visitnumber", "lineid", "linename", "directionid",
            "destinationtext", "destinationname", "estimatedtime");
    private static final List<String> MESSAGE_ONLY = List.of("messageuuid", "messagetype", "messagepriority", "messagetext", "starttime");
    private static final List<String> VEHICLE_ONLY = List.of("vehiclelatitude", "vehiclelongitude", "vehiclenextstopcode",
            "vehiclelinename", "lowfloorvehicle");

    final Data data;
    private final HttpServer server;
    private final long streamIntervalInMillis;

    public TransitServer(int port, long streamIntervalInMillis) throws IOException {
        try (Reader reader = new InputStreamReader(TransitServer.class.getResourceAsStream("transit-data.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        this.streamIntervalInMillis = streamIntervalInMillis;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "transit-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/ura/instant_V1", exchange -> answerUra(exchange, false));
        server.createContext("/ura/stream_V1", exchange -> answerUra(exchange, true));
        server.createContext("/ura3/locations", this::answerLocations);
        server.createContext("/ura3/journeys", this::answerJourneys);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new TransitServer(port, 5000).start();
        System.out.println("Transit server stand-in on http://127.0.0.1:" + port);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets a test move the server's base version. */
    public void setBaseVersion(String baseVersion) {
        data.baseVersion = baseVersion;
    }

    // ---------------------------------------------------------------- URA 1.0

    private void answerUra(HttpExchange exchange, boolean stream) throws IOException {
        Map<String, List<String>> parameters = parameters(exchange.getRequestURI().getRawQuery());
        List<String> returnList = new ArrayList<>();
        for (String field : parameters.getOrDefault("ReturnList", List.of())) {
            returnList.add(field.toLowerCase());
        }
        for (String field : returnList) {
            if (!PREDICTION_FIELDS.contains(field) && !MESSAGE_FIELDS.contains(field) && !VEHICLE_FIELDS.contains(field)
                    && !VEHICLE_MESSAGE_FIELDS.contains(field) && !BASE_VERSION_FIELD.equals(field)) {
                send(exchange, 400, "Unknown field in ReturnList: " + field);
                return;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        if (!stream) {
            send(exchange, 200, batch(returnList, parameters, System.currentTimeMillis()));
            return;
        }
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            while (true) {
                out.write(batch(returnList, parameters, System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(streamIntervalInMillis);
            }
        } catch (IOException | InterruptedException e) {
            // the client left
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Splits "A=x,y&B=z" into lists; "\c" in a value is an escaped comma. */
    static Map<String, List<String>> parameters(String query) {
        Map<String, List<String>> result = new HashMap<>();
        if (query == null) {
            return result;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals <= 0 || equals == pair.length() - 1) {
                continue;
            }
            List<String> values = new ArrayList<>();
            for (String value : pair.substring(equals + 1).split(",")) {
                values.add(URLDecoder.decode(value, StandardCharsets.UTF_8).replace("\\c", ","));
            }
            result.put(pair.substring(0, equals), values);
        }
        return result;
    }

    /** One batch: the version line, then the rows the return list and the filters ask for. */
    String batch(List<String> returnList, Map<String, List<String>> filters, long now) {
        List<String> stopIds = filters.get("StopID");
        List<String> vehicleIds = filters.get("VehicleID");
        List<String> tripIds = filters.get("TripID");
        StringBuilder out = new StringBuilder();
        out.append("[4,\"1.0\",").append(now).append("]\n");
        if (returnList.contains(BASE_VERSION_FIELD)) {
            out.append(new Gson().toJson(List.of(3, data.baseVersion))).append('\n');
        }
        if (returnList.stream().anyMatch(STOP_FIELDS::contains) && vehicleIds == null) {
            List<String> tripStops = tripIds == null ? null : stopsOfTrips(tripIds);
            for (Stop stop : data.stops) {
                if ((stopIds == null || stopIds.contains(stop.id)) && (tripStops == null || tripStops.contains(stop.id))) {
                    out.append(row(0, STOP_FIELDS, returnList, stopValues(stop)));
                }
            }
        }
        if (returnList.stream().anyMatch(PREDICTION_ONLY::contains)) {
            for (Visit visit : visits(now)) {
                boolean wanted = tripIds != null ? tripIds.contains(visit.tripId)
                        : visit.estimated >= now && visit.estimated <= now + PREVIEW_WINDOW;
                if (wanted && (stopIds == null || stopIds.contains(visit.stop.id))
                        && (vehicleIds == null || vehicleIds.contains(visit.vehicle))) {
                    out.append(row(1, PREDICTION_FIELDS, returnList, predictionValues(visit)));
                }
            }
        }
        if (returnList.stream().anyMatch(MESSAGE_ONLY::contains) && vehicleIds == null) {
            long hour = now - now % (60 * MIN);
            for (StopMessage message : data.messages) {
                if (stopIds == null || stopIds.contains(message.stop)) {
                    Map<String, Object> values = stopValues(stop(message.stop));
                    values.put("messageuuid", message.uuid);
                    values.put("messagetype", message.type);
                    values.put("messagepriority", message.priority);
                    values.put("messagetext", message.text);
                    values.put("starttime", hour + message.startOffsetInMin * MIN);
                    values.put("expiretime", hour + message.expireOffsetInMin * MIN);
                    out.append(row(2, MESSAGE_FIELDS, returnList, values));
                }
            }
        }
        if (returnList.stream().anyMatch(VEHICLE_ONLY::contains)) {
            for (Vehicle vehicle : data.vehicles) {
                Visit next = vehicleIds == null || vehicleIds.contains(vehicle.id) ? nextVisitOf(vehicle.id, now) : null;
                if (next == null) {
                    continue;
                }
                Map<String, Object> values = vehicleValues(vehicle, next, now);
                out.append(row(9, VEHICLE_FIELDS, returnList, values));
                if (!vehicle.message.isEmpty()) {
                    values.put("messageuuid", "vm-" + vehicle.id);
                    values.put("messagetext", vehicle.message);
                    out.append(row(8, VEHICLE_MESSAGE_FIELDS, returnList, values));
                }
            }
        }
        return out.toString();
    }

    private static String row(int type, List<String> order, List<String> returnList, Map<String, Object> values) {
        JsonArray row = new JsonArray();
        row.add(type);
        Gson gson = new Gson();
        for (String field : order) {
            if (returnList.contains(field)) {
                JsonElement value = gson.toJsonTree(values.get(field));
                row.add(value);
            }
        }
        return row + "\n";
    }

    private static Map<String, Object> stopValues(Stop stop) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("stoppointname", stop.name);
        values.put("stopid", stop.id);
        values.put("stopcode1", stop.code1);
        values.put("stopcode2", stop.code2);
        values.put("stoppointtype", stop.type);
        values.put("towards", stop.towards);
        values.put("bearing", stop.bearing);
        values.put("stoppointindicator", stop.indicator);
        values.put("stoppointstate", stop.state);
        values.put("latitude", stop.latitude);
        values.put("longitude", stop.longitude);
        return values;
    }

    private static Map<String, Object> predictionValues(Visit visit) {
        Map<String, Object> values = stopValues(visit.stop);
        values.put("visitnumber", visit.visitNumber);
        values.put("lineid", visit.line.id);
        values.put("linename", visit.line.name);
        values.put("directionid", visit.line.direction);
        values.put("destinationtext", visit.line.destination);
        values.put("destinationname", visit.line.destinationName);
        values.put("vehicleid", visit.vehicle);
        values.put("tripid", visit.tripId);
        values.put("estimatedtime", visit.estimated);
        values.put("expiretime", visit.estimated + MIN);
        return values;
    }

    /** Where the vehicle is on the trip of its next visit: at its previous stop, or between two. */
    private Map<String, Object> vehicleValues(Vehicle vehicle, Visit next, long now) {
        List<Visit> trip = visitsOfTrip(next.line, next.trip);
        Visit previous = next.visitNumber > 1 ? trip.get(next.visitNumber - 2) : next;
        double share = previous == next ? 0 : (double) (now - previous.estimated) / (next.estimated - previous.estimated);
        share = Math.max(0, Math.min(1, share));
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("vehicleid", vehicle.id);
        values.put("tripid", next.tripId);
        values.put("vehiclelinename", next.line.name);
        values.put("vehiclelatitude", previous.stop.latitude + share * (next.stop.latitude - previous.stop.latitude));
        values.put("vehiclelongitude", previous.stop.longitude + share * (next.stop.longitude - previous.stop.longitude));
        values.put("vehiclenextstopcode", next.stop.code1);
        values.put("lowfloorvehicle", vehicle.lowFloor);
        return values;
    }

    // ---------------------------------------------------------------- URA3

    private static final double WALKING_SPEED_IN_M_PER_MIN = 80;
    private static final int JOURNEYS_PER_SEARCH = 3;

    private static Map<String, String> ura3Parameters(HttpExchange exchange) {
        Map<String, String> result = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                result.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.toString());
    }

    /** The stops whose names hold the search text, ignoring case. */
    private void answerLocations(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = ura3Parameters(exchange);
        String text = parameters.getOrDefault("searchText", "").toLowerCase();
        int max = Integer.parseInt(parameters.getOrDefault("maxResults", "10"));
        JsonArray found = new JsonArray();
        for (Stop stop : data.stops) {
            if (!text.isEmpty() && stop.name.toLowerCase().contains(text) && found.size() < max) {
                found.add(stopPoint(stop));
            }
        }
        JsonObject results = new JsonObject();
        results.addProperty("type", "LocationResults");
        results.add("resultList", found);
        sendJson(exchange, results);
    }

    private static JsonObject stopPoint(Stop stop) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "StopPoint");
        json.addProperty("stopPointId", stop.id);
        json.addProperty("stopPointName", stop.name);
        json.addProperty("towards", stop.towards);
        json.addProperty("stopPointIndicator", stop.indicator);
        json.addProperty("latitude", stop.latitude);
        json.addProperty("longitude", stop.longitude);
        return json;
    }

    /**
     * Journeys between two locations: walk to a stop, ride one line to a later stop of it, walk on.
     * The pair of stops with the least walking wins; its trips give the journeys that leave after
     * the time, or that arrive before it.
     */
    private void answerJourneys(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = ura3Parameters(exchange);
        JsonObject start;
        JsonObject destination;
        long time;
        try {
            start = JsonParser.parseString(parameters.get("start")).getAsJsonObject();
            destination = JsonParser.parseString(parameters.get("destination")).getAsJsonObject();
            time = Long.parseLong(parameters.get("time"));
        } catch (RuntimeException e) {
            send(exchange, 400, "start, destination and time are needed");
            return;
        }
        boolean arrival = Boolean.parseBoolean(parameters.get("arrival"));
        Line bestLine = null;
        int bestFrom = 0;
        int bestTo = 0;
        double bestWalk = Double.MAX_VALUE;
        for (Line line : data.lines) {
            for (int from = 0; from < line.stops.size(); from++) {
                for (int to = from + 1; to < line.stops.size(); to++) {
                    double walk = distance(start, stop(line.stops.get(from).stop)) + distance(destination, stop(line.stops.get(to).stop));
                    if (walk < bestWalk) {
                        bestWalk = walk;
                        bestLine = line;
                        bestFrom = from;
                        bestTo = to;
                    }
                }
            }
        }
        JsonArray journeys = new JsonArray();
        if (bestLine != null) {
            long walkToStop = walkingTime(start, stop(bestLine.stops.get(bestFrom).stop));
            long walkOn = walkingTime(destination, stop(bestLine.stops.get(bestTo).stop));
            long headway = bestLine.headwayInMin * MIN;
            List<JsonObject> found = new ArrayList<>();
            for (long trip = (time - 120 * MIN) / headway; trip * headway < time + 6 * 60 * MIN && found.size() < 40; trip++) {
                List<Visit> visits = visitsOfTrip(bestLine, trip);
                Visit board = visits.get(bestFrom);
                Visit alight = visits.get(bestTo);
                boolean fits = arrival ? alight.estimated + walkOn <= time : board.estimated - walkToStop >= time;
                if (fits) {
                    found.add(journey(start, destination, visits, bestFrom, bestTo, walkToStop, walkOn, time));
                }
            }
            List<JsonObject> chosen = arrival ? found.subList(Math.max(0, found.size() - JOURNEYS_PER_SEARCH), found.size())
                    : found.subList(0, Math.min(JOURNEYS_PER_SEARCH, found.size()));
            chosen.forEach(journeys::add);
        }
        JsonObject results = new JsonObject();
        results.addProperty("type", "JourneyResults");
        results.addProperty("currentServerTimeInUnixEpochMillis", System.currentTimeMillis());
        results.add("resultList", journeys);
        sendJson(exchange, results);
    }

    private JsonObject journey(JsonObject start, JsonObject destination, List<Visit> visits, int from, int to,
                               long walkToStop, long walkOn, long now) {
        Visit board = visits.get(from);
        Visit alight = visits.get(to);
        long departure = board.estimated - walkToStop;
        long end = alight.estimated + walkOn;
        String uuid = board.tripId + "-" + from + "-" + to;
        JsonArray elements = new JsonArray();
        elements.add(walk(uuid + "-w1", start, departure, stopPoint(board.stop), board.estimated));
        elements.add(link(uuid + "-w1", uuid + "-r"));
        JsonObject ride = new JsonObject();
        ride.addProperty("type", "PublicTransportTrip");
        ride.addProperty("uuid", uuid + "-r");
        ride.addProperty("modalType", "bus");
        ride.addProperty("tripId", board.tripId);
        ride.addProperty("lineId", board.line.id);
        ride.addProperty("lineName", board.line.name);
        ride.addProperty("destinationText", board.line.destination);
        ride.addProperty("vehicleId", board.vehicle);
        ride.add("start", prediction(stopPoint(board.stop), board));
        JsonArray halts = new JsonArray();
        for (int i = from + 1; i < to; i++) {
            halts.add(prediction(stopPoint(visits.get(i).stop), visits.get(i)));
        }
        ride.add("haltList", halts);
        ride.addProperty("haltCount", halts.size());
        ride.add("end", prediction(stopPoint(alight.stop), alight));
        elements.add(ride);
        elements.add(link(uuid + "-r", uuid + "-w2"));
        elements.add(walk(uuid + "-w2", stopPoint(alight.stop), alight.estimated, destination, end));
        JsonObject journey = new JsonObject();
        journey.addProperty("type", "Journey");
        journey.addProperty("uuid", uuid);
        journey.addProperty("status", "OK");
        journey.addProperty("currentServerTimeInUnixEpochMillis", now);
        journey.addProperty("startTimeInUnixEpochMillis", departure);
        journey.addProperty("endTimeInUnixEpochMillis", end);
        journey.addProperty("elementCount", elements.size());
        journey.add("startLocation", start);
        journey.add("endLocation", destination);
        journey.add("elementList", elements);
        return journey;
    }

    private static JsonObject walk(String uuid, JsonObject from, long departure, JsonObject to, long arrival) {
        JsonObject walk = new JsonObject();
        walk.addProperty("type", "IndividualTrip");
        walk.addProperty("uuid", uuid);
        walk.addProperty("modalType", "walk");
        walk.add("start", times(from, departure, departure));
        walk.add("end", times(to, arrival, arrival));
        return walk;
    }

    private static JsonObject link(String source, String target) {
        JsonObject link = new JsonObject();
        link.addProperty("type", "JourneyLinkElement");
        link.addProperty("source", source);
        link.addProperty("target", target);
        return link;
    }

    private static JsonObject prediction(JsonObject location, Visit visit) {
        JsonObject prediction = times(location, visit.scheduled, visit.scheduled);
        prediction.addProperty("estimatedArrivalInUnixEpochMillis", visit.estimated);
        prediction.addProperty("estimatedDepartureInUnixEpochMillis", visit.estimated);
        prediction.addProperty("visitNumber", visit.visitNumber);
        return prediction;
    }

    private static JsonObject times(JsonObject location, long arrival, long departure) {
        JsonObject prediction = new JsonObject();
        prediction.add("location", location);
        prediction.addProperty("scheduledArrivalInUnixEpochMillis", arrival);
        prediction.addProperty("scheduledDepartureInUnixEpochMillis", departure);
        return prediction;
    }

    /** Metres between a location of the JSON and a stop, on a flat earth (fine for a city). */
    private static double distance(JsonObject location, Stop stop) {
        double latitude = location.get("latitude").getAsDouble();
        double longitude = location.get("longitude").getAsDouble();
        double north = (stop.latitude - latitude) * 111_320;
        double east = (stop.longitude - longitude) * 111_320 * Math.cos(Math.toRadians(latitude));
        return Math.sqrt(north * north + east * east);
    }

    private static long walkingTime(JsonObject location, Stop stop) {
        return Math.round(distance(location, stop) / WALKING_SPEED_IN_M_PER_MIN) * MIN;
    }

    // ---------------------------------------------------------------- the timetable

    /** A trip k of a line leaves its first stop k headways after the epoch; its vehicle and delay rotate. */
    static final class Visit {
        Line line;
        long trip;
        String tripId;
        Stop stop;
        int visitNumber;
        String vehicle;
        long scheduled;
        long estimated;
    }

    private List<Visit> visitsOfTrip(Line line, long trip) {
        List<Visit> visits = new ArrayList<>();
        int rotation = (int) (trip % line.vehicles.size());
        long delay = line.delaysInMin.get((int) (trip % line.delaysInMin.size())) * MIN;
        for (int i = 0; i < line.stops.size(); i++) {
            Visit visit = new Visit();
            visit.line = line;
            visit.trip = trip;
            visit.tripId = line.id + "-" + trip;
            visit.stop = stop(line.stops.get(i).stop);
            visit.visitNumber = i + 1;
            visit.vehicle = line.vehicles.get(rotation);
            visit.scheduled = (trip * line.headwayInMin + line.stops.get(i).offsetInMin) * MIN;
            visit.estimated = visit.scheduled + delay;
            visits.add(visit);
        }
        return visits;
    }

    /** Every visit of the trips that run between an hour before and the preview window after now. */
    List<Visit> visits(long now) {
        List<Visit> visits = new ArrayList<>();
        for (Line line : data.lines) {
            long headway = line.headwayInMin * MIN;
            for (long trip = (now - 60 * MIN) / headway - 1; trip * headway <= now + PREVIEW_WINDOW; trip++) {
                visits.addAll(visitsOfTrip(line, trip));
            }
        }
        visits.sort((a, b) -> Long.compare(a.estimated, b.estimated));
        return visits;
    }

    private List<String> stopsOfTrips(List<String> tripIds) {
        List<String> stops = new ArrayList<>();
        for (Line line : data.lines) {
            for (LineStop lineStop : line.stops) {
                for (String tripId : tripIds) {
                    if (tripId.startsWith(line.id + "-")) {
                        stops.add(lineStop.stop);
                    }
                }
            }
        }
        return stops;
    }

    /** The vehicle's next stop: the first visit after now of the trips it serves. */
    private Visit nextVisitOf(String vehicleId, long now) {
        for (Visit visit : visits(now)) {
            if (visit.vehicle.equals(vehicleId) && visit.estimated > now) {
                return visit;
            }
        }
        return null;
    }

    Stop stop(String id) {
        for (Stop stop : data.stops) {
            if (stop.id.equals(id)) {
                return stop;
            }
        }
        throw new IllegalStateException("No stop " + id);
    }

    private static List<String> concat(List<String> first, List<String> second) {
        List<String> result = new ArrayList<>(first);
        result.addAll(second);
        return Collections.unmodifiableList(result);
    }

    // ---------------------------------------------------------------- the data file

    static final class Data {
        String baseVersion;
        List<Stop> stops;
        List<Vehicle> vehicles;
        List<Line> lines;
        List<StopMessage> messages;
    }

    static final class Stop {
        String id, name, code1, code2, type, towards, indicator;
        int bearing, state;
        double latitude, longitude;
    }

    static final class Vehicle {
        String id, message;
        boolean lowFloor;
    }

    static final class Line {
        String id, name, direction, destination, destinationName;
        int headwayInMin;
        List<String> vehicles;
        List<Integer> delaysInMin;
        List<LineStop> stops;
    }

    static final class LineStop {
        String stop;
        int offsetInMin;
    }

    static final class StopMessage {
        String uuid, stop, text;
        int type, priority, startOffsetInMin, expireOffsetInMin;
    }
}
