/*
 * Models one access detail of an access template: escort and guest/credential codes, a repeat
 * schedule (daily, specific days, weekly, monthly or yearly), and child lists of access times,
 * event markers, event types, specific days and access levels. Objects come from two sources. The
 * template parser fills the annotated fields from JSON, and postDeserializeLogic then decrypts the
 * detail id. The SQLite readers fill the same fields from the access_templates_access_details
 * tables. A read usually starts with getResuableCredAccessLevel or
 * getAccessDetailsOfQuickNotScheduledForToday, which produce mapping ids. getAccessDetails
 * resolves each id into detail objects, calling the private pattern and child loaders on one open
 * database handle and releasing it once at the end. downloadAccessTemplate posts paged requests,
 * stores each page on a worker thread and reports the outcome through a STATUS broadcast.
 * getAccessPatternAsString turns the stored codes into a readable schedule sentence.
 */
package com.zenrano.guestlist.models.accesstemplates;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ProgressRequest;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActToolbarBase;
import com.zenrano.guestlist.parser.ModelParserBuilder;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialMatchingAccessLevels;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.services.sync.TaskExecutor;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves both as a parse target for the templates response and as a holder filled from database
 * rows. Schedule fields keep the server's codes as text, so each use either parses them with
 * Integer.parseInt or compares them as strings.
 */
public class AccessLevelDetails extends BaseModel implements Serializable {

    /**
     * Written to the access_template_id column by getContentValues, which is the column
     * getAccessDetailsOfQuickNotScheduledForToday filters on; it is set through setTemplateId.
     */
    private int templateId;
    /**
     * Indexed by a month code minus one in the yearly branch of getAccessPatternAsString, so code
     * 3 gives March; codes must lie in 1..12 or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public String monthNames[] = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
    /**
     * Ordinal words for a week within a month, read by getMonthlyRepeatDayAccessPattern for codes
     * 1..5 and by the yearly branch as code minus one; code 5 gives "Last".
     */
    public String weekNumber[] = { "First", "Second", "Third", "Fourth", "Last" };
    /**
     * Day choices for the nth-day forms: code 1 gives "Day", code 2 "Weekday", code 3 "Weekend
     * Day" and codes 4 through 10 the named days Monday through Sunday, so code 4 gives "Monday".
     */
    public String weekDays[] = { "Day", "Weekday", "Weekend Day", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };

    private long accessLevelMappingId;
    /**
     * Filled by getAccessDetails from the LEFT JOINed access-level columns, so one detail can
     * appear once per linked access level with a different id and name each time.
     */
    private long accessLevelId;
    private String accessLevelName;
    /**
     * Arrives encrypted in the JSON and is decrypted in postDeserializeLogic; the plain value is
     * the key that the child tables reference as access_detail_mapping_id.
     */
    @SerializedName(value = "AccessDetailId") private String accessDetailId;
    @SerializedName(value = "RequiresEscort") private String requiresEscort;
    @SerializedName(value = "NumberOfEscort") private String numberOfEscort;
    @SerializedName(value = "Guest") private String guest;
    @SerializedName(value = "Credential") private String credential;
    @SerializedName(value = "ProtocolToHandle") private String protocolToHandle;
    /**
     * Selects the schedule kind, as seen in the switch statements of getAccessDetails and
     * getAccessPatternAsString: "1" daily, "2" specific days, "3" weekly, "4" monthly, "5" yearly.
     */
    @SerializedName(value = "AccessPattern") private String accessPattern;

    /**
     * "1" means every N days, with N taken from daysOfOccurance; "2" prints "Every Weekday".
     * dailyOccuenceFrom holds the start date as yyyy-MM-dd text.
     */
    @SerializedName(value = "DailyRepeatPattern") private String dailyRepeatPattern;
    @SerializedName(value = "DaysOfOccurance") private String daysOfOccurance;
    @SerializedName(value = "DailyOccurenceFrom") private String dailyOccuenceFrom;

    /**
     * The interval in weeks that is printed in the weekly sentence; the seven flags below mark a
     * day as chosen when they parse to 1.
     */
    @SerializedName(value = "WeekOfOccurences") private String weekOfOccurances;
    @SerializedName(value = "WeeklyOccurenceFrom") private String weeklyOccurenceFrom;
    @SerializedName(value = "WeeklySunday") private String weeklySunday;
    @SerializedName(value = "WeeklyMonday") private String weeklyMonday;
    @SerializedName(value = "WeeklyTuesday") private String weeklyTuesday;
    @SerializedName(value = "WeeklyWednesday") private String weeklyWednesday;
    @SerializedName(value = "WeeklyThursday") private String weeklyThursday;
    @SerializedName(value = "WeeklyFriday") private String weeklyFriday;
    @SerializedName(value = "WeeklySaturday") private String weeklySaturday;

    /**
     * "1" selects the day-of-month form, using dayOfMonthlyOccurence and repeatEveryMonth. "2"
     * selects the nth-weekday form, using monthlyRepeatDay, monthlyRepeatOnDay and
     * repeatAfterMonths.
     */
    @SerializedName(value = "MonthlyRepeatPattern") private String monthlyRepeatPattern;
    @SerializedName(value = "DayOfMonthlyOccurence") private String dayOfMonthlyOccurence;
    @SerializedName(value = "RepeatEveryMonth") private String repeatEveryMonth;
    @SerializedName(value = "MonthlyRepeatDay") private String monthlyRepeatDay;
    @SerializedName(value = "MonthlyRepeatOnDay") private String monthlyRepeatOnDay;
    @SerializedName(value = "RepeatAfterMonths") private String repeatAfterMonths;

    /**
     * "1" selects the month-and-day form, using yearlyRepeatInMonth and yearlyRepeatDayOfMonth.
     * Any other value uses yearlyRepeatDay, yearlyRepeatOnDay and yearlyRepeatMonth;
     * yearOfOccurence gives the interval in years for both.
     */
    @SerializedName(value = "YearlyRepeatPattern") private String yearlyRepeatPattern;
    @SerializedName(value = "YearOfOccurrence") private String yearOfOccurence;
    @SerializedName(value = "YearlyRepeatInMonth") private String yearlyRepeatInMonth;
    @SerializedName(value = "YearlyRepeatDayOfMonth") private String yearlyRepeatDayOfMonth;
    @SerializedName(value = "YearlyRepeatDay") private String yearlyRepeatDay;
    @SerializedName(value = "YearlyRepeatOnDay") private String yearlyRepeatOnDay;
    @SerializedName(value = "YearlyRepeatMonth") private String yearlyRepeatMonth;

    @SerializedName(value = "RepeatRange") private String repeatRange;
    @SerializedName(value = "EndsAfterOccurences") private String endsAfterOccurences;
    @SerializedName(value = "EndsOnDate") private String endsOnDate;

    /**
     * getAccessDetails loads accessTimes when this is "2" and eventMarker when it is "3"; for
     * other values both lists keep whatever the constructor or a setter put there.
     */
    @SerializedName(value = "TimeOfAccess") private String timeOfAccess;

    private long mTemplateId = 0;

    /**
     * Nested JSON arrays of the detail; rows read back from the database fill them through the
     * private loaders rather than through a join.
     */
    @SerializedName(value = "AccessTimes") private ArrayList<AccessLevelDetailsAccessTimesMapping> accessTimes;

