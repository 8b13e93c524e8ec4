package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's data: the data file's accounts, each with its users and its lists in the JSON
 * shape the app reads. Keys starting with "_" are the server's own and are never sent. Every
 * "{d}", "{d-1}", "{d+2}" in a string becomes the date of today, yesterday, the day after
 * tomorrow (yyyy-MM-dd), so the data is always about the run day.
 */
final class Data {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DAY_TOKEN = Pattern.compile("\\{d([+-]\\d+)?\\}");

    private JsonObject root;

    Data() {
        reset();
    }

    /** Loads the data file again, dropping every change made since. */
    synchronized void reset() {
        InputStream in = Data.class.getResourceAsStream("/stubserver/data.json");
        if (in == null) {
            throw new IllegalStateException("stubserver/data.json is not on the class path");
        }
        JsonElement json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        root = withDates(json, LocalDate.now()).getAsJsonObject();
    }

    private static JsonElement withDates(JsonElement e, LocalDate today) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                o.add(entry.getKey(), withDates(entry.getValue(), today));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                a.add(withDates(item, today));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = DAY_TOKEN.matcher(e.getAsString());
            StringBuffer s = new StringBuffer();
            while (m.find()) {
                int days = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
                m.appendReplacement(s, today.plusDays(days).format(DAY));
            }
            m.appendTail(s);
            return new JsonPrimitive(s.toString());
        }
        return e;
    }

    synchronized int pageSize() {
        return root.get("pageSize").getAsInt();
    }

    synchronized JsonObject account(String accountId) {
        for (JsonElement account : root.getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("AccountId").getAsString().equals(accountId)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user whose login details hold this access token, or null. */
    synchronized JsonObject userByToken(String token) {
        for (JsonObject user : users()) {
            if (user.getAsJsonObject("loginDetails").get("access_token").getAsString().equals(token)) {
                return user;
            }
        }
        return null;
    }

    synchronized JsonObject userByLogin(String username, String password) {
        for (JsonObject user : users()) {
            if (user.get("username").getAsString().equals(username)
                    && user.get("password").getAsString().equals(password)) {
                return user;
            }
        }
        return null;
    }

    private List<JsonObject> users() {
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement account : root.getAsJsonArray("accounts")) {
            for (JsonElement user : account.getAsJsonObject().getAsJsonArray("users")) {
                users.add(user.getAsJsonObject());
            }
        }
        return users;
    }

    /** A copy of the account's list, in data file order. */
    synchronized List<JsonObject> list(String accountId, String name) {
        List<JsonObject> items = new ArrayList<>();
        JsonObject account = account(accountId);
        if (account != null && account.has(name)) {
            for (JsonElement item : account.getAsJsonArray(name)) {
                items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    /**
     * Adds the item to the account's list, or replaces the item with the same idKey value.
     * UpdatedOn becomes now unless given, so the app's next download since its last
     * last_updated_on picks it up.
     */
    synchronized void put(String accountId, String name, String idKey, JsonObject item) {
        JsonObject account = account(accountId);
        if (account == null) {
            throw new IllegalArgumentException("No account " + accountId);
        }
        item = withDates(item, LocalDate.now()).getAsJsonObject();
        if (!item.has("UpdatedOn")) {
            item.addProperty("UpdatedOn", LocalDateTime.now().format(TIME));
        }
        if (!account.has(name)) {
            account.add(name, new JsonArray());
        }
        JsonArray items = account.getAsJsonArray(name);
        for (int i = 0; i < items.size(); i++) {
            JsonElement id = items.get(i).getAsJsonObject().get(idKey);
            if (idKey != null && id != null && id.equals(item.get(idKey))) {
                items.set(i, item);
                return;
            }
        }
        items.add(item);
    }
}
