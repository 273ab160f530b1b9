// Stands in for the app's own recipe server (home page, categories, recipes, search, favourites and forks sync, languages, photo uploads, nutrition facts, push registrations, ad settings, feedback, sign-up and usage notices), serving answers computed from data.json beside it.
package recipeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server giving the answers the app parses. It dispatches only on what stands in
 * plain text in the app's code: query parameters such as {@code type=category}, form fields such
 * as {@code flag=getuserimages}, and plain file names such as {@code feedback.php}. A request it
 * cannot place gets 404. Favourites, forks and photo uploads are kept in memory, per server
 * instance. Answers follow the request's {@code lang}: data.json's translations laid over the
 * English entries.
 */
public class RecipeServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject data;
    private final Map<String, JSONObject> recipes = new LinkedHashMap<>();
    private final List<JSONObject> categories = new ArrayList<>();
    private final Set<String> favourites = new LinkedHashSet<>();
    private final Set<String> forks = new LinkedHashSet<>();
    private final List<JSONObject> uploads = new ArrayList<>();
    private final List<Map<String, String>> received = new ArrayList<>();
    private int users = 1000;

    private RecipeServer(int port, JSONObject data) throws IOException, JSONException {
        this.data = data;
        JSONArray list = data.getJSONArray("recipes");
        for (int i = 0; i < list.length(); i++) {
            recipes.put(list.getJSONObject(i).getString("code"), list.getJSONObject(i));
        }
        list = data.getJSONArray("categories");
        for (int i = 0; i < list.length(); i++) {
            categories.add(list.getJSONObject(i));
        }
        list = data.getJSONArray("uploads");
        for (int i = 0; i < list.length(); i++) {
            uploads.add(list.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "recipeserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the given port (0 = any free port), reading the data file. */
    public static RecipeServer start(int port) throws IOException, JSONException {
        String file = System.getProperty("recipeserver.data", "stubs/recipeserver/data.json");
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        return new RecipeServer(port, new JSONObject(text));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The requests received so far: their query and form fields, plus ":method" and ":path". */
    public synchronized List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        RecipeServer s = start(port);
        System.out.println("recipe server on http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String contentType = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(query, params);
            byte[] posted = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("application/x-www-form-urlencoded")) {
                parseForm(new String(posted, StandardCharsets.UTF_8), params);
            } else if (type != null && type.contains("multipart/form-data")) {
                parseMultipart(posted, type, params);
            }
            Map<String, String> request = new LinkedHashMap<>(params);
            request.put(":method", exchange.getRequestMethod());
            request.put(":path", path);
            synchronized (this) {
                received.add(request);
            }
            Object answer = answer(path == null ? "" : path, query, params);
            if (answer == null) {
                status = 404;
                body = "not found";
                contentType = "text/plain; charset=utf-8";
            } else if (answer instanceof String) {
                body = (String) answer;
                contentType = "text/plain; charset=utf-8";
            } else {
                body = ascii(answer.toString());
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
            contentType = "text/plain; charset=utf-8";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String path, String query, Map<String, String> p) throws JSONException {
        String file = path.substring(path.lastIndexOf('/') + 1);
        String lang = p.get("lang");
        // Plain file names in the app's code.
        switch (file) {
            case "feedback.php":
                return ok();
            case "allCategories.php":
                return new JSONObject().put("categories", categoryList(lang));
            case "splash.php":
                return new JSONObject().put("splash", data.optJSONObject("splash"));
            case "comments.php":
                return comments(p.get("code"));
            case "index1.php":
                return "valid";
        }
        // Form field "flag" of the image posts.
        String flag = p.get("flag");
        if (flag != null) {
            switch (flag) {
                case "getuserimages":
                    return uploads("userid", p.get("userid"));
                case "getrecipeimages":
                    return uploads("recipecode", p.get("recipeid"));
                case "store":
                    synchronized (this) {
                        uploads.add(new JSONObject().put("img", "https://images.example/upload-" + uploads.size() + ".jpg")
                                .put("status", "pending").put("userimage", "").put("username", p.get("userid"))
                                .put("likes", "0").put("recipecode", p.get("recipeid")).put("likeflag", "0")
                                .put("userid", p.get("userid")));
                    }
                    return ok();
                case "likeaction":
                    return ok();
            }
            return null;
        }
        String type = p.get("type");
        Object typed = type == null ? null : answerType(type, p);
        if (typed != null) {
            return typed;
        }
        // Requests carrying no known type, told apart by their plain parameters.
        if (p.containsKey("bannerlocation")) {
            return new JSONObject().put("adImages", data.getJSONObject("adImages"));
        }
        if (p.containsKey("hversion")) {
            return keywords();
        }
        if (p.containsKey("ingredients") || p.containsKey("switch") || p.containsKey("src")) {
            return ok();
        }
        if (p.containsKey("generate")) {
            return new JSONObject().put("refKey", "ref" + p.get("devid"));
        }
        if (p.containsKey("check")) {
            return new JSONObject().put("installs", "0").put("installMax", 10);
        }
        // The calorie and nutrition lookups: the recipe code is the last parameter's value.
        String last = query == null ? "" : query.substring(query.lastIndexOf('&') + 1);
        JSONObject recipe = recipes.get(decode(last.substring(last.indexOf('=') + 1)));
        if (recipe != null) {
            JSONObject list = new JSONObject().put("calorie", recipe.getString("calorie")).put("serving", recipe.getString("serves"));
            return new JSONObject().put("list", new JSONArray().put(list)).put("tiles", recipe.getJSONArray("nutrition"));
        }
        return null;
    }

    private Object answerType(String type, Map<String, String> p) throws JSONException {
        String page = p.get("page");
        String lang = p.get("lang");
        switch (type) {
            case "home":
                return home(lang);
            case "recipes":
                return new JSONObject().put("recipes", fullRecipes(page, lang));
            case "category":
                return listPage(categoryCodes(page), p, true);
            case "search":
                return listPage(search(page, lang), p, false);
            case "getFavourite":
                synchronized (this) {
                    return new JSONObject().put("recipeCodes", new JSONArray(favourites));
                }
            case "setFavourite":
                synchronized (this) {
                    for (String code : split(page)) {
                        if ("0".equals(p.get("favstatus"))) {
                            favourites.remove(code);
                        } else {
                            favourites.add(code);
                        }
                    }
                }
                return ok();
            case "getForks":
                synchronized (this) {
                    return new JSONObject().put("recipeCodes", new JSONArray(forks));
                }
            case "delRebound":
                synchronized (this) {
                    forks.remove(page);
                }
                return ok();
            case "related":
                return related(page, lang);
            case "attr":
                JSONObject recipe = recipes.get(page);
                return recipe == null || !recipe.has("attr") ? new JSONObject() : new JSONObject().put("attr", recipe.getJSONObject("attr"));
            case "adcheck":
                return new JSONObject().put("ads", data.getJSONObject("ads"));
            case "isLang":
                return new JSONObject().put("languages", data.getJSONArray("languages"));
            case "newApp":
                synchronized (this) {
                    return new JSONObject().put("_id", "cb" + (++users));
                }
            case "gcm":
            case "updated":
            case "changeLanguage":
            case "premium":
            case "signup":
                return ok();
        }
        return null;
    }

    private JSONObject home(String lang) throws JSONException {
        JSONObject home = local(lang, "home", null, data.getJSONObject("home"));
        JSONArray names = new JSONArray();
        JSONArray category = new JSONArray();
        Set<String> codes = new LinkedHashSet<>();
        for (JSONObject english : categories) {
            JSONObject cat = local(lang, "categories", english.getString("category"), english);
            names.put(cat.getString("name"));
            JSONArray tiles = new JSONArray();
            JSONArray list = cat.getJSONArray("recipes");
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = recipe(list.getString(i), lang);
                tiles.put(new JSONObject().put("recipeCode", r.getString("code")).put("recipeName", r.getString("name")).put("recipeImg", r.getString("img")));
                codes.add(r.getString("code"));
            }
            category.put(new JSONObject().put("category", cat.getString("category")).put("name", cat.getString("name")).put("recipes", tiles));
        }
        home.put("categories", names);
        return new JSONObject().put("version", data.getString("version")).put("home", home)
                .put("category", category).put("recipelist", new JSONArray(codes));
    }

    private JSONArray fullRecipes(String page, String lang) throws JSONException {
        JSONArray out = new JSONArray();
        for (String code : split(page)) {
            JSONObject r = recipe(code, lang);
            if (r != null) {
                out.put(new JSONObject().put("id", code).put("name", r.getString("name"))
                        .put("ingredients", r.getJSONArray("ingredients")).put("directions", r.getJSONArray("directions"))
                        .put("img", r.getString("img")).put("duration", r.getString("duration"))
                        .put("serves", r.getString("serves")).put("calorie", r.getString("calorie")));
            }
        }
        return out;
    }

    /** One page ("set") of a list, as the grid parses it: recipes, recipeCodes, topChips. */
    private JSONObject listPage(List<String> codes, Map<String, String> p, boolean chips) throws JSONException {
        int size = data.getInt("pageSize");
        int set = 0;
        try {
            if (p.containsKey("nosRec")) size = Integer.parseInt(p.get("nosRec"));
            if (p.containsKey("set")) set = Integer.parseInt(p.get("set"));
        } catch (NumberFormatException e) {
            return null;
        }
        JSONArray list = new JSONArray();
        JSONArray listCodes = new JSONArray();
        for (int i = set * size; i < codes.size() && i < (set + 1) * size; i++) {
            JSONObject r = recipe(codes.get(i), p.get("lang"));
            list.put(new JSONObject().put("code", r.getString("code")).put("name", r.getString("name"))
                    .put("img", r.getString("img")).put("duration", r.getString("duration"))
                    .put("favcount", r.getString("favcount")));
            listCodes.put(r.getString("code"));
        }
        JSONObject out = new JSONObject().put("recipes", list).put("recipeCodes", listCodes);
        if (chips) {
            JSONArray topChips = new JSONArray();
            for (JSONObject english : categories) {
                JSONObject cat = local(p.get("lang"), "categories", english.getString("category"), english);
                if (!cat.getString("category").equals(p.get("page"))) {
                    topChips.put(new JSONObject().put("name", cat.getString("name")).put("category", cat.getString("category")));
                }
            }
            out.put("topChips", topChips);
        }
        return out;
    }

    private List<String> categoryCodes(String key) throws JSONException {
        List<String> codes = new ArrayList<>();
        for (JSONObject cat : categories) {
            if (cat.getString("category").equals(key)) {
                JSONArray list = cat.getJSONArray("recipes");
                for (int i = 0; i < list.length(); i++) codes.add(list.getString(i));
            }
        }
        return codes;
    }

    /** Recipes whose name or ingredients contain the keyword, ignoring case. */
    private List<String> search(String keyword, String lang) throws JSONException {
        List<String> codes = new ArrayList<>();
        String kw = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (kw.isEmpty()) return codes;
        for (String code : recipes.keySet()) {
            JSONObject r = recipe(code, lang);
            StringBuilder text = new StringBuilder(r.getString("name"));
            JSONArray ingredients = r.getJSONArray("ingredients");
            for (int i = 0; i < ingredients.length(); i++) text.append('\n').append(ingredients.getString(i));
            if (text.toString().toLowerCase(Locale.ROOT).contains(kw)) codes.add(r.getString("code"));
        }
        return codes;
    }

    /** Up to four other recipes of the first category listing the recipe. */
    private JSONObject related(String code, String lang) throws JSONException {
        JSONArray codes = new JSONArray();
        JSONArray list = new JSONArray();
        for (JSONObject cat : categories) {
            List<String> members = categoryCodes(cat.getString("category"));
            if (members.contains(code)) {
                for (String other : members) {
                    if (!other.equals(code) && codes.length() < 4) {
                        JSONObject r = recipe(other, lang);
                        codes.put(other);
                        list.put(new JSONObject().put("code", other).put("name", r.getString("name")).put("img", r.getString("img")));
                    }
                }
                break;
            }
        }
        return new JSONObject().put("recipeCodes", codes).put("relatedRecipes", list);
    }

    private JSONArray categoryList(String lang) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject english : categories) {
            JSONObject cat = local(lang, "categories", english.getString("category"), english);
            out.put(new JSONObject().put("name", cat.getString("name")).put("category", cat.getString("category")));
        }
        return out;
    }

    private JSONObject comments(String code) throws JSONException {
        JSONObject r = code == null ? null : recipes.get(code);
        JSONArray list = r == null ? new JSONArray() : r.optJSONArray("comments");
        if (list == null) list = new JSONArray();
        return new JSONObject().put("count", String.valueOf(list.length())).put("comments", list);
    }

    /** The uploads whose field has the value: a user's or a recipe's photos. */
    private synchronized JSONArray uploads(String field, String value) {
        JSONArray out = new JSONArray();
        for (JSONObject upload : uploads) {
            if (upload.optString(field).equals(value)) {
                out.put(upload);
            }
        }
        return out;
    }

    private JSONObject recipe(String code, String lang) throws JSONException {
        JSONObject r = recipes.get(code);
        return r == null ? null : local(lang, "recipes", code, r);
    }

    /** A copy of the English entry in the language: with that language's fields (if any) laid over it. */
    private JSONObject local(String lang, String section, String key, JSONObject entry) throws JSONException {
        JSONObject language = data.getJSONObject("translations").optJSONObject(lang == null ? "en" : lang);
        JSONObject over = language == null ? null : language.optJSONObject(section);
        if (over != null && key != null) over = over.optJSONObject(key);
        JSONObject out = new JSONObject(entry.toString());
        if (over != null) {
            for (Iterator<String> names = over.keys(); names.hasNext(); ) {
                String name = names.next();
                out.put(name, over.get(name));
            }
        }
        return out;
    }

    private JSONObject keywords() throws JSONException {
        Set<String> keys = new LinkedHashSet<>();
        for (JSONObject cat : categories) keys.add(cat.getString("name"));
        for (JSONObject r : recipes.values()) keys.add(r.getString("name"));
        return new JSONObject().put("hversion", Integer.parseInt(data.getString("version"))).put("keys", new JSONArray(keys));
    }


    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok");
    }

    private static List<String> split(String codes) {
        List<String> out = new ArrayList<>();
        if (codes == null) return out;
        for (String code : codes.split(",")) {
            if (!code.trim().isEmpty()) out.add(code.trim());
        }
        return out;
    }

    /** Adds "a=b&c" pairs to the map; the first value of a name wins. */
    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Adds the text fields of a multipart body to the map. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            int n = head.indexOf("name=\"");
            if (n < 0) continue;
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            String value = part.substring(end + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            if (head.contains("filename=")) {
                // A file part is noted by its size.
                params.putIfAbsent(name, value.length() + " bytes");
                continue;
            }
            params.putIfAbsent(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Escapes non-ASCII characters, so clients decoding with any default charset read them. */
    private static String ascii(String json) {
        StringBuilder out = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) out.append(c);
            else out.append(String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }
}