    @SerializedName(value = "EventMarkers") private ArrayList<AccessLevelDetailsEventMarkersMapping> eventMarker;

    @SerializedName(value = "EventTypes") private ArrayList<AccessLevelDetailsEventTypesMapping> eventType;

    @SerializedName(value = "SpecificDays") private ArrayList<AccessLevelDetailsSpecificDaysMapping> specificDays;

    @SerializedName(value = "AccessLevels") private ArrayList<AccessLevelDetailsAccessLevelsMapping> accessLevels;

    /**
     * Starts each of the five child lists empty, so a detail built by hand or by getAccessDetails
     * can be appended to, logged through toString, or checked with specificDays.isEmpty() without
     * a null test.
     */
    public AccessLevelDetails() {
        accessTimes = new ArrayList<>();
        eventMarker = new ArrayList<>();
        eventType = new ArrayList<>();
        specificDays = new ArrayList<>();
        accessLevels = new ArrayList<>();
    }

    /**
     * Logic which needs to be carried out after the object has been deserialized
     * from Json response.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        // If CipherUtils.isInvalidInput flags the id, it is kept as it is; otherwise it is
        // replaced by its decrypted form. getContentValues and later database keys therefore see
        // the plain id.
        accessDetailId = CipherUtils.isInvalidInput(accessDetailId)
                ? accessDetailId : CipherUtils.decrypt(accessDetailId);
    }

    /**
     * Writes no row and returns 0; this class exposes its columns only through getContentValues.
     */
    @Override
    public long insertIntoDb() {
        return 0;
    }

