// Stand-in for the app's JSON API server (the ComicFan API): a small HTTP server on 127.0.0.1 that
// answers the app's paths by computing from the data set in data.json beside it, keeps users in
// memory, and answers image and video paths with small generated bodies.
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ApiServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    // The six kinds the featured, most-popular, A-Z and search answers deal in.
    private static final List<String> TYPES = List.of("characters", "series", "games", "movies", "teams", "tvshows");
    // Link keys in the data ("_publisher": 101) and the key and kind they become in an answer.
    private static final Map<String, String[]> LINKS = Map.of(
            "_publisher", new String[]{"publisher", "publishers"},
            "_series", new String[]{"series", "series"},
            "_tvshow", new String[]{"tvshow", "tvshows"},
            "_firstIssue", new String[]{"firstIssue", "comics"},
            "_retailer", new String[]{"retailer", "retailers"},
            "_provider", new String[]{"provider", "providers"},
            "_network", new String[]{"originalNetwork", "networks"},
            "_source", new String[]{"source", "newsSources"},
            "_platforms", new String[]{"platforms", "platforms"});
    // Credit types, detail path names and recent-activity keys, each with its kind.
    private static final Map<String, String> KIND_OF = Map.of(
            "character", "characters", "team", "teams", "movie", "movies", "tvshow", "tvshows",
            "series", "series", "game", "games", "publisher", "publishers", "comic", "comics",
            "episode", "episodes");
    private static final List<String> FAVORITE_KINDS = List.of("characters", "games", "movies", "publishers", "series", "teams", "tvshows");

    private static final Pattern DETAIL = Pattern.compile("(character|game|movie|series|team|tvshow|publisher)/(\\d+)\\.json");
    private static final Pattern AZ = Pattern.compile("(characters|series|games|movies|teams|tvshows|comics)\\.json");
    private static final Pattern SERIES_COMICS = Pattern.compile("series/(\\d+)/comics\\.json");
    private static final Pattern SERIES_COMIC = Pattern.compile("series/(\\d+)/comic/(\\d+)\\.json");
    private static final Pattern EPISODE = Pattern.compile("tvshow/(\\d+)/episode/(\\d+)\\.json");
    private static final Pattern EPISODES = Pattern.compile("tvshow/(\\d+)/(season|year)/(\\d+)/episodes\\.json");
    private static final Pattern PUBLISHER_LIST = Pattern.compile("publisher/(\\d+)/(series|characters|teams)\\.json");
    private static final Pattern NOW_SHOWING = Pattern.compile("movies/now-showing/[^/]+\\.json");
    private static final Pattern USER_POST = Pattern.compile("user/(\\d+)/(favorites|activity)\\.json");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Map<Long, ObjectNode>> items = new LinkedHashMap<>();
    private final List<ObjectNode> users = new ArrayList<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private long nextUserId = 1;

    private ApiServer(JsonNode data) throws IOException {
        for (Map.Entry<String, JsonNode> field : data.properties()) {
            if (field.getKey().equals("users")) {
                for (JsonNode user : field.getValue()) {
                    users.add(storedUser((ObjectNode) user));
                    nextUserId = Math.max(nextUserId, user.path("rootId").asLong() + 1);
                }
                continue;
            }
            Map<Long, ObjectNode> byId = new LinkedHashMap<>();
            for (JsonNode item : field.getValue()) {
                byId.put(item.path("rootId").asLong(), (ObjectNode) item);
            }
            items.put(field.getKey(), byId);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static ApiServer start() throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
            ApiServer apiServer = new ApiServer(MAPPER.readTree(in));
            apiServer.server.start();
            return apiServer;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String lower = path.toLowerCase(Locale.ROOT);
            if (method.equals("GET") && lower.matches(".*\\.(png|jpg|jpeg|gif)")) {
                send(exchange, 200, "image/png", images.computeIfAbsent(path, ApiServer::png));
                return;
            }
            if (method.equals("GET") && lower.matches(".*\\.(mp4|3gp|webm)")) {
                send(exchange, 200, "video/mp4", video());
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            ObjectNode answer = route(method, path, query(exchange.getRequestURI().getRawQuery()), body);
            if (answer == null) {
                send(exchange, 404, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(answer));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // Answers one API path, or null for an unknown path; an id it doesn't know gets an empty list.
    private ObjectNode route(String method, String path, Map<String, String> q, byte[] body) throws IOException {
        String p;
        if (path.startsWith("/comicfan/")) {
            p = path.substring("/comicfan/".length());
        } else if (path.startsWith("/app/")) {
            p = path.substring("/app/".length());
        } else if (path.equals("/news.json") && method.equals("GET")) {
            List<ObjectNode> news = new ArrayList<>(all("newsItems"));
            news.sort(Comparator.comparingInt(n -> n.path("_ageHours").asInt()));
            return answer("newsItems", news, news.size(), false);
        } else {
            return null;
        }
        if (method.equals("POST")) {
            return post(p, MAPPER.readTree(body.length == 0 ? "{}".getBytes(StandardCharsets.UTF_8) : body));
        }
        if (!method.equals("GET")) {
            return null;
        }
        Matcher m;
        switch (p) {
            case "featured.json":
            case "featured/wallpaper.json":
                return pick(q, true);
            case "most-popular.json":
                return pick(q, false);
            case "search.json":
                return search(q.getOrDefault("query", ""));
            case "movies/future-releases.json":
                return answer("movies", sortByDays(filter("movies", "_releaseDays", 1, Integer.MAX_VALUE), "_releaseDays", false), -1, false);
            case "movies/watch-now.json":
                return answer("movies", sortByDays(withList("movies", "onlineVideos", Integer.MAX_VALUE), "_releaseDays", true), -1, false);
            case "tvshows/new-episodes.json":
                return answer("episodes", sortByDays(filter("episodes", "_airDays", -7, 7), "_airDays", false), -1, false);
            case "tvshows/watch-now.json":
                return answer("episodes", sortByDays(withList("episodes", "videos", 0), "_airDays", true), -1, false);
            case "series/new-releases.json":
                return answer("comics", sortByDays(filter("comics", "_coverDays", -14, 14), "_coverDays", false), -1, false);
            case "series/buy-now.json":
                return answer("comics", sortByDays(withList("comics", "inventoryItems", Integer.MAX_VALUE), "_coverDays", true), -1, false);
            case "games/buy-now.json":
                return answer("games", sortByDays(withList("games", "inventoryItems", Integer.MAX_VALUE), "_releaseDays", true), -1, false);
            case "user.json":
                synchronized (this) {
                    // A uid seen for the first time gets a bare record, as on a first sign-in.
                    String uid = q.get("firebaseUid");
                    if (uid == null || uid.isEmpty()) {
                        return null;
                    }
                    ObjectNode user = userBy("firebaseUid", uid);
                    return userAnswer(user == null ? newUser(uid) : user);
                }
            default:
                break;
        }
        if (NOW_SHOWING.matcher(p).matches()) {
            return answer("movies", sortByDays(filter("movies", "_releaseDays", -60, 0), "_releaseDays", true), -1, false);
        }
        if ((m = AZ.matcher(p)).matches()) {
            return page(m.group(1), all(m.group(1)), q);
        }
        if ((m = DETAIL.matcher(p)).matches()) {
            return detail(KIND_OF.get(m.group(1)), Long.parseLong(m.group(2)));
        }
        if ((m = SERIES_COMICS.matcher(p)).matches()) {
            List<ObjectNode> comics = linked("comics", "_series", Long.parseLong(m.group(1)));
            comics.sort(Comparator.comparingDouble(c -> number(c.path("number").asText())));
            return answer("comics", comics, -1, false);
        }
        if ((m = SERIES_COMIC.matcher(p)).matches()) {
            ObjectNode comic = item("comics", Long.parseLong(m.group(2)));
            return comic == null || comic.path("_series").asLong() != Long.parseLong(m.group(1)) ? answer("comics", List.of(), 0, true) : detail("comics", comic.path("rootId").asLong());
        }
        if ((m = EPISODE.matcher(p)).matches()) {
            ObjectNode episode = item("episodes", Long.parseLong(m.group(2)));
            return episode == null || episode.path("_tvshow").asLong() != Long.parseLong(m.group(1)) ? answer("episodes", List.of(), 0, true) : detail("episodes", episode.path("rootId").asLong());
        }
        if ((m = EPISODES.matcher(p)).matches()) {
            int number = Integer.parseInt(m.group(3));
            boolean bySeason = m.group(2).equals("season");
            List<ObjectNode> episodes = linked("episodes", "_tvshow", Long.parseLong(m.group(1))).stream()
                    .filter(e -> bySeason ? e.path("seasonNumber").asInt() == number : year(e.path("_airDays").asInt()) == number)
                    .sorted(Comparator.comparingInt((ObjectNode e) -> e.path("episodeNumber").asInt()).thenComparingInt(e -> e.path("_airDays").asInt()))
                    .collect(Collectors.toList());
            return answer("episodes", episodes, -1, false);
        }
        if ((m = PUBLISHER_LIST.matcher(p)).matches()) {
            return page(m.group(2), linked(m.group(2), "_publisher", Long.parseLong(m.group(1))), q);
        }
        return null;
    }

    // Featured (flagged "_featured") or most popular (most rating votes first) items of the asked
    // type, at most "items" of them; without a type, of every type.
    private ObjectNode pick(Map<String, String> q, boolean featured) {
        String type = q.get("type");
        List<String> kinds = type == null || type.isEmpty() ? TYPES : List.of(type);
        if (!TYPES.containsAll(kinds)) {
            return null;
        }
        int count = intParam(q, "items", 15);
        ObjectNode out = MAPPER.createObjectNode();
        int total = 0;
        for (String kind : kinds) {
            List<ObjectNode> list = all(kind).stream()
                    .filter(i -> !featured || i.path("_featured").asBoolean())
                    .sorted(Comparator.comparingInt((ObjectNode i) -> -i.path("userRatingVotes").asInt()))
                    .limit(count)
                    .collect(Collectors.toList());
            addList(out, kind, list, false);
            total += list.size();
        }
        out.put("totalResults", total);
        return out;
    }

    // Items of the six kinds whose name, title, alter ego or an alias holds the query, ignoring case.
    private ObjectNode search(String query) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        ObjectNode out = MAPPER.createObjectNode();
        int total = 0;
        for (String kind : TYPES) {
            List<ObjectNode> found = new ArrayList<>();
            for (ObjectNode item : all(kind)) {
                List<String> names = new ArrayList<>();
                for (String key : new String[]{"name", "alterEgo", "title"}) {
                    names.add(item.path(key).asText());
                }
                item.path("aliases").forEach(a -> names.add(a.asText()));
                if (!needle.isEmpty() && names.stream().anyMatch(n -> n.toLowerCase(Locale.ROOT).contains(needle))) {
                    found.add(item);
                }
            }
            if (!found.isEmpty()) {
                addList(out, kind, found, false);
                total += found.size();
            }
        }
        out.put("totalResults", total);
        return out;
    }

    // An A-Z page: sorted by display name, "offset" and "max" (75) pick the page.
    private ObjectNode page(String kind, List<ObjectNode> list, Map<String, String> q) {
        List<ObjectNode> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing((ObjectNode i) -> displayName(kind, i), String.CASE_INSENSITIVE_ORDER));
        int offset = Math.max(0, intParam(q, "offset", 0));
        int max = Math.max(0, intParam(q, "max", 75));
        List<ObjectNode> page = sorted.subList(Math.min(offset, sorted.size()), Math.min(offset + max, sorted.size()));
        ObjectNode out = answer(kind, page, sorted.size(), false);
        out.put("limit", max);
        return out;
    }

    private ObjectNode detail(String kind, long id) {
        ObjectNode item = item(kind, id);
        return answer(kind, item == null ? List.of() : List.of(item), item == null ? 0 : 1, true);
    }

    // The envelope: {"totalResults": n, "<kind>": [...]}; total -1 means the list's size.
    private ObjectNode answer(String kind, List<ObjectNode> list, int total, boolean full) {
        ObjectNode out = MAPPER.createObjectNode();
        out.put("totalResults", total < 0 ? list.size() : total);
        addList(out, kind, list, full);
        return out;
    }

    private void addList(ObjectNode out, String kind, List<ObjectNode> list, boolean full) {
        ArrayNode array = out.putArray(kind);
        for (ObjectNode item : list) {
            ObjectNode expanded = expand(kind, item);
            expanded.put("fullObject", full);
            array.add(expanded);
        }
    }

    // Turns a data item into the object the app reads: links are replaced by the linked objects,
    // day and hour offsets by dates, image names by image objects, credits are filled in from the
    // items they name, keys starting with "_" are left out, and counts are computed.
    private ObjectNode expand(String kind, ObjectNode raw) {
        ObjectNode out = MAPPER.createObjectNode();
        for (Map.Entry<String, JsonNode> field : raw.properties()) {
            String key = field.getKey();
            JsonNode value = field.getValue();
            String[] link = LINKS.get(key);
            if (link != null && value.isArray()) {
                ArrayNode array = out.putArray(link[0]);
                value.forEach(id -> array.add(expand(link[1], item(link[1], id.asLong()))));
            } else if (link != null) {
                out.set(link[0], expand(link[1], item(link[1], value.asLong())));
            } else if (key.equals("_coverDays")) {
                out.put("coverDate", day(value.asInt()));
            } else if (key.equals("_airDays")) {
                out.put("originalAirDate", day(value.asInt()));
            } else if (key.equals("_releaseDays") && kind.equals("movies")) {
                out.put("releaseYear", year(value.asInt()));
            } else if (key.equals("_releaseDays")) {
                out.put("releaseDate", day(value.asInt()));
            } else if (key.equals("_ageHours")) {
                out.put("articleDate", System.currentTimeMillis() - value.asLong() * 3600000L);
            } else if (key.startsWith("_")) {
                continue;
            } else if (key.equals("image") && value.isTextual()) {
                out.set(key, image(value.asText()));
            } else if (key.equals("gallery")) {
                ArrayNode array = out.putArray(key);
                value.forEach(name -> array.add(image(name.asText())));
            } else if (key.equals("credits")) {
                ArrayNode array = out.putArray(key);
                for (JsonNode credit : value) {
                    String creditKind = KIND_OF.get(credit.path("type").asText());
                    array.add(credit(credit.path("type").asText(), credit.path("subtype").asText(null), creditKind, item(creditKind, credit.path("rootId").asLong())));
                }
            } else {
                out.set(key, copy(value));
            }
        }
        long id = raw.path("rootId").asLong();
        switch (kind) {
            case "publishers":
                List<ObjectNode> series = linked("series", "_publisher", id);
                out.put("totalSeries", series.size());
                out.put("totalIssues", series.stream().mapToInt(s -> linked("comics", "_series", s.path("rootId").asLong()).size()).sum());
                break;
            case "series":
                out.put("comics", linked("comics", "_series", id).size());
                break;
            case "teams":
                // The members: characters holding a team credit for this team without a subtype.
                ArrayNode members = out.putArray("credits");
                for (ObjectNode character : all("characters")) {
                    for (JsonNode credit : character.path("credits")) {
                        if (credit.path("type").asText().equals("team") && credit.path("rootId").asLong() == id && !credit.has("subtype")) {
                            members.add(credit("character", null, "characters", character));
                        }
                    }
                }
                break;
            case "tvshows":
                List<ObjectNode> episodes = linked("episodes", "_tvshow", id);
                int first = episodes.stream().mapToInt(e -> e.path("_airDays").asInt()).min().orElse(0);
                int last = episodes.stream().mapToInt(e -> e.path("_airDays").asInt()).max().orElse(0);
                out.put("seasons", raw.path("_byYear").asBoolean() ? 0 : episodes.stream().mapToInt(e -> e.path("seasonNumber").asInt()).max().orElse(0));
                out.put("episodeNum", episodes.size());
                out.put("startYear", year(first));
                out.put("endYear", year(last));
                out.put("originalAirDate", day(first));
                break;
            default:
                break;
        }
        return out;
    }

    private JsonNode copy(JsonNode value) {
        if (value.isObject()) {
            return expand("", (ObjectNode) value);
        }
        if (value.isArray()) {
            ArrayNode array = MAPPER.createArrayNode();
            value.forEach(element -> array.add(copy(element)));
            return array;
        }
        return value;
    }

    private ObjectNode credit(String type, String subtype, String kind, ObjectNode target) {
        ObjectNode credit = MAPPER.createObjectNode();
        credit.put("rootId", target.path("rootId").asLong());
        credit.put("name", displayName(kind, target));
        credit.put("type", type);
        if (subtype != null) {
            credit.put("subtype", subtype);
        }
        credit.put("shortDescription", target.path("shortDescription").asText());
        credit.set("image", image(target.path("image").asText()));
        return credit;
    }

    private static ObjectNode image(String name) {
        ObjectNode image = MAPPER.createObjectNode();
        image.put("iconUri", "/images/" + name + "-icon.png");
        image.put("smallUri", "/images/" + name + "-small.png");
        image.put("mainUri", "/images/" + name + "-main.png");
        image.put("largeUri", "/images/" + name + "-large.png");
        image.put("xlargeUri", "/images/" + name + "-xlarge.png");
        image.put("alt", name);
        return image;
    }

    private static String displayName(String kind, JsonNode item) {
        switch (kind) {
            case "characters":
                return item.path("alterEgo").asText();
            case "movies":
            case "tvshows":
            case "episodes":
            case "newsItems":
                return item.path("title").asText();
            default:
                return item.path("name").asText();
        }
    }

    private List<ObjectNode> all(String kind) {
        return new ArrayList<>(items.getOrDefault(kind, Map.of()).values());
    }

    private ObjectNode item(String kind, long id) {
        return items.getOrDefault(kind, Map.of()).get(id);
    }

    private List<ObjectNode> linked(String kind, String linkKey, long id) {
        return all(kind).stream().filter(i -> i.path(linkKey).asLong() == id).collect(Collectors.toList());
    }

    private List<ObjectNode> filter(String kind, String daysKey, int from, int to) {
        return all(kind).stream().filter(i -> i.has(daysKey) && i.path(daysKey).asInt() >= from && i.path(daysKey).asInt() <= to).collect(Collectors.toList());
    }

    // Items with a non-empty list under listKey whose date is at most maxAirDays from today.
    private List<ObjectNode> withList(String kind, String listKey, int maxAirDays) {
        return all(kind).stream().filter(i -> i.path(listKey).size() > 0 && i.path("_airDays").asInt() <= maxAirDays).collect(Collectors.toList());
    }

    private static List<ObjectNode> sortByDays(List<ObjectNode> list, String daysKey, boolean newestFirst) {
        Comparator<ObjectNode> byDays = Comparator.comparingInt(i -> i.path(daysKey).asInt());
        list.sort(newestFirst ? byDays.reversed() : byDays);
        return list;
    }

    // Noon UTC of the day the given number of days from today, in epoch milliseconds.
    private static long day(int days) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(days).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private static int year(int days) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(days).getYear();
    }

    private static double number(String issue) {
        try {
            return Double.parseDouble(issue);
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        try {
            return Integer.parseInt(q.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- users, kept in memory: favorites as id lists per kind, activities with refs as ids ----

    private synchronized ObjectNode post(String p, JsonNode body) {
        if (p.equals("user.json")) {
            String uid = body.path("firebaseUid").asText(null);
            if (uid == null) {
                return null;
            }
            ObjectNode user = userBy("firebaseUid", uid);
            if (user == null) {
                user = newUser(uid);
            }
            for (String key : new String[]{"provider", "displayName", "email", "superHeroName", "photoUrl"}) {
                if (body.path(key).isTextual()) {
                    user.put(key, body.path(key).asText());
                }
            }
            // A sent photo (Base64 JPEG) is kept as the user's image, every size of it at one path.
            if (body.path("encodedImage").isTextual()) {
                String photo = "/images/user-" + user.path("rootId").asLong() + "-" + System.nanoTime() + ".jpg";
                images.put(photo, Base64.getMimeDecoder().decode(body.path("encodedImage").asText()));
                ObjectNode image = user.putObject("image");
                for (String size : new String[]{"iconUri", "smallUri", "mainUri", "largeUri", "xlargeUri"}) {
                    image.put(size, photo);
                }
            }
            if (body.path("favorites").isObject()) {
                ObjectNode favorites = user.putObject("favorites");
                for (String kind : FAVORITE_KINDS) {
                    if (body.path("favorites").path(kind).isArray()) {
                        ArrayNode ids = favorites.putArray(kind);
                        body.path("favorites").path(kind).forEach(f -> ids.add(f.isNumber() ? f.asLong() : f.path("rootId").asLong()));
                    }
                }
            }
            if (body.path("recentActivityList").isArray()) {
                ArrayNode activities = user.putArray("recentActivityList");
                body.path("recentActivityList").forEach(a -> activities.add(activity(a)));
            }
            return userAnswer(user);
        }
        Matcher m = USER_POST.matcher(p);
        if (!m.matches()) {
            return null;
        }
        ObjectNode user = userBy("rootId", m.group(1));
        if (user == null) {
            return null;
        }
        if (m.group(2).equals("favorites")) {
            // Adding and removing send the same body, so each named id is toggled.
            ObjectNode favorites = user.has("favorites") ? (ObjectNode) user.get("favorites") : user.putObject("favorites");
            for (String kind : FAVORITE_KINDS) {
                for (JsonNode favorite : body.path(kind)) {
                    ArrayNode ids = favorites.withArrayProperty(kind);
                    long id = favorite.path("rootId").asLong();
                    int at = -1;
                    for (int i = 0; i < ids.size(); i++) {
                        if (ids.get(i).asLong() == id) {
                            at = i;
                        }
                    }
                    if (at >= 0) {
                        ids.remove(at);
                    } else {
                        ids.add(id);
                    }
                }
            }
        } else {
            ArrayNode activities = user.withArrayProperty("recentActivityList");
            if (body.isArray()) {
                body.forEach(a -> activities.add(activity(a)));
            } else if (body.isObject() && body.size() > 0) {
                activities.add(activity(body));
            }
        }
        return userAnswer(user);
    }

    private ObjectNode newUser(String uid) {
        long rootId = nextUserId++;
        ObjectNode user = MAPPER.createObjectNode();
        user.put("id", "user-" + rootId);
        user.put("rootId", rootId);
        user.put("firebaseUid", uid);
        user.putObject("favorites");
        user.putArray("recentActivityList");
        users.add(user);
        return user;
    }

    private ObjectNode userBy(String key, String value) {
        for (ObjectNode user : users) {
            if (value != null && user.path(key).asText().equals(value)) {
                return user;
            }
        }
        return null;
    }

    private ObjectNode storedUser(ObjectNode raw) {
        ObjectNode user = raw.deepCopy();
        ArrayNode activities = user.putArray("recentActivityList");
        raw.path("recentActivityList").forEach(a -> activities.add(activity(a)));
        return user;
    }

    // A stored activity: its date in epoch milliseconds (sent as "EEE, dd MMM yyyy HH:mm:ss zzz"),
    // and each entity as its rootId when the data holds it, else as sent.
    private ObjectNode activity(JsonNode sent) {
        ObjectNode activity = MAPPER.createObjectNode();
        activity.put("activityDescription", sent.path("activityDescription").asText(""));
        activity.put("points", sent.path("points").asInt());
        long date = System.currentTimeMillis();
        JsonNode when = sent.path("lastModifiedDate");
        if (sent.has("_ageHours")) {
            date -= sent.path("_ageHours").asLong() * 3600000L;
        } else if (when.isNumber()) {
            date = when.asLong();
        } else if (when.isTextual()) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                date = format.parse(when.asText()).getTime();
            } catch (ParseException e) {
                date = System.currentTimeMillis();
            }
        }
        activity.put("lastModifiedDate", date);
        for (String key : new String[]{"character", "game", "movie", "publisher", "series", "team", "tvshow", "comic", "episode"}) {
            JsonNode entity = sent.path(key);
            long id = entity.isNumber() ? entity.asLong() : entity.path("rootId").asLong();
            if (item(KIND_OF.get(key), id) != null) {
                activity.put(key, id);
            } else if (entity.isObject()) {
                activity.set(key, entity.deepCopy());
            }
        }
        return activity;
    }

    // {"user": {...}} with favorites and activities expanded from the data, newest activity first.
    private ObjectNode userAnswer(ObjectNode user) {
        ObjectNode out = MAPPER.createObjectNode();
        for (String key : new String[]{"id", "rootId", "firebaseUid", "email", "displayName", "superHeroName", "provider", "photoUrl", "image"}) {
            if (user.has(key)) {
                out.set(key, user.get(key));
            }
        }
        // A user without favorites has no favorites object, as the app sends such a user.
        ObjectNode favorites = MAPPER.createObjectNode();
        boolean anyFavorite = false;
        for (String kind : FAVORITE_KINDS) {
            ArrayNode array = favorites.putArray(kind);
            for (JsonNode id : user.path("favorites").path(kind)) {
                ObjectNode item = item(kind, id.asLong());
                if (item != null) {
                    array.add(expand(kind, item));
                    anyFavorite = true;
                }
            }
        }
        if (anyFavorite) {
            out.set("favorites", favorites);
        }
        List<JsonNode> stored = new ArrayList<>();
        user.path("recentActivityList").forEach(stored::add);
        stored.sort(Comparator.comparingLong((JsonNode a) -> a.path("lastModifiedDate").asLong()).reversed());
        ArrayNode activities = out.putArray("recentActivityList");
        for (JsonNode a : stored) {
            ObjectNode activity = MAPPER.createObjectNode();
            for (Map.Entry<String, JsonNode> field : a.properties()) {
                String kind = KIND_OF.get(field.getKey());
                if (kind != null && field.getValue().isNumber()) {
                    activity.set(field.getKey(), expand(kind, item(kind, field.getValue().asLong())));
                } else {
                    activity.set(field.getKey(), field.getValue());
                }
            }
            activities.add(activity);
        }
        ObjectNode answer = MAPPER.createObjectNode();
        answer.set("user", out);
        return answer;
    }

    // ---- media ----

    // A solid-colour PNG; the colour follows the image name, the size its -icon/-small/... suffix.
    private static byte[] png(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[a-zA-Z]+$", "");
        int width = 160;
        int height = 240;
        if (name.endsWith("-icon")) {
            width = 48;
            height = 48;
        } else if (name.endsWith("-small")) {
            width = 80;
            height = 120;
        } else if (name.endsWith("-large")) {
            width = 320;
            height = 480;
        } else if (name.endsWith("-xlarge")) {
            width = 480;
            height = 720;
        }
        String base = name.replaceFirst("-(icon|small|main|large|xlarge)$", "");
        Color color = Color.getHSBColor((base.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // A tiny MP4 body: one "ftyp" box.
    private static byte[] video() {
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }
}
