/*
 * Holds one access schedule for a guest: its fields are filled from JSON through Gson's
 * @SerializedName keys, and a @PostDeserialize hook then rewrites the mapping id through
 * CipherUtils. The same fields flow back out in three shapes: two JSONObject builders for request
 * bodies, a ContentValues row for a local table, and getAccessPatternAsString, which turns the
 * numeric pattern codes into a readable sentence. Most schedule values are numeric codes kept as
 * strings and parsed only when read, so a null or non-numeric code surfaces as an exception at
 * read time rather than at load time. The three lookup arrays turn those 1-based codes into words.
 * The database write overrides return zero, and the selection and key hooks return fixed values.
 */
package com.zenrano.guestlist.models.guests;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.models.credentials.AccessDetailAccessLevels;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloneable so callers can copy a schedule through clone(); the copy's depth depends on the
 * superclass clone that it delegates to.
 */
public class AccessDetails extends BaseModel implements Cloneable {

    public String mUiqueId = UUID.randomUUID().toString();
    /**
     * Month names indexed by a 1-based month code minus one; in the yearly branch of
     * getAccessPatternAsString the code "3" reads index 2, "March", and any code outside 1 to 12
     * throws ArrayIndexOutOfBoundsException.
     */
    public String[] monthNames = {"January", "February", "March", "April", "May","June", "July", "August", "September", "October", "November", "December"};
    /**
     * Five ordinal words for week-of-month codes 1 to 5, so code 1 gives "First" and code 5 gives
     * "Last".
     */
    public String[] weekNumber = {"First", "Second", "Third", "Fourth", "Last"};
    /**
     * Ten day words for codes 1 to 10; the first three are the group choices "Day", "Weekday" and
     * "Weekend Day", and codes 4 to 10 give Monday through Sunday, so code 4 maps to index 3,
     * "Monday".
     */
    public String[] weekDays = {"Day", "Weekday", "Weekend Day", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday","Saturday", "Sunday"};

    /**
     * Kept as a String, not a long, because it first holds the value exactly as received and is
     * then replaced by postDeserializeLogic; the long getter and setter convert at the edges.
     */
    @SerializedName("AccessDetailsMappingId")
    private String accessDetailsMappingId;

    @SerializedName("AccessDetailsNumber")
    public long accessDetailsNumber;

    @SerializedName("RequiresEscort")
    public String requiresEscort;

    @SerializedName("NumberOfEscort")
    public String numberOfEscort;

    @SerializedName("Guest")
    public String guest;

    @SerializedName("Credential")
    public String credential;

    @SerializedName("ProtocolToHandle")
    public String protocolToHandle;

    /**
     * Code that picks the branch in getAccessPatternAsString: 1 daily, 2 specific days, 3 weekly,
     * 4 monthly, 5 yearly.
     */
    @SerializedName("AccessPattern")
    public String accessPattern;

    /**
     * Daily sub-mode: "1" means every N days, with N taken from daysOfOccurance, and "2" means
     * every weekday.
     */
    @SerializedName("DailyRepeatPattern")
    public String dailyRepeatPattern;

    @SerializedName("DaysOfOccurance")
    public String daysOfOccurance;

    @SerializedName("DailyOccurenceFrom")
    public String dailyOccuenceFrom;

    @SerializedName("WeekOfOccurences")
    public String weekOfOccurances;

    @SerializedName("WeeklyOccurenceFrom")
    public String weeklyOccurenceFrom;

    /**
     * Each weekly day flag starts as "0"; only the value "1" lists that day in the weekly
     * description, and the flag is sent and stored as the same text.
     */
    @SerializedName("WeeklySunday")
    public String weeklySunday = "0";

    @SerializedName("WeeklyMonday")
    public String weeklyMonday = "0";

    @SerializedName("WeeklyTuesday")
    public String weeklyTuesday = "0";

    @SerializedName("WeeklyWednesday")
    public String weeklyWednesday = "0";

    @SerializedName("WeeklyThursday")
    public String weeklyThursday = "0";

    @SerializedName("WeeklyFriday")
    public String weeklyFriday = "0";

    @SerializedName("WeeklySaturday")
    public String weeklySaturday = "0";

    /**
     * Monthly sub-mode: "1" uses dayOfMonthlyOccurence and repeatEveryMonth, "2" uses
     * monthlyRepeatDay, monthlyRepeatOnDay and repeatAfterMonths.
     */
    @SerializedName("MonthlyRepeatPattern")
    public String monthlyRepeatPattern;

    @SerializedName("DayOfMonthlyOccurence")
    public String dayOfMonthlyOccurence;

    @SerializedName("RepeatEveryMonth")
    public String repeatEveryMonth;

    @SerializedName("MonthlyRepeatDay")
    public String monthlyRepeatDay;

    @SerializedName("MonthlyRepeatOnDay")
    public String monthlyRepeatOnDay;

    @SerializedName("RepeatAfterMonths")
    public String repeatAfterMonths;

    /**
     * Yearly sub-mode: "1" uses yearlyRepeatInMonth and yearlyRepeatDayOfMonth; any other parsable
     * value uses yearlyRepeatDay, yearlyRepeatOnDay and yearlyRepeatMonth.
     */
    @SerializedName("YearlyRepeatPattern")
    public String yearlyRepeatPattern;

    @SerializedName("YearOfOccurrence")
    public String yearOfOccurence;

    @SerializedName("YearlyRepeatInMonth")
    public String yearlyRepeatInMonth;

    @SerializedName("YearlyRepeatDayOfMonth")
    public String yearlyRepeatDayOfMonth;

    @SerializedName("YearlyRepeatDay")
    public String yearlyRepeatDay;

    @SerializedName("YearlyRepeatOnDay")
    public String yearlyRepeatOnDay;

    @SerializedName("YearlyRepeatMonth")
    public String yearlyRepeatMonth;

    @SerializedName("RepeatRange")
    public String repeatRange;

    @SerializedName("EndsAfterOccurences")
    public String endsAfterOccurences;

    /**
     * Left out of both JSON bodies when null, but still written to ContentValues, where a null
     * becomes a null column value.
     */
    @SerializedName("EndsOnDate")
    public String endsOnDate;

    @SerializedName("TimeOfAccess")
    public String timeOfAccess;

    /**
     * The five lists start empty, so the serializing loops run zero times on an instance that
     * never received them.
     */
    @SerializedName("AccessTimes")
    public ArrayList<AccessDetailAccessTime> accessTimes = new ArrayList<>();

    @SerializedName("EventMarkers")
    public ArrayList<AccessDetailEventMarker> eventMarker = new ArrayList<>();

    @SerializedName("EventTypes")
    public ArrayList<AccessDetailEventType> eventType = new ArrayList<>();

    @SerializedName("SpecificDays")
    public ArrayList<AccessDetailSpecificDays> specificDays = new ArrayList<>();

    @SerializedName("AccessLevels")
    public ArrayList<AccessDetailAccessLevels> accessLevels = new ArrayList<>();

    public long guestMappingId;

    public long accessLevelMappingId;

    public long accessLevelId;

    public String accessLevelName;

    @PostDeserialize
    public void postDeserializeLogic() {
        accessDetailsMappingId = CipherUtils.isInvalidInput(accessDetailsMappingId) ? accessDetailsMappingId : CipherUtils.decrypt(accessDetailsMappingId);
    }

    /**
     * Parses whatever text is held, so it throws NumberFormatException while the field is null or
     * not a decimal number.
     */
    public long getAccessDetailsMappingId() {
        return Long.parseLong(accessDetailsMappingId);
    }

    /**
     * Stores the decimal text of the long, for example 42 becomes "42", so
     * getAccessDetailsMappingId reads back the same number.
     */
    public void setAccessDetailsMappingId(long accessDetailsMappingId) {
        this.accessDetailsMappingId = "" + accessDetailsMappingId;
    }

    /**
     * Turns monthlyRepeatDay codes 1 to 5 into the weekNumber word, for example "2" gives
     * "Second". Any other integer leaves the result as "", while a null or non-numeric code throws
     * NumberFormatException from parseInt.
     */
    public String getMonthlyRepeatDay() {
        String retVal = "";
        switch (Integer.parseInt(monthlyRepeatDay)) {

            case 1:
                retVal = weekNumber[0];
                break;

            case 2:
                retVal = weekNumber[1];
                break;

            case 3:
                retVal = weekNumber[2];
                break;

            case 4:
                retVal = weekNumber[3];
                break;

            case 5:
                retVal = weekNumber[4];
                break;
        }
        return retVal;
    }

    /**
     * Same mapping as getMonthlyRepeatDay but for yearlyRepeatDay; the yearly branch of
     * getAccessPatternAsString indexes weekNumber directly instead of calling it, so an
     * out-of-range code there throws rather than yielding "".
     */
    public String getYearlyRepeatDay() {
        String retVal = "";
        switch (Integer.parseInt(yearlyRepeatDay)) {

            case 1:
                retVal = weekNumber[0];
                break;

            case 2:
                retVal = weekNumber[1];
                break;

            case 3:
                retVal = weekNumber[2];
                break;

            case 4:
                retVal = weekNumber[3];
                break;

            case 5:
                retVal = weekNumber[4];
                break;
        }
        return retVal;
    }

    /**
     * Turns monthlyRepeatOnDay codes 1 to 10 into weekDays words, for example "3" gives "Weekend
     * Day" and "10" gives "Sunday". Other integers yield "", and a null or non-numeric code throws
     * NumberFormatException.
     */
    public String getMonthlyRepeatOnDay() {
        String retVal = "";
        switch (Integer.parseInt(monthlyRepeatOnDay)) {

            case 1:
                retVal = weekDays[0];
                break;

            case 2:
                retVal = weekDays[1];
                break;

            case 3:
                retVal = weekDays[2];
                break;

            case 4:
                retVal = weekDays[3];
                break;

            case 5:
                retVal = weekDays[4];
                break;

            case 6:
                retVal = weekDays[5];
                break;

            case 7:
                retVal = weekDays[6];
                break;

            case 8:
                retVal = weekDays[7];
                break;

            case 9:
                retVal = weekDays[8];
                break;

            case 10:
                retVal = weekDays[9];
                break;
        }
        return retVal;
    }

    /**
     * Same 1 to 10 mapping over weekDays for yearlyRepeatOnDay, with "" for other integers and
     * NumberFormatException for null or non-numeric input.
     */
    public String getYearlyRepeatOnDay() {
        String retVal = "";
        switch (Integer.parseInt(yearlyRepeatOnDay)) {

            case 1:
                retVal = weekDays[0];
                break;

            case 2:
                retVal = weekDays[1];
                break;

            case 3:
                retVal = weekDays[2];
                break;

            case 4:
                retVal = weekDays[3];
                break;

            case 5:
                retVal = weekDays[4];
                break;

            case 6:
                retVal = weekDays[5];
                break;

            case 7:
                retVal = weekDays[6];
                break;

            case 8:
                retVal = weekDays[7];
                break;

            case 9:
                retVal = weekDays[8];
                break;

            case 10:
                retVal = weekDays[9];
                break;
        }
        return retVal;
    }

    /**
     * Folds the two flags into one code: both "1" gives "3", guest only gives "1", credential only
     * gives "2", neither gives "". Both fields must be non-null, because each branch path calls
     * equalsIgnoreCase on credential and the first also calls it on guest, so a null throws
     * NullPointerException.
     */
    public String getGuestAccess() {
        String retVal = "";
        if (guest.equalsIgnoreCase("1") && credential.equalsIgnoreCase("1"))
            retVal = "3";
        else if (guest.equalsIgnoreCase("1"))
            retVal = "1";
        else if (credential.equalsIgnoreCase("1"))
            retVal = "2";
        return retVal;
    }

    /**
     * Serializes the given object, not this one, into a JSONObject. It differs from parseJSON in
     * three places: the number goes under "AccessDetailNumber", each specific-day entry also
     * carries "MappingId", and each access-time entry also carries "TimeMappingId".
     */
    public JSONObject parseJSONForUpdateGuest(AccessDetails accessDetail) {
        JSONObject model = new JSONObject();
        try {
            // Writes the mapping id string as currently held, so after postDeserializeLogic this
            // is the decrypted form, not the received one.
            model.put("AccessDetailMappingId", accessDetail.accessDetailsMappingId);
            model.put("AccessDetailNumber", accessDetail.accessDetailsNumber);
            model.put("RequireEscort", accessDetail.requiresEscort);
            model.put("NumberOfEscort", accessDetail.numberOfEscort);
            model.put("Guest", accessDetail.guest);
            model.put("Credential", accessDetail.credential);
            model.put("ProtocolToHandle", accessDetail.protocolToHandle);
            model.put("AccessPattern", accessDetail.accessPattern);
            model.put("DailyRepeatPattern", accessDetail.dailyRepeatPattern);
            model.put("DaysOfOccurance", accessDetail.daysOfOccurance);
            model.put("DailyOccurenceFrom", accessDetail.dailyOccuenceFrom);
            model.put("WeekOfOccurences", accessDetail.weekOfOccurances);
            model.put("WeeklyOccurenceFrom", accessDetail.weeklyOccurenceFrom);
            model.put("WeeklySunday", accessDetail.weeklySunday);
            model.put("WeeklyMonday", accessDetail.weeklyMonday);
            model.put("WeeklyTuesday", accessDetail.weeklyTuesday);
            model.put("WeeklyWednesday", accessDetail.weeklyWednesday);
            model.put("WeeklyThursday", accessDetail.weeklyThursday);
            model.put("WeeklyFriday", accessDetail.weeklyFriday);
            model.put("WeeklySaturday", accessDetail.weeklySaturday);
            model.put("MonthlyRepeatPattern", accessDetail.monthlyRepeatPattern);
            model.put("DayOfMonthlyOccurence", accessDetail.dayOfMonthlyOccurence);
            model.put("RepeatEveryMonth", accessDetail.repeatEveryMonth);
            model.put("MonthlyRepeatDay", accessDetail.monthlyRepeatDay);
            model.put("MonthlyRepeatOnDay", accessDetail.monthlyRepeatOnDay);
            model.put("RepeatAfterMonths", accessDetail.repeatAfterMonths);
            model.put("YearlyRepeatPattern", accessDetail.yearlyRepeatPattern);
            model.put("YearOfOccurrence", accessDetail.yearOfOccurence);
            model.put("YearlyRepeatInMonth", accessDetail.yearlyRepeatInMonth);
            model.put("YearlyRepeatDayOfMonth", accessDetail.yearlyRepeatDayOfMonth);
            model.put("YearlyRepeatDay", accessDetail.yearlyRepeatDay);
            model.put("YearlyRepeatOnDay", accessDetail.yearlyRepeatOnDay);
            model.put("YearlyRepeatMonth", accessDetail.yearlyRepeatMonth);
            model.put("RepeatRange", accessDetail.repeatRange);
            model.put("EndsAfterOccurences", accessDetail.endsAfterOccurences);
            // Only endsOnDate is guarded here; org.json's put with a null value removes the key,
            // so other null string fields are also absent from the output.
            if (accessDetail.endsOnDate != null)
                model.put("EndsOnDate", accessDetail.endsOnDate);
            model.put("TimeOfAccess", accessDetail.timeOfAccess);
            JSONArray specificDaysList = new JSONArray();
            for (AccessDetailSpecificDays specificDays : accessDetail.specificDays) {
                JSONObject object = new JSONObject();
                object.put("MappingId", specificDays.getMappingId());
                object.put("SpecificDaysPattern", specificDays.getSpecificDaysPattern());
                object.put("EventId", specificDays.getEventId());
                // Keeps only the text before the first space, so a value shaped like "yyyy-MM-dd
                // HH:mm" sends just its date part. A null event date throws NullPointerException
                // here, which the outer catch absorbs.
                object.put("EventDate", specificDays.getEventDate().split(" ")[0]);
                object.put("EventName", specificDays.getEventName());
                object.put("Date", specificDays.getDate());
                object.put("FromDate", specificDays.getFromDate());
                object.put("ToDate", specificDays.getToDate());
                specificDaysList.put(object);
            }
            JSONArray eventTypeList = new JSONArray();
            for (AccessDetailEventType eventType : accessDetail.eventType) {
                JSONObject object = new JSONObject();
                // The event type id is sent as its string form rather than as a number.
                object.put("EventTypeId", String.valueOf(eventType.getEventTypeId()));
                object.put("EventTypeName", eventType.getEventTypeName());
                object.put("Type", eventType.getType());
                eventTypeList.put(object);
            }
            JSONArray eventMarkerList = new JSONArray();
            for (AccessDetailEventMarker eventMarker : accessDetail.eventMarker) {
                JSONObject object = new JSONObject();
                object.put("MarkerId", eventMarker.getMarkerId());
                object.put("MarkerName", eventMarker.getMarkerName());
                object.put("Type", eventMarker.getMarkerType());
                eventMarkerList.put(object);
            }
            JSONArray accessTimesList = new JSONArray();
            for (AccessDetailAccessTime accessTime : accessDetail.accessTimes) {
                JSONObject object = new JSONObject();
                object.put("AccessStartTime", accessTime.getAccessStartTime());
                object.put("AccessEndTime", accessTime.getAccessEndTime());
                object.put("TimeMappingId", accessTime.getTimeMappingId());
                accessTimesList.put(object);
            }
            JSONArray accessLevelsList = new JSONArray();
            for (AccessDetailAccessLevels accessLevel : accessDetail.accessLevels) {
                JSONObject object = new JSONObject();
                object.put("AccessLevelMappingId", accessLevel.getAccessLevelMappingId());
                object.put("AccessLevelId", accessLevel.getAccessLevelId());
                object.put("AccessLevelName", accessLevel.getAccessLevelName());
                accessLevelsList.put(object);
            }
            // The five arrays are attached only after every loop finishes, so an exception inside
            // any loop leaves all five keys out of the returned object.
            model.put("EventTypes", eventTypeList);
            model.put("SpecificDays", specificDaysList);
            model.put("EventMarkers", eventMarkerList);
            model.put("AccessTimes", accessTimesList);
            model.put("AccessLevels", accessLevelsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Builds the same top-level shape as parseJSONForUpdateGuest, but uses the key
     * "AccessDetailsNumber" and omits the per-entry "MappingId" and "TimeMappingId" fields.
     */
    public JSONObject parseJSON(AccessDetails accessDetail) {
        JSONObject model = new JSONObject();
        try {
            model.put("AccessDetailMappingId", accessDetail.accessDetailsMappingId);
            model.put("AccessDetailsNumber", accessDetail.accessDetailsNumber);
            model.put("RequireEscort", accessDetail.requiresEscort);
            model.put("NumberOfEscort", accessDetail.numberOfEscort);
            model.put("Guest", accessDetail.guest);
            model.put("Credential", accessDetail.credential);
            model.put("ProtocolToHandle", accessDetail.protocolToHandle);
            model.put("AccessPattern", accessDetail.accessPattern);
            model.put("DailyRepeatPattern", accessDetail.dailyRepeatPattern);
            model.put("DaysOfOccurance", accessDetail.daysOfOccurance);
            model.put("DailyOccurenceFrom", accessDetail.dailyOccuenceFrom);
            model.put("WeekOfOccurences", accessDetail.weekOfOccurances);
            model.put("WeeklyOccurenceFrom", accessDetail.weeklyOccurenceFrom);
            model.put("WeeklySunday", accessDetail.weeklySunday);
            model.put("WeeklyMonday", accessDetail.weeklyMonday);
            model.put("WeeklyTuesday", accessDetail.weeklyTuesday);
            model.put("WeeklyWednesday", accessDetail.weeklyWednesday);
            model.put("WeeklyThursday", accessDetail.weeklyThursday);
            model.put("WeeklyFriday", accessDetail.weeklyFriday);
            model.put("WeeklySaturday", accessDetail.weeklySaturday);
            model.put("MonthlyRepeatPattern", accessDetail.monthlyRepeatPattern);
            model.put("DayOfMonthlyOccurence", accessDetail.dayOfMonthlyOccurence);
            model.put("RepeatEveryMonth", accessDetail.repeatEveryMonth);
            model.put("MonthlyRepeatDay", accessDetail.monthlyRepeatDay);
            model.put("MonthlyRepeatOnDay", accessDetail.monthlyRepeatOnDay);
            model.put("RepeatAfterMonths", accessDetail.repeatAfterMonths);
            model.put("YearlyRepeatPattern", accessDetail.yearlyRepeatPattern);
            model.put("YearOfOccurrence", accessDetail.yearOfOccurence);
            model.put("YearlyRepeatInMonth", accessDetail.yearlyRepeatInMonth);
            model.put("YearlyRepeatDayOfMonth", accessDetail.yearlyRepeatDayOfMonth);
            model.put("YearlyRepeatDay", accessDetail.yearlyRepeatDay);
            model.put("YearlyRepeatOnDay", accessDetail.yearlyRepeatOnDay);
            model.put("YearlyRepeatMonth", accessDetail.yearlyRepeatMonth);
            model.put("RepeatRange", accessDetail.repeatRange);
            model.put("EndsAfterOccurences", accessDetail.endsAfterOccurences);
            if (accessDetail.endsOnDate != null)
                model.put("EndsOnDate", accessDetail.endsOnDate);
            model.put("TimeOfAccess", accessDetail.timeOfAccess);
            JSONArray specificDaysList = new JSONArray();
            for (AccessDetailSpecificDays specificDays : accessDetail.specificDays) {
                JSONObject object = new JSONObject();
                object.put("SpecificDaysPattern", specificDays.getSpecificDaysPattern());
                object.put("EventId", specificDays.getEventId());
                // Same date-part split as the update variant; a null event date throws here, and
                // the catch then drops all five arrays.
                object.put("EventDate", specificDays.getEventDate().split(" ")[0]);
                object.put("EventName", specificDays.getEventName());
                object.put("Date", specificDays.getDate());
                object.put("FromDate", specificDays.getFromDate());
                object.put("ToDate", specificDays.getToDate());
                specificDaysList.put(object);
            }
            JSONArray eventTypeList = new JSONArray();
            for (AccessDetailEventType eventType : accessDetail.eventType) {
                JSONObject object = new JSONObject();
                object.put("EventTypeId", String.valueOf(eventType.getEventTypeId()));
                object.put("EventTypeName", eventType.getEventTypeName());
                object.put("Type", eventType.getType());
                eventTypeList.put(object);
            }
            JSONArray eventMarkerList = new JSONArray();
            for (AccessDetailEventMarker eventMarker : accessDetail.eventMarker) {
                JSONObject object = new JSONObject();
                object.put("MarkerId", eventMarker.getMarkerId());
                object.put("MarkerName", eventMarker.getMarkerName());
                object.put("Type", eventMarker.getMarkerType());
                eventMarkerList.put(object);
            }
            JSONArray accessTimesList = new JSONArray();
            for (AccessDetailAccessTime accessTime : accessDetail.accessTimes) {
                JSONObject object = new JSONObject();
                object.put("AccessStartTime", accessTime.getAccessStartTime());
                object.put("AccessEndTime", accessTime.getAccessEndTime());
                accessTimesList.put(object);
            }
            JSONArray accessLevelsList = new JSONArray();
            for (AccessDetailAccessLevels accessLevel : accessDetail.accessLevels) {
                JSONObject object = new JSONObject();
                object.put("AccessLevelMappingId", accessLevel.getAccessLevelMappingId());
                object.put("AccessLevelId", accessLevel.getAccessLevelId());
                object.put("AccessLevelName", accessLevel.getAccessLevelName());
                accessLevelsList.put(object);
            }
            // Arrays are attached last, so a partial failure leaves the scalar keys present and
            // the list keys absent.
            model.put("EventTypes", eventTypeList);
            model.put("SpecificDays", specificDaysList);
            model.put("EventMarkers", eventMarkerList);
            model.put("AccessTimes", accessTimesList);
            model.put("AccessLevels", accessLevelsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Writes nothing and returns 0L, so callers get no row id from this object.
     */
    @Override
    public long insertIntoDb() {
        return 0L;
    }

    /**
     * Writes nothing and reports 0 affected rows.
     */
    @Override
    public int updateIntoDb() {
        return 0;
    }

    /**
     * Same as the no-argument update: the userName is ignored and 0 is returned.
     */
    @Override
    public int updateIntoDb(String userName) {
        return 0;
    }

    /**
     * Maps scalar fields onto snake_case column names; the five lists are not part of this row.
     * The column names, including the spelling "days_of_occurence", must match the table they are
     * written to.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Stored as the held string, which after deserialization is the decrypted form.
        values.put("access_details_mapping_id", this.accessDetailsMappingId);
        values.put("access_details_number", this.accessDetailsNumber);
        values.put("requires_escort", this.requiresEscort);
        values.put("number_of_escort", this.numberOfEscort);
        values.put("guest", this.guest);
        values.put("credential", this.credential);
        values.put("protocol_to_handle", this.protocolToHandle);
        values.put("access_pattern", this.accessPattern);
        values.put("daily_repeat_pattern", this.dailyRepeatPattern);
        values.put("days_of_occurence", this.daysOfOccurance);
        values.put("daily_occurence_from", this.dailyOccuenceFrom);
        values.put("week_of_occurences", this.weekOfOccurances);
        values.put("weekly_occurence_from", this.weeklyOccurenceFrom);
        values.put("weekly_sunday", this.weeklySunday);
        values.put("weekly_monday", this.weeklyMonday);
        values.put("weekly_tuesday", this.weeklyTuesday);
        values.put("weekly_wednesday", this.weeklyWednesday);
        values.put("weekly_thursday", this.weeklyThursday);
        values.put("weekly_friday", this.weeklyFriday);
        values.put("weekly_saturday", this.weeklySaturday);
        values.put("monthly_repeat_pattern", this.monthlyRepeatPattern);
        values.put("day_of_monthly_occurence", this.dayOfMonthlyOccurence);
        values.put("repeat_every_month", this.repeatEveryMonth);
        values.put("monthly_repeat_day", this.monthlyRepeatDay);
        values.put("monthly_repeat_on_day", this.monthlyRepeatOnDay);
        values.put("repeat_after_months", this.repeatAfterMonths);
        values.put("yearly_repeat_pattern", this.yearlyRepeatPattern);
        values.put("year_of_occurence", this.yearOfOccurence);
        values.put("yearly_repeat_in_month", this.yearlyRepeatInMonth);
        values.put("yearly_repeat_day_of_month", this.yearlyRepeatDayOfMonth);
        values.put("yearly_repeat_day", this.yearlyRepeatDay);
        values.put("yearly_repeat_on_day", this.yearlyRepeatOnDay);
        values.put("yearly_repeat_month", this.yearlyRepeatMonth);
        values.put("repeat_range", this.repeatRange);
        values.put("ends_after_occurences", this.endsAfterOccurences);
        values.put("ends_on_date", this.endsOnDate);
        values.put("time_of_access", this.timeOfAccess);
        // The only column here that is not filled from a @SerializedName field.
        values.put("guest_mapping_id", this.guestMappingId);
        return values;
    }

    /**
     * Returns null; this model supplies no key for the key/value pair that BaseModel declares.
     */
    @Override
    public String getKey() {
        return null;
    }

    /**
     * Returns null, matching getKey.
     */
    @Override
    public String getValue() {
        return null;
    }

    /**
     * Does nothing, so selection set through this method is not kept.
     */
    @Override
    public void setSelected(boolean isSelected) {

    }

    /**
     * Returns false whatever setSelected was given.
     */
    @Override
    public boolean getSelected() {
        return false;
    }

    /**
     * Builds a readable schedule sentence from the accessPattern code, formatting dates with the
     * caller's dateFormat after parsing stored "yyyy-MM-dd" text in Locale.US. An empty or null
     * accessPattern and any code outside 1 to 5 give "". Only ParseException is caught, so a
     * non-numeric code throws NumberFormatException to the caller.
     */
    public String getAccessPatternAsString(SimpleDateFormat dateFormat) {
        String accessPatternString = "";
        if (!TextUtils.isEmpty(accessPattern))
            switch (Integer.parseInt(accessPattern)) {

                case 1:
                    String daily = "";
                    // Daily sub-mode 1 gives "Every N day(s)", sub-mode 2 gives "Every Weekday".
                    if (!TextUtils.isEmpty(dailyRepeatPattern) && Integer.parseInt(dailyRepeatPattern) == 1)
                        daily += "Every " + daysOfOccurance + " day(s)";
                    else if (!TextUtils.isEmpty(dailyRepeatPattern) && Integer.parseInt(dailyRepeatPattern) == 2)
                        daily += "Every Weekday";
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        // With an empty sub-mode the daily text becomes "". Otherwise the start
                        // date is appended, for example sub-mode "1", days "3" gives "Every 3
                        // day(s) Starting on " plus the formatted start date. If parsing fails,
                        // the exception skips the assignment and the text stays without a start
                        // date.
                        daily = !TextUtils.isEmpty(dailyRepeatPattern) ? daily + " Starting on " + dateFormat.format(sdf.parse(dailyOccuenceFrom)) : "";
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    accessPatternString += daily;
                    break;

                case 2:
                    String specificDaysString = "";
                    // Each entry contributes one piece, and pieces are joined with ", ".
                    if (!specificDays.isEmpty()) {
                        for (int i = 0, specificDaysSize = specificDays.size(); i < specificDaysSize; i++) {
                            AccessDetailSpecificDays specificDay = specificDays.get(i);
                            // Entry sub-mode 1 shows a single date from getDate, 2 shows the event
                            // name, and any other parsable value shows a From/To range. A null or
                            // non-numeric sub-mode throws NumberFormatException.
                            if (Integer.parseInt(specificDay.getSpecificDaysPattern()) == 1) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                Date date = null;
                                try {
                                    date = sdf.parse(specificDay.getDate());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // An unparsable date leaves date null, so the entry adds no text
                                // but still receives its separator below.
                                if (date != null)
                                    specificDaysString += dateFormat.format(date);
                            } else if (Integer.parseInt(specificDay.getSpecificDaysPattern()) == 2) {
                                specificDaysString += specificDay.getEventName();
                            } else {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                Date fromDate = null, toDate = null;
                                try {
                                    fromDate = sdf.parse(specificDay.getFromDate());
                                    toDate = sdf.parse(specificDay.getToDate());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Both ends must parse; if the second parse fails after the first
                                // succeeded, toDate stays null and nothing is added for this
                                // entry.
                                if (fromDate != null && toDate != null)
                                    specificDaysString += " From " + dateFormat.format(fromDate) + " To " + dateFormat.format(toDate);
                            }
                            // Adds ", " after every entry except the last, so three entries A, B
                            // and C give "A, B, C".
                            specificDaysString += i != specificDaysSize - 1 ? ", " : "";
                        }
                    }
                    accessPatternString += specificDaysString;
                    break;

                case 3:
                    // Lists the flagged days in Monday-to-Sunday order after the "Every N weeks on
                    // " prefix.
                    StringBuilder weekString = new StringBuilder("");
                    weekString.append("Every " + weekOfOccurances + " weeks on ");
                    weekString.append(!TextUtils.isEmpty(weeklyMonday) && Integer.parseInt(weeklyMonday) == 1 ? "Monday, " : "");
                    weekString.append(!TextUtils.isEmpty(weeklyTuesday) && Integer.parseInt(weeklyTuesday) == 1 ? "Tuesday, " : "");
                    weekString.append(!TextUtils.isEmpty(weeklyWednesday) && Integer.parseInt(weeklyWednesday) == 1 ? "Wednesday, " : "");
                    weekString.append(!TextUtils.isEmpty(weeklyThursday) && Integer.parseInt(weeklyThursday) == 1 ? "Thursday, " : "");
                    weekString.append(!TextUtils.isEmpty(weeklyFriday) && Integer.parseInt(weeklyFriday) == 1 ? "Friday, " : "");
                    weekString.append(!TextUtils.isEmpty(weeklySaturday) && Integer.parseInt(weeklySaturday) == 1 ? "Saturday, " : "");
                    // Sunday, as the last possible day, is appended with a comma but no trailing
                    // space.
                    weekString.append(!TextUtils.isEmpty(weeklySunday) && Integer.parseInt(weeklySunday) == 1 ? "Sunday," : "");
                    // drop the comma after the last listed day
                    int lastComma = weekString.lastIndexOf(",");
                    // The guard matters when no day is flagged: the prefix has no comma,
                    // lastIndexOf returns -1, and replace would throw
                    // StringIndexOutOfBoundsException. With Monday and Friday flagged, the comma
                    // after "Friday" is removed and its trailing space stays.
                    if (lastComma >= 0)
                        weekString.replace(lastComma, lastComma + 1, "");
                    String weeklyString = weekString.toString();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        // On a parse failure the weekly text is kept without the start date.
                        weeklyString = weeklyString + " Starting on " + dateFormat.format(sdf.parse(weeklyOccurenceFrom));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    accessPatternString += weeklyString;
                    break;

                case 4:
                    String monthlyString = "";
                    // Monthly sub-mode 1 gives, for day "15" and repeat "2", "Day 15 of every 2
                    // month(s).". A null or non-numeric sub-mode throws NumberFormatException, and
                    // other integers give "".
                    if (Integer.parseInt(monthlyRepeatPattern) == 1) {
                        monthlyString = "Day " + dayOfMonthlyOccurence + " of every " + repeatEveryMonth + " month(s).";
                    } else if (Integer.parseInt(monthlyRepeatPattern) == 2) {

                        // Logs the raw codes before they are turned into words.
                        Logger.log("Week number : ", monthlyRepeatDay + ", Week Day : " + monthlyRepeatOnDay);

                        // Goes through the getters, so an out-of-range code yields "" rather than
                        // throwing; for example codes "2" and "4" with repeatAfterMonths "3" give
                        // "The Second Monday of every 3 month(s).".
                        monthlyString = "The " + getMonthlyRepeatDay() + " " + getMonthlyRepeatOnDay() + " of every " + repeatAfterMonths + " month(s).";
                    }
                    accessPatternString += monthlyString;
                    break;

                case 5:
                    String yearlyString = "";
                    // Yearly sub-mode 1 indexes monthNames with the month code minus one, so year
                    // "1", month "3", day "15" gives "Repeat every 1 year(s) on March 15".
                    if (Integer.parseInt(yearlyRepeatPattern) == 1) {

                        Logger.log("Month : ", "" + yearlyRepeatInMonth);

                        yearlyString = "Repeat every " + yearOfOccurence + " year(s) on " + monthNames[Integer.parseInt(yearlyRepeatInMonth) - 1] + " " + yearlyRepeatDayOfMonth;
                    } else {

                        // Logs the raw month and week codes before they index the arrays below.
                        Logger.log("Month : ", "" + yearlyRepeatMonth);

                        Logger.log("Week number : ", yearlyRepeatDay + ", Week Day : " + yearlyRepeatOnDay);

                        // Each code is used minus one as a direct array index, so week codes must
                        // be 1 to 5, day codes 1 to 10 and month codes 1 to 12, or
                        // ArrayIndexOutOfBoundsException is thrown; week "5", day "10", month "12"
                        // read "Last", "Sunday" and "December".
                        yearlyString = "Repeat every " + yearOfOccurence + " year(s) on  the " + weekNumber[Integer.parseInt(yearlyRepeatDay) - 1] + " " + weekDays[Integer.parseInt(yearlyRepeatOnDay) - 1] + " of " + monthNames[Integer.parseInt(yearlyRepeatMonth) - 1];
                    }
                    accessPatternString += yearlyString;
                    break;

                // Codes outside 1 to 5 add nothing, so the method returns "".
                default:
                    break;
            }
        return accessPatternString;
    }

    /**
     * Delegates to the superclass clone; when that resolves to Object.clone the copy is shallow,
     * so it shares the five lists, the lookup arrays and the mUiqueId value with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Prints every field, including the lookup arrays and the mapping id in its currently held
     * form; the lists print through their elements' own toString.
     */
    @Override
    public String toString() {
        return "AccessDetails{" +
                "mUiqueId='" + mUiqueId + '\'' +
                ", monthNames=" + Arrays.toString(monthNames) +
                ", weekNumber=" + Arrays.toString(weekNumber) +
                ", weekDays=" + Arrays.toString(weekDays) +
                ", accessDetailsMappingId=" + accessDetailsMappingId +
                ", accessDetailsNumber=" + accessDetailsNumber +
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
                ", guestMappingId=" + guestMappingId +
                '}';
    }
}
