package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The app's form POSTs: each answer is computed from the data of the account whose access token
 * the request carries, and from the request's facility, dates, last_updated_on and paging id.
 * The paths are the app's url_* strings (src/main/res/values/urls.xml).
 */
final class Api {

    private final Data data;

    Api(Data data) {
        this.data = data;
    }

    /** The answer to a POST on this path, or null when the path is none of the app's. */
    JsonObject answer(String path, Map<String, String> p) {
        if (path.equals("/api/login")) {
            JsonObject user = data.userByLogin(p.get("username"), p.get("password"));
            if (user == null) {
                return status("Status", "fail");
            }
            JsonObject answer = status("Status", "success");
            answer.add("loginDetails", user.get("loginDetails"));
            return answer;
        }
        JsonObject user = data.userByToken(String.valueOf(p.get("access_token")));
        if (user == null) {
            // An unknown token: the app then treats the step as failed and goes on.
            JsonObject answer = status("Status", "fail");
            answer.addProperty("error", "110");
            return path.startsWith("/api/") ? answer : null;
        }
        String account = user.getAsJsonObject("loginDetails").get("account_id").getAsString();
        String today = LocalDate.now().format(Data.DAY);
        switch (path) {
            case "/api/guest_types":
                return changed(account, "GuestTypes", "status", p);
            case "/api/departments":
                return changed(account, "Departments", "Status", p);
            case "/api/access_levels":
                return changed(account, "AccessLevels", "Status", p);
            case "/api/event_types":
                return changed(account, "EventTypes", "Status", p);
            case "/api/locations":
                return changed(account, "Locations", "Status", p);
            case "/api/capacity_limits":
                return changed(account, "CapacityLimits", "Status", p);
            case "/api/contacts":
                return changed(account, "Contacts", "Status", p);
            case "/api/devices":
                return changed(account, "Devices", "Status", p);
            case "/api/communicator_devices":
                return changed(account, "CommunicatorDevices", "Status", p);
            case "/api/events":
                return events(account, p, today);
            case "/api/event_markers": {
                // marker_type 1: the event markers, 2: the daily markers; always the whole list.
                String name = "2".equals(p.get("marker_type")) ? "DailyMarkers" : "EventMarkers";
                JsonObject answer = status("Status", "success");
                answer.add(name, out(data.list(account, name)));
                return answer;
            }
            case "/api/access_templates":
                return paged(data.list(account, "AccessTemplates"), p, "TemplateId", "MaxTemplateId",
                        "AccessTemplates", "TotalTemplates", null);
            case "/api/quick_credentials":
                return paged(due(data.list(account, "QuickCredentials"), p.get("DownloadDate")), p,
                        "CredentialId", "MaxCredentialId", "QuickCredentials", "TotalQuickCredentials",
                        "MaxCredentialId");
            case "/api/reusable_credentials":
                return paged(data.list(account, "ReusableTags"), p, "TagId", "RTagMaxId",
                        "ReusableTags", "TotalReusableCredentials", "RTagMaxId");
            case "/api/todays_guests":
                return paged(due(data.list(account, "Guests"), p.get("DownloadDate")), p, "GuestId",
                        "MaxGuestId", "Guests", "TotalGuests", "MaxGuestId");
            case "/api/scans": {
                List<JsonObject> scans = new ArrayList<>();
                for (JsonObject scan : data.list(account, "Scans")) {
                    if (scan.get("_date").getAsString().equals(p.get("ScansForDate"))) {
                        scans.add(scan);
                    }
                }
                return paged(scans, p, Api.SCAN_ID, "ScanMaxId", "Scans", "TotalScans", "ScanMaxId");
            }
            case "/api/user_permissions": {
                JsonObject answer = status("Status", "success");
                answer.add("Permissions", user.has("permissions") ? user.get("permissions") : new JsonArray());
                return answer;
            }
            case "/api/badge_print": {
                JsonObject answer = new JsonObject();
                answer.add("BadgeSetting", data.account(account).get("BadgeSetting"));
                return answer;
            }
            default:
                return null;
        }
    }