    /**
     * Both update overloads are no-ops that return 0, whatever where clause is passed.
     */
    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String where) {
        return 0;
    }

    /**
     * Maps the scalar JSON fields to columns of access_templates_access_details. The child lists
     * and the joined access level id and name are left out. Column names differ from field names
     * in places, for example daysOfOccurance goes to days_of_occurence, and the readers below
     * query these same column names.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // Holds the decrypted id when postDeserializeLogic has run, so child rows keyed by it can
        // be joined back by getAccessDetails.
        cv.put("access_detail_id", accessDetailId);
        cv.put("requires_escort", requiresEscort);
        cv.put("number_of_escort", numberOfEscort);
        cv.put("guest", guest);
        cv.put("credential", credential);
        cv.put("protocol_to_handle", protocolToHandle);
        cv.put("access_pattern", accessPattern);
        cv.put("daily_repeat_pattern", dailyRepeatPattern);
        cv.put("days_of_occurence", daysOfOccurance);
        cv.put("daily_occurence_from", dailyOccuenceFrom);
        cv.put("week_of_occurences", weekOfOccurances);
        cv.put("weekly_occurence_from", weeklyOccurenceFrom);
        cv.put("weekly_sunday", weeklySunday);
        cv.put("weekly_monday", weeklyMonday);
        cv.put("weekly_tuesday", weeklyTuesday);
        cv.put("weekly_wednesday", weeklyWednesday);
        cv.put("weekly_thursday", weeklyThursday);
        cv.put("weekly_friday", weeklyFriday);
        cv.put("weekly_saturday", weeklySaturday);
        cv.put("monthly_repeat_pattern", monthlyRepeatPattern);
        cv.put("day_of_monthly_occurence", dayOfMonthlyOccurence);
        cv.put("repeat_every_month", repeatEveryMonth);
        cv.put("monthly_repeat_day", monthlyRepeatDay);
        cv.put("monthly_repeat_on_day", monthlyRepeatOnDay);
        cv.put("repeat_after_months", repeatAfterMonths);
        cv.put("yearly_repeat_pattern", yearlyRepeatPattern);
        cv.put("year_of_occurence", yearOfOccurence);
        cv.put("yearly_repeat_in_month", yearlyRepeatInMonth);
        cv.put("yearly_repeat_day_of_month", yearlyRepeatDayOfMonth);
        cv.put("yearly_repeat_day", yearlyRepeatDay);
        cv.put("yearly_repeat_on_day", yearlyRepeatOnDay);
        cv.put("yearly_repeat_month", yearlyRepeatMonth);
        cv.put("repeat_range", repeatRange);
        cv.put("ends_after_occurences", endsAfterOccurences);
        cv.put("ends_on_date", endsOnDate);
        cv.put("time_of_access", timeOfAccess);
        // Links the detail to its template; getAccessDetailsOfQuickNotScheduledForToday later
        // selects details by this column.
        cv.put("access_template_id", templateId);
        return cv;
    }

    /**
     * Returns null, as getValue does; this type carries no key/value pair for the BaseModel hooks.
     */
    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    /**
     * Selection is not tracked: setSelected ignores its argument and getSelected returns false.
     */
    @Override
    public void setSelected(boolean state) {
    }

    @Override
    public boolean getSelected() {
        return false;
    }

    public long getAccessLevelId() {
        return accessLevelId;
    }

    public void setAccessLevelId(long accessLevelId) {
        this.accessLevelId = accessLevelId;
    }

    public String getAccessLevelName() {
        return accessLevelName;
    }

    public void setAccessLevelName(String accessLevelName) {
        this.accessLevelName = accessLevelName;
    }

    public String getRequiresEscort() {
        return requiresEscort;
    }

    public void setRequiresEscort(String requiresEscort) {
        this.requiresEscort = requiresEscort;
    }

    public String getNumberOfEscort() {
        return numberOfEscort;
    }

    public void setNumberOfEscort(String numberOfEscort) {
        this.numberOfEscort = numberOfEscort;
    }

    public String getGuest() {
        return guest;
    }

    public void setGuest(String guest) {
        this.guest = guest;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getProtocolToHandle() {
        return protocolToHandle;
    }

    public void setProtocolToHandle(String protocolToHandle) {
        this.protocolToHandle = protocolToHandle;
    }

    public String getAccessPattern() {
        return accessPattern;
    }

    public void setAccessPattern(String accessPattern) {
        this.accessPattern = accessPattern;
    }

    public String getDailyRepeatPattern() {
        return dailyRepeatPattern;
    }

    public void setDailyRepeatPattern(String dailyRepeatPattern) {
        this.dailyRepeatPattern = dailyRepeatPattern;
    }

    public String getDaysOfOccurance() {
        return daysOfOccurance;
    }

    public void setDaysOfOccurance(String daysOfOccurance) {
        this.daysOfOccurance = daysOfOccurance;
    }

    public String getWeekOfOccurances() {
        return weekOfOccurances;
    }

    public void setWeekOfOccurances(String weekOfOccurances) {
        this.weekOfOccurances = weekOfOccurances;
    }

    public String getWeeklySunday() {
        return weeklySunday;
    }

    public void setWeeklySunday(String weeklySunday) {
        this.weeklySunday = weeklySunday;
    }

    public String getWeeklyMonday() {
        return weeklyMonday;
    }

    public void setWeeklyMonday(String weeklyMonday) {
        this.weeklyMonday = weeklyMonday;
    }

    public String getWeeklyTuesday() {
        return weeklyTuesday;
    }

    public void setWeeklyTuesday(String weeklyTuesday) {
        this.weeklyTuesday = weeklyTuesday;
    }

    public String getWeeklyWednesday() {
        return weeklyWednesday;
    }

    public void setWeeklyWednesday(String weeklyWednesday) {
        this.weeklyWednesday = weeklyWednesday;
    }

    public String getWeeklyThursday() {
        return weeklyThursday;
    }

    public void setWeeklyThursday(String weeklyThursday) {
        this.weeklyThursday = weeklyThursday;
    }

    public String getWeeklyFriday() {
        return weeklyFriday;
    }

    public void setWeeklyFriday(String weeklyFriday) {
        this.weeklyFriday = weeklyFriday;
    }

    public String getWeeklySaturday() {
        return weeklySaturday;
    }

    public void setWeeklySaturday(String weeklySaturday) {
        this.weeklySaturday = weeklySaturday;
    }

    public String getMonthlyRepeatPattern() {
        return monthlyRepeatPattern;
    }

    public void setMonthlyRepeatPattern(String monthlyRepeatPattern) {
        this.monthlyRepeatPattern = monthlyRepeatPattern;
    }

    public String getDayOfMonthlyOccurence() {
        return dayOfMonthlyOccurence;
    }

    public void setDayOfMonthlyOccurence(String dayOfMonthlyOccurence) {
        this.dayOfMonthlyOccurence = dayOfMonthlyOccurence;
    }

    public String getRepeatEveryMonth() {
        return repeatEveryMonth;
    }

    public void setRepeatEveryMonth(String repeatEveryMonth) {
        this.repeatEveryMonth = repeatEveryMonth;
    }

    public String getMonthlyRepeatDay() {
        return monthlyRepeatDay;
    }

    public void setMonthlyRepeatDay(String monthlyRepeatDay) {
        this.monthlyRepeatDay = monthlyRepeatDay;
    }

    public String getMonthlyRepeatOnDay() {
        return monthlyRepeatOnDay;
    }

    public void setMonthlyRepeatOnDay(String monthlyRepeatOnDay) {
        this.monthlyRepeatOnDay = monthlyRepeatOnDay;
    }

    public String getRepeatAfterMonths() {
        return repeatAfterMonths;
    }

    public void setRepeatAfterMonths(String repeatAfterMonths) {
        this.repeatAfterMonths = repeatAfterMonths;
    }

    public String getYearlyRepeatPattern() {
        return yearlyRepeatPattern;
    }

    public void setYearlyRepeatPattern(String yearlyRepeatPattern) {
        this.yearlyRepeatPattern = yearlyRepeatPattern;
    }

    public String getYearOfOccurence() {
        return yearOfOccurence;
    }

    public void setYearOfOccurence(String yearOfOccurence) {
        this.yearOfOccurence = yearOfOccurence;
    }

    public String getYearlyRepeatInMonth() {
        return yearlyRepeatInMonth;
    }

    public void setYearlyRepeatInMonth(String yearlyRepeatInMonth) {
        this.yearlyRepeatInMonth = yearlyRepeatInMonth;
    }

    public String getYearlyRepeatDayOfMonth() {
        return yearlyRepeatDayOfMonth;
    }

    public void setYearlyRepeatDayOfMonth(String yearlyRepeatDayOfMonth) {
        this.yearlyRepeatDayOfMonth = yearlyRepeatDayOfMonth;
    }

    public String getYearlyRepeatDay() {
        return yearlyRepeatDay;
    }

    public void setYearlyRepeatDay(String yearlyRepeatDay) {
        this.yearlyRepeatDay = yearlyRepeatDay;
    }

    public String getYearlyRepeatOnDay() {
        return yearlyRepeatOnDay;
    }

    public void setYearlyRepeatOnDay(String yearlyRepeatOnDay) {
        this.yearlyRepeatOnDay = yearlyRepeatOnDay;
    }

    public String getYearlyRepeatMonth() {
        return yearlyRepeatMonth;
    }

    public void setYearlyRepeatMonth(String yearlyRepeatMonth) {
        this.yearlyRepeatMonth = yearlyRepeatMonth;
    }

    public String getRepeatRange() {
        return repeatRange;
    }

    public void setRepeatRange(String repeatRange) {
        this.repeatRange = repeatRange;
    }

    public String getEndsAfterOccurences() {
        return endsAfterOccurences;
    }

    public void setEndsAfterOccurences(String endsAfterOccurences) {
        this.endsAfterOccurences = endsAfterOccurences;
    }

    public String getEndsOnDate() {
        return endsOnDate;
    }

    public void setEndsOnDate(String endsOnDate) {
        this.endsOnDate = endsOnDate;
    }

    public String getTimeOfAccess() {
        return timeOfAccess;
    }

    public void setTimeOfAccess(String timeOfAccess) {
        this.timeOfAccess = timeOfAccess;
    }

    public String getWeeklyOccurenceFrom() {
        return weeklyOccurenceFrom;
    }

    public void setWeeklyOccurenceFrom(String weeklyOccurenceFrom) {
        this.weeklyOccurenceFrom = weeklyOccurenceFrom;
    }

    public String getDailyOccuenceFrom() {
        return dailyOccuenceFrom;
    }

    public void setDailyOccuenceFrom(String dailyOccuenceFrom) {
        this.dailyOccuenceFrom = dailyOccuenceFrom;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int id) {
        this.templateId = id;
    }

    public ArrayList<AccessLevelDetailsAccessTimesMapping> getAccessTimes() {
        return accessTimes;
    }

    public void setAccessTimes(ArrayList<AccessLevelDetailsAccessTimesMapping> accessTimes) {
        this.accessTimes = accessTimes;
    }

    public ArrayList<AccessLevelDetailsEventMarkersMapping> getEventMarker() {
        return eventMarker;
    }

    public void setEventMarker(ArrayList<AccessLevelDetailsEventMarkersMapping> eventMarker) {
        this.eventMarker = eventMarker;
    }

    public ArrayList<AccessLevelDetailsEventTypesMapping> getEventType() {
        return eventType;
    }

    public void setEventType(ArrayList<AccessLevelDetailsEventTypesMapping> eventType) {
        this.eventType = eventType;
    }

    public ArrayList<AccessLevelDetailsSpecificDaysMapping> getSpecificDays() {
        return specificDays;
    }

    public void setSpecificDays(ArrayList<AccessLevelDetailsSpecificDaysMapping> specificDays) {
        this.specificDays = specificDays;
    }

    public long getAccessLevelMappingId() {
        return accessLevelMappingId;
    }

    public void setAccessLevelMappingId(long accessLevelMappingId) {
        this.accessLevelMappingId = accessLevelMappingId;
    }

    /**
     * Reads the access_level_mapping_id of each credential_matching_access_levels row for one
     * reusable credential mapping and wraps each id in a QuickCredentialMatchingAccessLevels. The
     * result is shaped to be passed straight to getAccessDetails. An id with no rows gives an
     * empty list.
     */
    public ArrayList<QuickCredentialMatchingAccessLevels> getResuableCredAccessLevel(
        String reusableCredentialMappingId) {

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ArrayList<QuickCredentialMatchingAccessLevels> quickCredentialMatchingAccessLevels =
            new ArrayList<>();
        Cursor cursor = null;
        try {
            // The id is bound through the ? placeholder as the single selection argument instead
            // of being concatenated into the SQL.
            cursor = db.rawQuery("SELECT access_level_mapping_id FROM "
                + "credential_matching_access_levels WHERE reusable_credential_mapping_id=?",
                new String[] { reusableCredentialMappingId });

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        QuickCredentialMatchingAccessLevels credential =
                            new QuickCredentialMatchingAccessLevels();
                        credential.setAccessDetailsMappingId(cursor.getInt(cursor.getColumnIndex("access_level_mapping_id")));
                        quickCredentialMatchingAccessLevels.add(credential);
                    } while (cursor.moveToNext());
                }
            }
            // Returning from inside try still runs the finally block, so the cursor is closed and
            // the database released before the caller gets the list.
            return quickCredentialMatchingAccessLevels;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            // Paired with the getDatabase call at the start and reached on both success and
            // failure, so every path out of the method releases the handle once.
            DatabaseManager.getInstance().release();
        }
        return quickCredentialMatchingAccessLevels;
    }

    /**
     * Resolves mapping ids into detail objects. Each id runs a join of the detail with its access
     * levels, and each joined row becomes its own object. For example, ids [7, 9], where 7 links
     * two access levels and 9 links none, give three objects: two for 7 and one for 9 with null
     * level columns. With shouldLoadFullDetails false, only the header columns and the time or
     * marker lists are filled. With true, the pattern columns, event types and access levels are
     * added. All loaders share this one database handle, which is released once in finally.
     */
    public List<AccessLevelDetails> getAccessDetails(
        ArrayList<QuickCredentialMatchingAccessLevels> qualifiedAccessLevelDetails,
        boolean shouldLoadFullDetails) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        List<AccessLevelDetails> accessDetails = new ArrayList<>();
        Cursor cursor = null;
        try {
            // An empty input list runs no query and returns an empty list.
            for (QuickCredentialMatchingAccessLevels obj : qualifiedAccessLevelDetails) {
                long mId = obj.getAccessDetailsMappingId();
                // access_detail_id on the details table matches access_detail_mapping_id on the
                // access-levels table. The LEFT JOIN keeps a detail with no linked level, leaving
                // access_level_id and access_level_name null for that row.
                String QuickSql = "SELECT requires_escort,number_of_escort,guest,credential,"
                    + "protocol_to_handle,access_pattern,time_of_access,access_level_id,"
                    + "access_level_name FROM access_templates_access_details"
                    + " LEFT JOIN access_templates_access_details_access_levels"
                    + " ON access_detail_id = access_detail_mapping_id"
                    + " WHERE access_detail_id = " + mId;
                Logger.log("SelectAccessDetail", QuickSql);
                cursor = db.rawQuery(QuickSql, null);
                // dumpCursorToString walks every row for the log but restores the cursor position
                // afterwards, so the moveToFirst below still starts at the first row.
                Logger.log("Cursor Object for getAccessDetails", DatabaseUtils.dumpCursorToString(cursor));
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // A fresh object per joined row means the header fields repeat across
                            // the objects of one detail, and only the access level id and name
                            // differ between them.
                            AccessLevelDetails detail = new AccessLevelDetails();
                            detail.setAccessLevelId(cursor.getInt(cursor.getColumnIndex("access_level_id")));
                            detail.setAccessLevelName(cursor.getString(cursor.getColumnIndex("access_level_name")));
                            detail.setRequiresEscort(cursor.getString(cursor.getColumnIndex("requires_escort")));
                            detail.setNumberOfEscort(cursor.getString(cursor.getColumnIndex("number_of_escort")));
                            detail.setGuest(cursor.getString(cursor.getColumnIndex("guest")));
                            detail.setCredential(cursor.getString(cursor.getColumnIndex("credential")));
                            detail.setProtocolToHandle(cursor.getString(cursor.getColumnIndex("protocol_to_handle")));
                            detail.setAccessPattern(cursor.getString(cursor.getColumnIndex("access_pattern")));

                            detail.setTimeOfAccess(cursor.getString(cursor.getColumnIndex("time_of_access")));
                            // "2" fills the start and end times and "3" fills the event markers.
                            // Any other value keeps the empty lists set by the constructor.
                            if (detail.getTimeOfAccess().equalsIgnoreCase("2")) {
                                detail.setAccessTimes(getAccessTimes(db, mId));
                            } else if (detail.getTimeOfAccess().equalsIgnoreCase("3")) {
                                detail.setEventMarker(getAccessEventMarker(db, mId));
                            }

                            // The schedule columns are fetched in separate queries only when the
                            // caller asks, so summary lists avoid four extra queries per detail.
                            if (shouldLoadFullDetails) {
                                // A switch on the text code; a value outside "1".."5" loads no
                                // pattern, and the daily, weekly, monthly and yearly loaders write
                                // their columns straight into this detail.
                                switch (detail.getAccessPattern()) {
                                    case "1":
                                        getDailyAccessPattern(db, mId, detail);
                                        break;
                                    case "2":
                                        detail.setSpecificDays(getSpecificDayPattern(db, mId));
                                        break;
                                    case "3":
                                        getWeeklyAccessPattern(db, mId, detail);
                                        break;
                                    case "4":
                                        getMonthlyAccessPattern(db, mId, detail);
                                        break;
                                    case "5":
                                        getYearlyAccessPattern(db, mId, detail);
                                        break;
                                    default:
                                        break;
                                }

                                // Common Items here
                                detail.setEventType(getAccessEventType(db, mId));
                                // Rereads every level linked to the detail, so each joined-row
                                // object carries the full access level list, not just its own
                                // row's level.
                                detail.setAccessLevels(getAccessDetailsAccessLevels(db, mId));
                            }

                            accessDetails.add(detail);
                            Logger.log("accessDetail", detail.toString());
                        } while (cursor.moveToNext());
                    }
                    // The cursor variable is reassigned on the next id, so each one is closed
                    // here; the finally block only has to close the last cursor if an exception
                    // left it open.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            DatabaseManager.getInstance().release();
        }
        return accessDetails;
    }

    /**
     * Selects every detail row whose access_template_id equals the argument, with no date
     * condition in the query. Each access_detail_id is turned into a mapping id for
     * getAccessDetails. Ids are read as text and parsed with Long.parseLong, so a non-numeric id
     * throws NumberFormatException out of the method; the finally block still closes the cursor
     * and releases the database.
     */
    public ArrayList<QuickCredentialMatchingAccessLevels> getAccessDetailsOfQuickNotScheduledForToday(long quickaccesstemplatedid) {

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ArrayList<QuickCredentialMatchingAccessLevels> qualifiedAccessDetails = new ArrayList<>();

        String QuickSql = "SELECT * FROM access_templates_access_details WHERE access_template_id=" + quickaccesstemplatedid;
        Cursor cursor = db.rawQuery(QuickSql, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    QuickCredentialMatchingAccessLevels accessDetailsMappingId = new QuickCredentialMatchingAccessLevels();
                    accessDetailsMappingId.setAccessDetailsMappingId(Long.parseLong(cursor.getString(cursor.getColumnIndex("access_detail_id"))));

                    qualifiedAccessDetails.add(accessDetailsMappingId);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            DatabaseManager.getInstance().release();
        }
        return qualifiedAccessDetails;
    }

    /**
     * Fetches access templates page by page. The first call sends last_updated_on when a previous
     * update date exists. Each later call sends the highest template id of the page just stored. A
     * success page is inserted on the worker pool, and its size decides whether to request again
     * or broadcast STATUS 1. A parse error or a network error broadcasts STATUS 0.
     */
    public void downloadAccessTemplate(final Context mContext,
                                       final String MaxTemplateId) {
        // Supplies the access_token sent with each page request.
        AppPreferences pref = new AppPreferences(mContext);
        AccessTemplates templates = new AccessTemplates();

        // The endpoint path comes from the url_access_templates string resource appended to the
        // base host.
        String requestUrl = "https://api.example"
            + mContext.getString(R.string.url_access_templates);
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token",
            pref.getString("access_token"));
        requestParams.put("api_type", "device");
        requestParams.put("device_api_mode",
            "production");

        // continue after the last downloaded template, otherwise fetch changes since the last update
        if (MaxTemplateId != null && MaxTemplateId.length() > 0)
            requestParams.put("MaxTemplateId", MaxTemplateId);
        else {
            // Read only on a call without MaxTemplateId, which is normally the first call of a
            // run, because later calls pass the stored page's maximum id.
            String lastUpdatedDate = templates.getLastUpdatedDate();
            // An empty date adds neither paging key, so the request carries only the token and the
            // two fixed parameters.
            if (!TextUtils.isEmpty(lastUpdatedDate))
                requestParams.put("last_updated_on", lastUpdatedDate);
        }
        // the access token is left out of the log
        Map<String, String> loggedParams = new HashMap<>(requestParams);
        loggedParams.remove("access_token");
        Logger.log("download", "Access Templates:-" + requestUrl
            + loggedParams.toString());

        ProgressRequest progressRequest = new ProgressRequest(Request.Method.POST,
            requestUrl, requestParams,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        Logger.log("response", "Access Templates:-" + response);

                        // Every nested model class is registered so that the nested arrays parse
                        // into typed objects. AccessLevelDetails is one of them, and its
                        // postDeserializeLogic carries the @PostDeserialize annotation.
                        final AccessTemplates templates = new ModelParserBuilder()
                            .register(AccessTemplate.class)
                            .register(AccessTemplateFacilityMapping.class)
                            .register(AccessTemplateDepartmentMapping.class)
                            .register(AccessTemplateDeviceMapping.class)
                            .register(AccessLevelDetails.class)
                            .register(AccessLevelDetailsAccessTimesMapping.class)
                            .register(AccessLevelDetailsEventMarkersMapping.class)
                            .register(AccessLevelDetailsEventTypesMapping.class)
                            .register(AccessLevelDetailsSpecificDaysMapping.class)
                            .register(AccessLevelDetailsAccessLevelsMapping.class)
                            .build()
                            .parse(response.toString(), AccessTemplates.class);

                        // Only a status of "success", in any letter case, goes on to store the
                        // page; other statuses end this callback without a broadcast.
                        if (templates.getStatus().equalsIgnoreCase("success")) {
                            // The insert and the next request run on the worker pool rather than
                            // in the response callback, so a page is stored before the following
                            // page is requested.
                            TaskExecutor.getInstance().workerPool
                                .execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        templates.insertIntoDb();
                                        // A non-empty page triggers another call with its highest
                                        // id. For example, a page ending at template 40 leads to a
                                        // request with MaxTemplateId=40, and when that returns no
                                        // templates the loop stops with STATUS 1.
                                        if (templates.getAccessTemplates().size() > 0) {
                                            String maxId = templates.getMaxTemplateId();
                                            downloadAccessTemplate(mContext, maxId);
                                        }
                                        else
                                            sendAccessTemplateDataBroadcast(mContext, 1);
                                    }
                                });


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parsing or status-read error reports STATUS 0. Errors raised later
                        // inside the worker runnable are outside this catch.
                        sendAccessTemplateDataBroadcast(mContext, 0);
                    }
                }
            }, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("response", "Access Templates:-" + error);
                // Network or server errors report STATUS 0 with the error logged.
                sendAccessTemplateDataBroadcast(mContext, 0);
            }
        });
        // The queue is taken through the application context, while mContext itself is kept for
        // the broadcasts.
        VolleySingleton.getInstance(mContext.getApplicationContext()).getRequestQueue().add(progressRequest);
    }

    /**
     * Sends the ACCESS_TEMPLATE_DATA action with a STATUS extra; the callers here pass 1 when
     * paging finishes and 0 on failure. mContext must be an ActToolbarBase, since the cast to
     * reach broadcastSender throws ClassCastException for any other context. It is called from the
     * worker thread as well as from Volley callbacks.
     */
    public void sendAccessTemplateDataBroadcast(Context mContext, int i) {
        Intent intent = new Intent();
        intent.putExtra("STATUS", i);
        intent.setAction("ACCESS_TEMPLATE_DATA");
        ((ActToolbarBase) mContext).broadcastSender
            .send(intent);
    }

    /**
     * Uses the caller's open database and does not release it; getAccessDetails owns that release.
     * The cursor is closed in finally even when a column read throws, and a detail with no linked
     * levels returns an empty list.
     */
    public ArrayList<AccessLevelDetailsAccessLevelsMapping> getAccessDetailsAccessLevels(SQLiteDatabase db, long accessDetailMappingId) {
        ArrayList<AccessLevelDetailsAccessLevelsMapping> accessDetailsAccessLevels =
            new ArrayList<>();
        String sql = "SELECT * FROM access_templates_access_details_access_levels "
            + "WHERE access_detail_mapping_id=" + accessDetailMappingId;
        Cursor c = db.rawQuery(sql, null);

        try {
            if (c.moveToFirst())
                do {
                    AccessLevelDetailsAccessLevelsMapping accessLevel =
                        new AccessLevelDetailsAccessLevelsMapping();
                    accessLevel.setAccessLevelName(c.getString(c.getColumnIndex("access_level_name")));
                    // access_level_id is read as text here, while getAccessDetails reads the same
                    // column with getInt.
                    accessLevel.setAccessLevelId(c.getString(c.getColumnIndex("access_level_id")));
                    accessLevel.setAccessDetailMappingId(c.getLong(c.getColumnIndex("access_detail_mapping_id")));
                    accessDetailsAccessLevels.add(accessLevel);
                } while (c.moveToNext());
        } finally {
            c.close();
        }

        return accessDetailsAccessLevels;
    }

    /**
     * Reads every event type row of one detail into mapping objects. A failure is printed and the
     * rows read so far are returned, so the caller's loop carries on.
     */
    private ArrayList<AccessLevelDetailsEventTypesMapping> getAccessEventType(SQLiteDatabase db, long mId) {
        ArrayList<AccessLevelDetailsEventTypesMapping> accessEventTypes = new ArrayList<>();
        try {
            String sql = "SELECT *,event_type_name FROM access_templates_access_details_event_types "
                + "WHERE access_detail_mapping_id = " + mId;
            Cursor c = db.rawQuery(sql, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        AccessLevelDetailsEventTypesMapping obj = new AccessLevelDetailsEventTypesMapping();
                        obj.setAccessDetailMappingId(c.getInt(c.getColumnIndex("access_detail_mapping_id")));
                        obj.setEventTypeId(c.getInt(c.getColumnIndex("event_type_id")));
                        obj.setEventTypeName(c.getString(c.getColumnIndex("event_type_name")));
                        // The type column is copied as text and not interpreted here.
                        obj.setType(c.getString(c.getColumnIndex("type")));
                        accessEventTypes.add(obj);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessEventTypes;
    }

    /**
     * Copies the three daily columns of the detail's own row into detail in place. If several rows
     * matched, the last row's values would be the ones kept.
     */
    private void getDailyAccessPattern(SQLiteDatabase db, long mId, AccessLevelDetails detail) {

        try {
            String sql = "SELECT daily_repeat_pattern,days_of_occurence,daily_occurence_from FROM"
                + " access_templates_access_details WHERE access_detail_id = " + mId;

            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        detail.setDailyRepeatPattern(c.getString(c.getColumnIndex("daily_repeat_pattern")));
                        detail.setDaysOfOccurance(c.getString(c.getColumnIndex("days_of_occurence")));
                        detail.setDailyOccuenceFrom(c.getString(c.getColumnIndex("daily_occurence_from")));
                    } while (c.moveToNext());
                    c.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each row becomes one entry carrying its pattern code, event id and name, single date and
     * date range; getAccessPatternAsString later picks which of these to print by the pattern
     * code.
     */
    private ArrayList<AccessLevelDetailsSpecificDaysMapping> getSpecificDayPattern(SQLiteDatabase db, long mId) {
        ArrayList<AccessLevelDetailsSpecificDaysMapping> specificDays = new ArrayList<>();
        Cursor c = null;
        try {
            String sql = "SELECT * FROM access_templates_access_details_specific_days WHERE access_detail_mapping_id = "
                + mId;
            c = db.rawQuery(sql, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        AccessLevelDetailsSpecificDaysMapping obj = new AccessLevelDetailsSpecificDaysMapping();
                        obj.setSpecificDaysPattern(c.getString(c.getColumnIndex("specific_days_pattern")));
                        obj.setEventId(c.getString(c.getColumnIndex("event_id")));
                        obj.setEventName(c.getString(c.getColumnIndex("event_name")));
                        obj.setDate(c.getString(c.getColumnIndex("date")));
                        obj.setFromDate(c.getString(c.getColumnIndex("from_date")));
                        obj.setToDate(c.getString(c.getColumnIndex("to_date")));
                        obj.setAccessDetailMappingId(c.getInt(c.getColumnIndex("access_detail_mapping_id")));
                        obj.setFromDate(c.getString(c.getColumnIndex("from_date")));
                        obj.setToDate(c.getString(c.getColumnIndex("to_date")));
                        specificDays.add(obj);
                    } while (c.moveToNext());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return specificDays;
    }

    /**
     * Copies the weekly interval, start date and the seven day flags from the detail row into
     * detail; getAccessPatternAsString reads the flags in Monday-to-Sunday order.
     */
    private void getWeeklyAccessPattern(SQLiteDatabase db, long mId, AccessLevelDetails detail) {

        try {
            String sql = "SELECT week_of_occurences,weekly_occurence_from,weekly_sunday,weekly_monday,"
                + "weekly_tuesday,weekly_wednesday,weekly_thursday,weekly_friday,weekly_saturday "
                + "FROM access_templates_access_details WHERE access_detail_id = "
                + mId;

            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        detail.setWeekOfOccurances(c.getString(c.getColumnIndex("week_of_occurences")));
                        detail.setWeeklyOccurenceFrom(c.getString(c.getColumnIndex("weekly_occurence_from")));
                        detail.setWeeklySunday(c.getString(c.getColumnIndex("weekly_sunday")));
                        detail.setWeeklyMonday(c.getString(c.getColumnIndex("weekly_monday")));
                        detail.setWeeklyTuesday(c.getString(c.getColumnIndex("weekly_tuesday")));
                        detail.setWeeklyWednesday(c.getString(c.getColumnIndex("weekly_wednesday")));
                        detail.setWeeklyThursday(c.getString(c.getColumnIndex("weekly_thursday")));
                        detail.setWeeklyFriday(c.getString(c.getColumnIndex("weekly_friday")));
                        detail.setWeeklySaturday(c.getString(c.getColumnIndex("weekly_saturday")));
                    } while (c.moveToNext());
                    c.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies both monthly forms' columns at once, so either form can be printed later without
     * another query.
     */
    private void getMonthlyAccessPattern(SQLiteDatabase db, long mId, AccessLevelDetails detail) {

        try {
            String sql = "SELECT monthly_repeat_pattern,day_of_monthly_occurence,repeat_every_month,"
                + "monthly_repeat_day,monthly_repeat_on_day,repeat_after_months "
                + "FROM access_templates_access_details WHERE access_detail_id = " + mId;

            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        detail.setMonthlyRepeatPattern(c.getString(c.getColumnIndex("monthly_repeat_pattern")));
                        detail.setDayOfMonthlyOccurence(c.getString(c.getColumnIndex("day_of_monthly_occurence")));
                        detail.setRepeatEveryMonth(c.getString(c.getColumnIndex("repeat_every_month")));
                        detail.setMonthlyRepeatDay(c.getString(c.getColumnIndex("monthly_repeat_day")));
                        detail.setMonthlyRepeatOnDay(c.getString(c.getColumnIndex("monthly_repeat_on_day")));
                        detail.setRepeatAfterMonths(c.getString(c.getColumnIndex("repeat_after_months")));
                    } while (c.moveToNext());
                    c.close();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the columns for both yearly forms; the yearly branch of getAccessPatternAsString
     * needs the month, day and ordinal codes to lie in the ranges of the lookup arrays.
     */
    private void getYearlyAccessPattern(SQLiteDatabase db, long mId, AccessLevelDetails detail) {
        try {
            String sql = "SELECT yearly_repeat_pattern,year_of_occurence,yearly_repeat_in_month,"
                + "yearly_repeat_day_of_month,yearly_repeat_month,yearly_repeat_day,yearly_repeat_on_day"
                + " FROM access_templates_access_details WHERE access_detail_id = " + mId;

            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        detail.setYearlyRepeatPattern(c.getString(c.getColumnIndex("yearly_repeat_pattern")));
                        detail.setYearOfOccurence(c.getString(c.getColumnIndex("year_of_occurence")));
                        detail.setYearlyRepeatInMonth(c.getString(c.getColumnIndex("yearly_repeat_in_month")));
                        detail.setYearlyRepeatDayOfMonth(c.getString(c.getColumnIndex("yearly_repeat_day_of_month")));
                        detail.setYearlyRepeatMonth(c.getString(c.getColumnIndex("yearly_repeat_month")));
                        detail.setYearlyRepeatDay(c.getString(c.getColumnIndex("yearly_repeat_day")));
                        detail.setYearlyRepeatOnDay(c.getString(c.getColumnIndex("yearly_repeat_on_day")));
                    } while (c.moveToNext());
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the start and end times are selected, so the returned entries carry no mapping id.
     */
    private ArrayList<AccessLevelDetailsAccessTimesMapping> getAccessTimes(SQLiteDatabase db, long mId) {
        ArrayList<AccessLevelDetailsAccessTimesMapping> accessTimes = new ArrayList<>();
        try {
            String sql = "SELECT access_start_time,access_end_time "
                + "FROM access_templates_access_details_access_times WHERE access_detail_mapping_id = "
                + mId;

            Cursor c = db.rawQuery(sql, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        AccessLevelDetailsAccessTimesMapping obj = new AccessLevelDetailsAccessTimesMapping();
                        obj.setAccessStartTime(c.getString(c.getColumnIndex("access_start_time")));
                        obj.setAccessEndTime(c.getString(c.getColumnIndex("access_end_time")));
                        accessTimes.add(obj);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessTimes;
    }

    /**
     * Builds one marker per row with its id, name, and the type column as markerType; each marker
     * is also logged.
     */
    private ArrayList<AccessLevelDetailsEventMarkersMapping> getAccessEventMarker(SQLiteDatabase db, long mId) {
        ArrayList<AccessLevelDetailsEventMarkersMapping> accessEventMarkers = new ArrayList<>();
        try {
            String QuickString = "SELECT *, marker_id,marker_name FROM access_templates_access_details_event_markers WHERE access_detail_mapping_id = "
                + mId;
            Logger.log("QuickAccessEventMarker", QuickString);
            Cursor c = db.rawQuery(QuickString, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        AccessLevelDetailsEventMarkersMapping obj = new AccessLevelDetailsEventMarkersMapping();
                        obj.setMarkerId(c.getInt(c.getColumnIndex("marker_id")));
                        obj.setMarkerName(c.getString(c.getColumnIndex("marker_name")));
                        obj.setMarkerType(c.getString(c.getColumnIndex("type")));
                        accessEventMarkers.add(obj);
                        Logger.log("accessEventMarker", obj.toString());
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessEventMarkers;
    }

    /**
     * Converts monthlyRepeatDay from 1..5 to the ordinal words in weekNumber, so "2" gives
     * "Second". Other integers give an empty string, and a null or non-numeric value throws
     * NumberFormatException from parseInt.
     */
    public String getMonthlyRepeatDayAccessPattern() {
        String monthName = "";
        switch (Integer.parseInt(monthlyRepeatDay)) {
            case 1:
                monthName = weekNumber[0];
                break;
            case 2:
                monthName = weekNumber[1];
                break;
            case 3:
                monthName = weekNumber[2];
                break;
            case 4:
                monthName = weekNumber[3];
                break;
            case 5:
                monthName = weekNumber[4];
                break;
        }
        return monthName;
    }

    /**
     * Converts monthlyRepeatOnDay from 1..10 to weekDays, so "1" gives "Day" and "5" gives
     * "Tuesday". Values outside that range give an empty string.
     */
    public String getMonthlyRepeatOnDayAccessPattern() {
        String weekDayName = "";
        switch (Integer.parseInt(monthlyRepeatOnDay)) {
            case 1:
                weekDayName = weekDays[0];
                break;
            case 2:
                weekDayName = weekDays[1];
                break;
            case 3:
                weekDayName = weekDays[2];
                break;
            case 4:
                weekDayName = weekDays[3];
                break;
            case 5:
                weekDayName = weekDays[4];
                break;
            case 6:
                weekDayName = weekDays[5];
                break;
            case 7:
                weekDayName = weekDays[6];
                break;
            case 8:
                weekDayName = weekDays[7];
                break;
            case 9:
                weekDayName = weekDays[8];
                break;
            case 10:
                weekDayName = weekDays[9];
                break;

        }
        return weekDayName;
    }

    /**
     * Builds a display sentence from accessPattern. Stored dates are parsed as yyyy-MM-dd in
     * Locale.US and reformatted with the caller's sdf. An empty or null pattern, or a code outside
     * 1..5, returns "". The fields the chosen branch reads must be loaded, as getAccessDetails
     * does with shouldLoadFullDetails true, or parseInt throws.
     */
    public String getAccessPatternAsString(SimpleDateFormat sdf) {
        String pattern = "";

        if (!TextUtils.isEmpty(accessPattern)) {
            switch (Integer.parseInt(accessPattern)) {
                case 1:
                    // With daysOfOccurance "3", code "1" gives "Every 3 day(s)". Code "2" gives
                    // "Every Weekday". Any other code leaves the text empty before the start date
                    // is appended.
                    if (Integer.parseInt(dailyRepeatPattern) == 1)
                        pattern = "Every " + daysOfOccurance + " day(s)";
                    else if (Integer.parseInt(dailyRepeatPattern) == 2)
                        pattern = "Every Weekday";

                    try {
                        // An unparseable start date is printed as a stack trace and the sentence
                        // ends without the "Starting on" part.
                        pattern += " Starting on "
                            + sdf.format(new SimpleDateFormat("yyyy-MM-dd",
                            Locale.US).parse(dailyOccuenceFrom));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Joins the entries in list order. Pattern "1" prints one date, "2" prints the
                    // event name, and any other code prints " From <from> To <to>".
                    if (!specificDays.isEmpty()) {
                        int size = specificDays.size();
                        for (int i = 0; i < size; i++) {
                            AccessLevelDetailsSpecificDaysMapping obj = specificDays.get(i);
                            if (Integer.parseInt(obj.getSpecificDaysPattern()) == 1) {
                                String date = obj.getDate();
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                                Date convertedDate = null;
                                try {
                                    convertedDate = formatter.parse(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // An unparseable date adds nothing for this entry, but the
                                // separating comma below is still added.
                                if (convertedDate != null)
                                    pattern += sdf.format(convertedDate);
                            } else if (Integer.parseInt(obj.getSpecificDaysPattern()) == 2) {
                                String eventName = obj.getEventName();
                                pattern += eventName;
                            } else {
                                String fromDate = obj.getFromDate();
                                String toDate = obj.getToDate();
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                                Date fDate = null;
                                Date tDate = null;
                                try {
                                    fDate = formatter.parse(fromDate);
                                    tDate = formatter.parse(toDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // The range is printed only when both ends parse; one bad end
                                // drops the whole range.
                                if (fDate != null && tDate != null)
                                    pattern += " From " + sdf.format(fDate) + " To " + sdf.format(tDate);
                            }

                            //append a comma
                            if (i != size - 1)
                                pattern += ", ";
                        }
                    }

                    break;
                case 3:
                    // Flagged days are appended in Monday-to-Sunday order. With weekOfOccurances
                    // "2" and Monday and Friday flagged, this gives "Every 2 weeks on Monday,
                    // Friday, " before the last comma is removed. A day whose flag is empty is
                    // skipped without parsing.
                    StringBuilder strPattern = new StringBuilder("Every " + weekOfOccurances
                        + " weeks on ");
                    if (!TextUtils.isEmpty(weeklyMonday) && Integer.parseInt(weeklyMonday) == 1) //monday
                        strPattern.append("Monday, ");

                    if (!TextUtils.isEmpty(weeklyTuesday) && Integer.parseInt(weeklyTuesday) == 1) //tuesday
                        strPattern.append("Tuesday, ");

                    if (!TextUtils.isEmpty(weeklyWednesday) && Integer.parseInt(weeklyWednesday) == 1) //wednesday
                        strPattern.append("Wednesday, ");

                    if (!TextUtils.isEmpty(weeklyThursday) && Integer.parseInt(weeklyThursday) == 1) //thursday
                        strPattern.append("Thursday, ");

                    if (!TextUtils.isEmpty(weeklyFriday) && Integer.parseInt(weeklyFriday) == 1) //friday
                        strPattern.append("Friday, ");

                    if (!TextUtils.isEmpty(weeklySaturday) && Integer.parseInt(weeklySaturday) == 1) //saturday
                        strPattern.append("Saturday, ");

                    if (!TextUtils.isEmpty(weeklySunday) && Integer.parseInt(weeklySunday) == 1) //sunday
                        strPattern.append("Sunday,");

                    // drop the trailing comma
                    int lastIndex = strPattern.lastIndexOf(",");
                    // If no day is flagged, the text contains no comma, lastIndexOf returns -1 and
                    // nothing is removed.
                    if (lastIndex >= 0)
                        strPattern.replace(lastIndex, lastIndex + 1, "");
                    pattern = strPattern.toString();

                    try {
                        // In the example above, the result continues as "Every 2 weeks on Monday,
                        // Friday " followed by " Starting on " and the formatted date.
                        pattern += " Starting on "
                            + sdf.format(new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                            .parse(weeklyOccurenceFrom));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // Code "1" with dayOfMonthlyOccurence "15" and repeatEveryMonth "2" gives "Day
                    // 15 of every 2 month(s).". Code "2" with monthlyRepeatDay "2",
                    // monthlyRepeatOnDay "5" and repeatAfterMonths "1" gives "The Second Tuesday
                    // of every 1 month(s).". Other codes leave "".
                    if (Integer.parseInt(monthlyRepeatPattern) == 1)
                        pattern = "Day " + dayOfMonthlyOccurence + " of every "
                            + repeatEveryMonth + " month(s).";

                    else if (Integer.parseInt(monthlyRepeatPattern) == 2) {
                        Logger.log("Week number : ", monthlyRepeatDay + ", Week Day : " + monthlyRepeatOnDay);
                        String weekName = getMonthlyRepeatDayAccessPattern();
                        String weekDay = getMonthlyRepeatOnDayAccessPattern();
                        pattern = "The " + weekName + " " + weekDay + " of every "
                            + repeatAfterMonths + " month(s).";
                    }
                    break;
                case 5:
                    // Code "1" with yearlyRepeatInMonth "3", day "15" and interval "1" gives
                    // "Repeat every 1 year(s) on March 15". Otherwise, day code "1", on-day code
                    // "10" and month "12" give "...on  the First Sunday of December", with two
                    // spaces as built.
                    if (Integer.parseInt(yearlyRepeatPattern) == 1) {
                        Logger.log("Month : ", "" + yearlyRepeatInMonth);
                        pattern = "Repeat every " + yearOfOccurence + " year(s) on "
                            + monthNames[Integer.parseInt(yearlyRepeatInMonth) - 1] + " " + yearlyRepeatDayOfMonth;
                    } else {
                        Logger.log("Month : ", "" + yearlyRepeatMonth);
                        Logger.log("Week number : ", yearlyRepeatDay + ", Week Day : " + yearlyRepeatOnDay);
                        pattern = "Repeat every " + yearOfOccurence + " year(s) on  the "
                            + weekNumber[Integer.parseInt(yearlyRepeatDay) - 1] + " "
                            + weekDays[Integer.parseInt(yearlyRepeatOnDay) - 1] + " of "
                            + monthNames[Integer.parseInt(yearlyRepeatMonth) - 1];
                    }
                    break;
            }
        }
        // Any code outside 1..5 falls through the switch, so the empty starting value is returned.
        return pattern;
    }


    /**
     * Combines the two flags into one code. Both "1" gives "3", guest only gives "1", credential
     * only gives "2", and neither gives "". Both guest and credential must be non-null, because
     * each is dereferenced before the other is checked on at least one path.
     */
    public String getGuestAccess() {
        String guestAccess = "";
        if (guest.equalsIgnoreCase("1") && credential.equalsIgnoreCase("1")) // 3 means both
            guestAccess = "3";
        else if (guest.equalsIgnoreCase("1")) // 1 means guest
            guestAccess = "1";
        else if (credential.equalsIgnoreCase("1")) // 2 means credential
            guestAccess = "2";

        return guestAccess;
    }

    public String getAccessDetailId() {
        return accessDetailId;
    }

    public void setAccessDetailId(String accessDetailId) {
        this.accessDetailId = accessDetailId;
    }

    public ArrayList<AccessLevelDetailsAccessLevelsMapping> getAccessLevels() {
        return accessLevels;
    }

    public void setAccessLevels(
        ArrayList<AccessLevelDetailsAccessLevelsMapping> accessLevels) {
        this.accessLevels = accessLevels;
    }

    /**
     * Includes the three lookup arrays and every child list; getAccessDetails logs each built
     * detail through this method.
     */
    @Override
    public String toString() {
        return "AccessLevelDetails{" +
            "templateId=" + templateId +
            ", monthNames=" + Arrays.toString(monthNames) +
            ", weekNumber=" + Arrays.toString(weekNumber) +
            ", weekDays=" + Arrays.toString(weekDays) +
            ", accessLevelMappingId=" + accessLevelMappingId +
            ", accessLevelId=" + accessLevelId +
            ", accessLevelName='" + accessLevelName + '\'' +
            ", accessDetailId='" + accessDetailId + '\'' +
            ", requiresEscort='" + requiresEscort + '\'' +
            ", numberOfEscort='" + numberOfEscort + '\'' +
            ", guest='" + guest + '\'' +
            ", credential='" + credential + '\'' +
            ", protocolToHandle='" + protocolToHandle + '\'' +
            ", accessPattern='" + accessPattern + '\'' +
            ", dailyRepeatPattern='" + dailyRepeatPattern + '\'' +
            ", daysOfOccurance='" + daysOfOccurance + '\'' +
            ", dailyOccuenceFrom='" + dailyOccuenceFrom + '\'' +
            ", weekOfOccurances='" + weekOfOccurances + '\'' +
            ", weeklyOccurenceFrom='" + weeklyOccurenceFrom + '\'' +
            ", weeklySunday='" + weeklySunday + '\'' +
            ", weeklyMonday='" + weeklyMonday + '\'' +
            ", weeklyTuesday='" + weeklyTuesday + '\'' +
            ", weeklyWednesday='" + weeklyWednesday + '\'' +
            ", weeklyThursday='" + weeklyThursday + '\'' +
            ", weeklyFriday='" + weeklyFriday + '\'' +
            ", weeklySaturday='" + weeklySaturday + '\'' +
            ", monthlyRepeatPattern='" + monthlyRepeatPattern + '\'' +
            ", dayOfMonthlyOccurence='" + dayOfMonthlyOccurence + '\'' +
            ", repeatEveryMonth='" + repeatEveryMonth + '\'' +
            ", monthlyRepeatDay='" + monthlyRepeatDay + '\'' +
            ", monthlyRepeatOnDay='" + monthlyRepeatOnDay + '\'' +
            ", repeatAfterMonths='" + repeatAfterMonths + '\'' +
            ", yearlyRepeatPattern='" + yearlyRepeatPattern + '\'' +
            ", yearOfOccurence='" + yearOfOccurence + '\'' +
            ", yearlyRepeatInMonth='" + yearlyRepeatInMonth + '\'' +
            ", yearlyRepeatDayOfMonth='" + yearlyRepeatDayOfMonth + '\'' +
            ", yearlyRepeatDay='" + yearlyRepeatDay + '\'' +
            ", yearlyRepeatOnDay='" + yearlyRepeatOnDay + '\'' +
            ", yearlyRepeatMonth='" + yearlyRepeatMonth + '\'' +
            ", repeatRange='" + repeatRange + '\'' +
            ", endsAfterOccurences='" + endsAfterOccurences + '\'' +
            ", endsOnDate='" + endsOnDate + '\'' +
            ", timeOfAccess='" + timeOfAccess + '\'' +
            ", accessTimes=" + accessTimes +
            ", eventMarker=" + eventMarker +
            ", eventType=" + eventType +
            ", specificDays=" + specificDays +
            ", accessLevels=" + accessLevels +
            '}';
    }
}
