/*
 * Models a guest as it comes from the server. Gson annotations bind keys such as "GuestId" or
 * "CDNURL" onto fields, nearly all kept as strings, and nested lists hold the guest's facilities,
 * departments, access details, issue history and matching access levels. postDeserializeLogic
 * decrypts five id fields in place. Typed getters then parse those strings into numbers, while the
 * setters turn numbers back into decimal strings. getContentValues flattens the scalar fields into
 * an SQLite column map; the nested lists are not part of it.
 */
package com.zenrano.guestlist.models.guests;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Guest extends BaseModel implements Serializable {
    /**
     * Stored as a string so it can hold encrypted or decrypted text. getGuestId parses it into a
     * long, so it must hold a plain decimal number by the time that getter runs.
     */
    @SerializedName(value = "GuestId")
    private String guestId;
    @SerializedName(value = "AccountId")
    private String accountId;
    @SerializedName(value = "FirstName")
    private String firstName;
    @SerializedName(value = "LastName")
    private String lastName;
    @SerializedName(value = "GuestTypeId")
    private String guestTypeId;
    @SerializedName(value = "GuestType")
    private String guestType;
    @SerializedName(value = "Email")
    private String email;
    @SerializedName(value = "CellPhone")
    private String cellPhone;
    @SerializedName(value = "Affiliation")
    private String affiliation;
    @SerializedName(value = "GuestOf")
    private String guestOf;
    /**
     * Kept as the raw string. getStatus substitutes 1 when it is null or empty.
     */
    @SerializedName(value = "Status")
    private String status;
    @SerializedName(value = "Photo")
    private String photo;
    @SerializedName(value = "CDNURL")
    private String CDNURL;
    @SerializedName(value = "PhotoOriginal")
    private String photoOriginal;
    @SerializedName(value = "Notes")
    private String notes;
    /**
     * The field and its key are spelled "Teamplate", matching the JSON key, while getContentValues
     * writes it under "template_id"; the two spellings must stay as they are.
     */
    @SerializedName(value = "TeamplateId")
    private String teamplateId;
    @SerializedName(value = "TeamplateName")
    private String teamplateName;
    @SerializedName(value = "DeviceUniqueId")
    private String deviceUniqueId;
    @SerializedName(value = "AutoDisableStatus")
    private String autoDisableStatus;
    @SerializedName(value = "AutoDisableOn")
    private String autoDisableOn;
    @SerializedName(value = "Deleted")
    private boolean deleted;
    @SerializedName(value = "CreatedOn")
    private String createdOn;
    @SerializedName(value = "UpdatedOn")
    private String updatedOn;
    /**
     * Starts as an empty list, so getFacilities returns an empty list rather than null unless the
     * JSON or setFacilities replaces it. The four lists below follow the same rule.
     */
    @SerializedName(value = "Facilities")
    private ArrayList<GuestFacilities> facilities = new ArrayList<>();
    @SerializedName(value = "Departments")
    private ArrayList<GuestDepartments> departments = new ArrayList<>();
    @SerializedName(value = "AccessDetails")
    private ArrayList<AccessDetails> accessDetails = new ArrayList<>();
    @SerializedName(value = "IssueHistory")
    private ArrayList<IssueHistory> issueHistory = new ArrayList<>();
    @SerializedName(value = "MatchingAccessLevels")
    private ArrayList<GuestMatchingAccessLevels> guestMatchingAccessLevels = new ArrayList<>();

    @SerializedName(value = "LocalUniqueId")
    private String localUniqueId;
    @SerializedName(value = "tag")
    private String tag;
    @SerializedName(value = "tagLabel")
    private String tagLabel;

    @SerializedName(value = "IsDueToday")
    private boolean isDueToday;

    /**
     * Has no serialized name, so it is set only through setCurrentDay. getContentValues stores it
     * in the "guest_download_date" column.
     */
    private String currentDay;

    /**
     * Defaults to 0 for every new or deserialized guest and is written as "is_sync". Callers
     * change it only through setSync.
     */
    private int sync = 0;


    /**
     * Decrypts guestId, accountId, guestTypeId, teamplateId and deviceUniqueId via
     * CipherUtils.decrypt. Any value that CipherUtils.isInvalidInput rejects is left as received.
     * Running it twice would feed decrypted text back into decrypt, so a model should pass through
     * it once.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        guestId = CipherUtils.isInvalidInput(guestId) ? guestId : CipherUtils
                .decrypt(guestId);
        accountId = CipherUtils.isInvalidInput(accountId) ? accountId : CipherUtils
                .decrypt(accountId);
        guestTypeId = CipherUtils.isInvalidInput(guestTypeId) ? guestTypeId : CipherUtils
                .decrypt(guestTypeId);
        teamplateId = CipherUtils.isInvalidInput(teamplateId) ? teamplateId : CipherUtils
                .decrypt(teamplateId);
        deviceUniqueId = CipherUtils.isInvalidInput(deviceUniqueId) ? deviceUniqueId : CipherUtils
                .decrypt(deviceUniqueId);
    }

    @Override
    public long insertIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String where) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // Puts each scalar field, null values included. The Boolean fields deleted and isDueToday
        // go in as Boolean objects. The five lists are not written here and need their own rows,
        // such as the department and facility models.
        ContentValues values = new ContentValues();

        values.put("guest_id", guestId);
        values.put("account_id", accountId);
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("guest_type_id", guestTypeId);
        values.put("guest_type", guestType);
        values.put("email", email);
        values.put("cell_phone", cellPhone);
        values.put("affiliation", affiliation);
        values.put("guest_of", guestOf);
        values.put("status", status);
        values.put("photo", photo);
        values.put("CDNURL", CDNURL);
        values.put("photo_original", photoOriginal);
        values.put("notes", notes);
        values.put("template_id", teamplateId);
        values.put("template_name", teamplateName);
        values.put("device_unique_id", deviceUniqueId);
        values.put("auto_disable_status", autoDisableStatus);
        values.put("auto_disable_on", autoDisableOn);
        values.put("deleted", deleted);
        values.put("created_on", createdOn);
        values.put("updated_on", updatedOn);
        values.put("is_sync", sync);
        values.put("local_unique_id", localUniqueId);
        values.put("tag", tag);
        values.put("tagLabel", tagLabel);
        // currentDay is stored under a name unlike its field, so queries for the download date
        // must use "guest_download_date".
        values.put("guest_download_date", currentDay);

        values.put("is_due_today", isDueToday);
        // badgeTag is declared near the end of the class, after the getters, but it is still a
        // normal Gson-mapped field and is written here like the others.
        values.put("badge_tag", badgeTag);

        return values;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    /**
     * Parses the stored string each call. A null or non-numeric value, such as an id whose
     * decryption was skipped, makes Long.parseLong throw NumberFormatException.
     */
    public long getGuestId() {
        return Long.parseLong(guestId);
    }

    /**
     * Stores the decimal text of the number. For example, 1024 becomes "1024", which getGuestId
     * parses back to 1024.
     */
    public void setGuestId(long guestId) {
        this.guestId = guestId + "";
    }

    /**
     * Uses Integer.parseInt, so the stored text must be a plain int. A value beyond the int range,
     * or null, throws NumberFormatException.
     */
    public int getAccountId() {
        return Integer.parseInt(accountId);
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId + "";
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGuestTypeId() {
        return guestTypeId;
    }

    public void setGuestTypeId(String guestTypeId) {
        this.guestTypeId = guestTypeId;
    }

    public String getGuestType() {
        return guestType;
    }

    public void setGuestType(String guestType) {
        this.guestType = guestType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public String getGuestOf() {
        return guestOf;
    }

    public void setGuestOf(String guestOf) {
        this.guestOf = guestOf;
    }

    /**
     * Null or empty text yields 1. Otherwise the string is parsed, so "0" gives 0 and a
     * non-numeric value throws NumberFormatException.
     */
    public int getStatus() {
        return TextUtils.isEmpty(status) ? 1 : Integer.parseInt(status);
    }

    public void setStatus(int status) {
        this.status = status + "";
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCDNURL() {
        return CDNURL;
    }

    public void setCDNURL(String CDNURL) {
        this.CDNURL = CDNURL;
    }

    public String getPhotoOriginal() {
        return photoOriginal;
    }

    public void setPhotoOriginal(String photoOriginal) {
        this.photoOriginal = photoOriginal;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Same parsing rule as getAccountId: teamplateId must be decrypted and numeric here, or
     * NumberFormatException is thrown.
     */
    public int getTeamplateId() {
        return Integer.parseInt(teamplateId);
    }

    public void setTeamplateId(int teamplateId) {
        this.teamplateId = teamplateId + "";
    }

    public String getTeamplateName() {
        return teamplateName;
    }

    public void setTeamplateName(String teamplateName) {
        this.teamplateName = teamplateName;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    /**
     * Defaults to 0 on null or empty text, unlike getStatus, which defaults to 1. For example, ""
     * gives 0 and "2" gives 2.
     */
    public int getAutoDisableStatus() {
        return TextUtils.isEmpty(autoDisableStatus) ? 0 : Integer.parseInt(autoDisableStatus);
    }

    public void setAutoDisableStatus(int autoDisableStatus) {
        this.autoDisableStatus = autoDisableStatus + "";
    }

    public String getAutoDisableOn() {
        return autoDisableOn;
    }

    public void setAutoDisableOn(String autoDisableOn) {
        this.autoDisableOn = autoDisableOn;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public ArrayList<GuestFacilities> getFacilities() {
        return facilities;
    }

    public void setFacilities(ArrayList<GuestFacilities> facilities) {
        this.facilities = facilities;
    }

    public ArrayList<GuestDepartments> getDepartments() {
        return departments;
    }

    public void setDepartments(ArrayList<GuestDepartments> departments) {
        this.departments = departments;
    }

    public ArrayList<AccessDetails> getAccessDetails() {
        return accessDetails;
    }

    public void setAccessDetails(ArrayList<AccessDetails> accessDetails) {
        this.accessDetails = accessDetails;
    }

    public ArrayList<IssueHistory> getIssueHistory() {
        return issueHistory;
    }

    public void setIssueHistory(ArrayList<IssueHistory> issueHistory) {
        this.issueHistory = issueHistory;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public String getLocalUniqueId() {
        return localUniqueId;
    }

    public void setLocalUniqueId(String localUniqueId) {
        this.localUniqueId = localUniqueId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTagLabel() {
        return tagLabel;
    }

    public void setTagLabel(String tagLabel) {
        this.tagLabel = tagLabel;
    }

    public ArrayList<GuestMatchingAccessLevels> getGuestMatchingAccessLevels() {
        return guestMatchingAccessLevels;
    }

    public void setGuestMatchingAccessLevels(ArrayList<GuestMatchingAccessLevels> guestMatchingAccessLevels) {
        this.guestMatchingAccessLevels = guestMatchingAccessLevels;
    }

    public String getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(String currentDay) {
        this.currentDay = currentDay;
    }

    /**
     * The field's JSON key is "IsDueToday" and its column is "is_due_today". The getter drops the
     * field's "is" prefix duplication by returning it directly.
     */
    public boolean isDueToday() {
        return isDueToday;
    }

    public void setDueToday(boolean dueToday) {
        isDueToday = dueToday;
    }

    public String getBadgeTag() {
        return badgeTag;
    }

    public void setBadgeTag(String badgeTag) {
        this.badgeTag = badgeTag;
    }

    /**
     * Mapped from "BadgeTag" and written to "badge_tag" in getContentValues. It is declared here
     * rather than with the other fields.
     */
    @SerializedName(value = "BadgeTag")
    private String badgeTag;

    @Override
    public String toString() {
        // The nested lists are printed through their own toString, so this output grows with the
        // number of facilities, departments, access details and history entries.
        return "Guest{" +
                "guestId=" + guestId +
                ", accountId=" + accountId +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", guestTypeId='" + guestTypeId + '\'' +
                ", guestType='" + guestType + '\'' +
                ", email='" + email + '\'' +
                ", cellPhone='" + cellPhone + '\'' +
                ", affiliation='" + affiliation + '\'' +
                ", guestOf='" + guestOf + '\'' +
                ", status=" + status +
                ", photo='" + photo + '\'' +
                ", CDNURL='" + CDNURL + '\'' +
                ", photoOriginal='" + photoOriginal + '\'' +
                ", notes='" + notes + '\'' +
                ", teamplateId=" + teamplateId +
                ", teamplateName='" + teamplateName + '\'' +
                ", deviceUniqueId='" + deviceUniqueId + '\'' +
                ", autoDisableStatus=" + autoDisableStatus +
                ", autoDisableOn='" + autoDisableOn + '\'' +
                ", deleted=" + deleted +
                ", createdOn='" + createdOn + '\'' +
                ", updatedOn='" + updatedOn + '\'' +
                ", facilities=" + facilities +
                ", departments=" + departments +
                ", accessDetails=" + accessDetails +
                ", issueHistory=" + issueHistory +
                ", guestMatchingAccessLevels=" + guestMatchingAccessLevels +
                ", localUniqueId='" + localUniqueId + '\'' +
                ", tag='" + tag + '\'' +
                ", tagLabel='" + tagLabel + '\'' +
                ", isDueToday=" + isDueToday +
                ", currentDay='" + currentDay + '\'' +
                ", sync=" + sync +
                ", badgeTag=" + badgeTag +
                '}';
    }
}