    /** The id key of a scan in the app's Scan model. */
    static final String SCAN_ID = "ScanId";

    /** The account of the access token, or null. */
    String accountOf(String token) {
        JsonObject user = data.userByToken(String.valueOf(token));
        return user == null ? null : user.getAsJsonObject("loginDetails").get("account_id").getAsString();
    }

    /** Events of the facility (all facilities without facility_id): 1 = today's, 2 = today's and later. */
    private JsonObject events(String account, Map<String, String> p, String today) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject event : data.list(account, "Events")) {
            String day = event.get("EventDate").getAsString().substring(0, 10);
            boolean when = "1".equals(p.get("event_status")) ? day.equals(today) : day.compareTo(today) >= 0;
            String facility = p.get("facility_id");
            if (when && (facility == null || facility.equals(event.get("FacilityId").getAsString()))) {
                events.add(event);
            }
        }
        JsonObject answer = status("Status", "success");
        answer.add("Events", out(events));
        return answer;
    }

    /** The whole list, or only what changed after last_updated_on. */
    private JsonObject changed(String account, String name, String statusKey, Map<String, String> p) {
        JsonObject answer = status(statusKey, "success");
        answer.add(name, out(since(data.list(account, name), p.get("last_updated_on"))));
        return answer;
    }

    /**
     * One page: what changed after last_updated_on, ordered by id, the first pageSize items with an
     * id above the paging id. maxKey (if any) carries the page's last id, "" for an empty page.
     */
    private JsonObject paged(List<JsonObject> items, Map<String, String> p, final String idKey,
            String pageParam, String arrayKey, String totalKey, String maxKey) {
        items = since(items, p.get("last_updated_on"));
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.get(idKey).getAsLong(), b.get(idKey).getAsLong());
            }
        });
        String after = p.get(pageParam);
        long afterId = after == null || after.isEmpty() ? Long.MIN_VALUE : Long.parseLong(after);
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject item : items) {
            if (item.get(idKey).getAsLong() > afterId && page.size() < data.pageSize()) {
                page.add(item);
            }
        }
        JsonObject answer = status("Status", "success");
        answer.addProperty(totalKey, items.size());
        if (maxKey != null) {
            answer.addProperty(maxKey, page.isEmpty() ? "" : page.get(page.size() - 1).get(idKey).getAsString());
        }
        answer.add(arrayKey, out(page));
        return answer;
    }

    private static List<JsonObject> since(List<JsonObject> items, String lastUpdatedOn) {
        if (lastUpdatedOn == null || lastUpdatedOn.isEmpty()) {
            return items;
        }
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject item : items) {
            if (normal(item.get("UpdatedOn").getAsString()).compareTo(normal(lastUpdatedOn)) > 0) {
                changed.add(item);
            }
        }
        return changed;
    }

    /** "2024-05-01T10:00:00.000" and "2024-05-01 10:00:00" compare alike. */
    private static String normal(String time) {
        String s = time.replace('T', ' ');
        return s.length() > 19 ? s.substring(0, 19) : s;
    }

    /** Items whose days (_dueFrom.._dueTo) hold the download date, with IsDueToday set. */
    private static List<JsonObject> due(List<JsonObject> items, String downloadDate) {
        List<JsonObject> due = new ArrayList<>();
        for (JsonObject item : items) {
            if (downloadDate != null && item.get("_dueFrom").getAsString().compareTo(downloadDate) <= 0
                    && item.get("_dueTo").getAsString().compareTo(downloadDate) >= 0) {
                JsonObject copy = item.deepCopy();
                copy.addProperty("IsDueToday", true);
                due.add(copy);
            }
        }
        return due;
    }

    private static JsonObject status(String key, String value) {
        JsonObject answer = new JsonObject();
        answer.addProperty(key, value);
        return answer;
    }

    /** The items without the server's own "_" keys. */
    static JsonArray out(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    copy.add(entry.getKey(), entry.getValue());
                }
            }
            array.add(copy);
        }
        return array;
    }
}
