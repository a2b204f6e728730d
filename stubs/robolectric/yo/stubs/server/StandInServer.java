package yo.stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's weather and location server, in tests and the start class only: an
 * HTTP server on 127.0.0.1 at a free port, answering from the place table places.tsv beside
 * this file. It answers the location suggestion search, location infos (by id, by coordinates,
 * and for "auto" by the caller's address) and current weather and forecast in the format of
 * yo.lib.model.location.weather.CachedWeather. The weather is computed for the place and the
 * requested time: the temperature from the latitude, the season and the hour; clouds,
 * precipitation and wind from a random sequence seeded by the place and the 3-hour slot. It
 * also draws the precipitation radar map around a point, a PNG, from the same weather model.
 */
public class StandInServer {
    private static final String[] CLOUDS = {"clear", "fair", "partlyCloudy", "mostlyCloudy", "overcast"};
    private static final String[] SKY_TEXTS = {"Clear", "Fair", "Partly cloudy", "Mostly cloudy", "Overcast"};
    private static final String[] INTENSITIES = {"light", "regular", "heavy"};
    private static final int FORECAST_DAYS = 7;
    private static String ourUrl;
    private static final List<String[]> ourPlaces = new ArrayList<>();

    /** Starts the server once, and gives its URL for YoServer.setServerUrl(). */
    public static synchronized String start() throws IOException {
        if (ourUrl != null) return ourUrl;
        for (String line : Files.readAllLines(Paths.get("stubs/robolectric/yo/stubs/server/places.tsv"))) {
            if (!line.startsWith("#")) ourPlaces.add(line.split("\t"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cgi-bin/location_suggestion_search/index.pl/autocomplete", StandInServer::answer);
        server.createContext("/cgi-bin/index.pl", StandInServer::answer);
        server.createContext("/cgi-bin/radar.pl", StandInServer::radar);
        server.start();
        ourUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return ourUrl;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String body = null;
        try {
            if (exchange.getRequestURI().getPath().endsWith("autocomplete")) {
                body = suggest(q.get("term"), Integer.parseInt(q.get("max_response_count"))).toString();
            } else {
                String request = q.get("request");
                String[] place = "location_info".equals(request) ? findPlace(q, exchange) : findPlace(q.get("location_id"));
                if (place != null && "location_info".equals(request)) body = info(place).toString();
                if (place != null && "current".equals(request)) body = current(place, time(q)).toString();
                if (place != null && "forecast".equals(request)) body = forecast(place, time(q)).toString();
            }
        } catch (JSONException | RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The radar colours of rain and snow, light to heavy, over the ground's. */
    private static final int[][] RADAR_COLORS = {{0x7FD37F, 0xF0E040, 0xE04030}, {0xB0D8F8, 0x5080F0, 0xA050D0}};
    private static final int RADAR_GROUND = 0xE8E4DC;
    private static final int RADAR_CELLS = 16;
    /** Half the side of the map in degrees of latitude. */
    private static final double RADAR_DEGREES = 4;

    /**
     * The map around "lat" and "lon", "size" pixels square: a grid of cells, each a place of the
     * weather model at its own coordinates, coloured by its precipitation now; the point in the
     * middle is marked.
     */
    private static void radar(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        int size = Integer.parseInt(q.get("size"));
        double step = 2 * RADAR_DEGREES / RADAR_CELLS;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Instant now = Instant.now();
        try {
            for (int row = 0; row < RADAR_CELLS; row++) {
                for (int col = 0; col < RADAR_CELLS; col++) {
                    // Cells sit on a fixed grid of the earth, so a moved point moves the map.
                    long cellLat = Math.round((lat + RADAR_DEGREES - (row + 0.5) * step) / step);
                    long cellLon = Math.round((lon - RADAR_DEGREES + (col + 0.5) * step) / step);
                    String[] cell = {String.valueOf((cellLat + 1000) * 10000 + cellLon + 5000), "", "", "",
                            String.valueOf(cellLat * step), String.valueOf(cellLon * step), "UTC"};
                    JSONObject precipitation = weather(cell, now).getJSONObject("sky").getJSONObject("precipitation");
                    int color = RADAR_GROUND;
                    if (!"no".equals(precipitation.getString("mode"))) {
                        int intensity = Arrays.asList(INTENSITIES).indexOf(precipitation.getString("intensity"));
                        color = RADAR_COLORS["snow".equals(precipitation.getString("mode")) ? 1 : 0][intensity];
                    }
                    int x0 = col * size / RADAR_CELLS;
                    int y0 = row * size / RADAR_CELLS;
                    for (int y = y0; y < (row + 1) * size / RADAR_CELLS; y++) {
                        for (int x = x0; x < (col + 1) * size / RADAR_CELLS; x++) image.setRGB(x, y, color);
                    }
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        for (int y = size / 2 - 3; y <= size / 2 + 3; y++) {
            for (int x = size / 2 - 3; x <= size / 2 + 3; x++) image.setRGB(x, y, 0x202020);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** Names that start with the term, then names that hold it. */
    private static JSONArray suggest(String term, int max) throws JSONException {
        JSONArray result = new JSONArray();
        String t = term.toLowerCase();
        for (int pass = 0; pass < 2; pass++) {
            for (String[] p : ourPlaces) {
                String name = p[1].toLowerCase();
                boolean match = pass == 0 ? name.startsWith(t) : !name.startsWith(t) && name.contains(t);
                if (match && result.length() < max) {
                    result.put(new JSONObject().put("geoname_id", p[0]).put("name", p[1]).put("value", p[1] + ", " + p[2]));
                }
            }
        }
        return result;
    }

    /** By "id", by "lat" and "lon" (the nearest place), or for id "auto" by the caller's address. */
    private static String[] findPlace(Map<String, String> q, HttpExchange exchange) {
        String id = q.get("id");
        if ("auto".equals(id)) {
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            return ourPlaces.get(Math.floorMod(address.hashCode(), ourPlaces.size()));
        }
        if (id != null) return findPlace(id);
        double lat = Math.toRadians(Double.parseDouble(q.get("lat")));
        double lon = Math.toRadians(Double.parseDouble(q.get("lon")));
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] p : ourPlaces) {
            double plat = Math.toRadians(Double.parseDouble(p[4]));
            double dlon = Math.toRadians(Double.parseDouble(p[5])) - lon;
            double angle = Math.acos(Math.min(1, Math.sin(lat) * Math.sin(plat) + Math.cos(lat) * Math.cos(plat) * Math.cos(dlon)));
            if (angle < best) {
                best = angle;
                nearest = p;
            }
        }
        return nearest;
    }

    private static String[] findPlace(String id) {
        for (String[] p : ourPlaces) {
            if (p[0].equals(id)) return p;
        }
        return null;
    }

    private static JSONObject info(String[] p) throws JSONException {
        return new JSONObject().put("id", p[0]).put("name", p[1]).put("country", p[2]).put("countryId", p[3])
                .put("latitude", Double.parseDouble(p[4])).put("longitude", Double.parseDouble(p[5])).put("timeZoneId", p[6]);
    }

    private static Instant time(Map<String, String> q) {
        String time = q.get("time");
        return time == null ? Instant.now() : LocalDateTime.parse(time).toInstant(ZoneOffset.UTC);
    }

    private static String format(Instant t) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").format(LocalDateTime.ofInstant(t, ZoneOffset.UTC));
    }

    /** Observed on the hour; out of date half an hour after the request. */
    private static JSONObject current(String[] p, Instant t) throws JSONException {
        Instant observed = t.truncatedTo(ChronoUnit.HOURS);
        return new JSONObject().put("locationId", p[0]).put("downloadTime", format(t))
                .put("expireTime", format(t.plus(30, ChronoUnit.MINUTES))).put("weather", weather(p, observed).put("time", format(observed)));
    }

    /** 3-hour intervals from the start of the place's day; out of date 3 hours after the request. */
    private static JSONObject forecast(String[] p, Instant t) throws JSONException {
        JSONArray intervals = new JSONArray();
        Instant start = t.atZone(ZoneId.of(p[6])).truncatedTo(ChronoUnit.DAYS).toInstant();
        for (int i = 0; i < FORECAST_DAYS * 8; i++) {
            Instant end = start.plus(3, ChronoUnit.HOURS);
            intervals.put(weather(p, start.plus(90, ChronoUnit.MINUTES)).put("start", format(start)).put("end", format(end)));
            start = end;
        }
        return new JSONObject().put("locationId", p[0]).put("downloadTime", format(t))
                .put("expireTime", format(t.plus(3, ChronoUnit.HOURS))).put("intervals", intervals);
    }

    private static JSONObject weather(String[] p, Instant t) throws JSONException {
        double lat = Double.parseDouble(p[4]);
        ZonedDateTime local = t.atZone(ZoneId.of(p[6]));
        double season = Math.cos(2 * Math.PI * (local.getDayOfYear() - 200) / 365.0) * Math.signum(lat);
        double hour = Math.cos(2 * Math.PI * (local.getHour() + local.getMinute() / 60.0 - 15) / 24.0);
        Random random = new Random(Long.parseLong(p[0]) * 1000003L + t.getEpochSecond() / 10800);
        double temperature = 30 - 0.45 * Math.abs(lat) + 0.2 * Math.abs(lat) * season + 4 * hour + random.nextGaussian();
        int clouds = random.nextInt(CLOUDS.length);
        JSONObject precipitation = new JSONObject().put("mode", "no");
        String text = SKY_TEXTS[clouds];
        if (clouds >= 3 && random.nextInt(3) == 0) {
            String mode = temperature < 1 ? "snow" : "rain";
            String intensity = INTENSITIES[random.nextInt(INTENSITIES.length)];
            precipitation.put("mode", mode).put("intensity", intensity);
            text = intensity.equals("regular") ? mode.substring(0, 1).toUpperCase() + mode.substring(1)
                    : intensity.substring(0, 1).toUpperCase() + intensity.substring(1) + " " + mode;
        }
        double speed = Math.round(random.nextDouble() * 100) / 10.0;
        JSONObject wind = new JSONObject().put("speed", speed).put("direction", random.nextInt(36) * 10);
        if (speed > 6) wind.put("gusts", Math.round(speed * 15) / 10.0);
        JSONObject sky = new JSONObject().put("clouds", CLOUDS[clouds]).put("description", text).put("precipitation", precipitation);
        return new JSONObject().put("temperature", Math.round(temperature * 10) / 10.0).put("sky", sky).put("wind", wind);
    }
}
