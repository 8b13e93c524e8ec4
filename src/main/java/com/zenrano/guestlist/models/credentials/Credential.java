/*
 * Models a guest credential as exchanged in JSON. Each field is bound to its JSON key by a Gson
 * @SerializedName name and is read or written through plain getters and setters. The BaseModel
 * overrides keep no state and return constants: insertIntoDb and both updateIntoDb forms return 0,
 * getContentValues returns a new empty ContentValues, getKey and getValue return null, and
 * getSelected returns false while setSelected ignores its argument. Nested facility, department,
 * access and issue records hang off the credential as lists, and toString prints every field,
 * lists included, on one line.
 */
package com.zenrano.guestlist.models.credentials;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.models.guests.GuestDepartments;
import com.zenrano.guestlist.models.guests.GuestFacilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one credential: guest details, status fields and four nested lists for facilities,
 * departments, access details and issue history. Every field except sync carries a @SerializedName annotation.
 */
public class Credential extends BaseModel {

    /**
     * Held as a long, unlike accountId, teamplateId and the other numeric fields here, which are
     * ints.
     */
    @SerializedName(value = "CredentialId")
    private long credentialId;
    @SerializedName(value = "AccountId")
    private int accountId;
    @SerializedName(value = "FirstName")
    private String firstName;
    @SerializedName(value = "LastName")
    private String lastName;
    /**
     * guestTypeId is kept as a String rather than a number, and guestType beside it is a separate
     * string; the setters store each one on its own without relating the two.
     */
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
     * status, autoDisableStatus and teamplateId are ints that read as 0 until set; nothing in this
     * class gives meaning to their values.
     */
    @SerializedName(value = "Status")
    private int status;
    @SerializedName(value = "Photo")
    private String photo;
    @SerializedName(value = "PhotoOriginal")
    private String photoOriginal;
    @SerializedName(value = "Notes")
    private String notes;
    /**
     * The key is spelled "TeamplateId", matching the field and its accessors, and incoming JSON
     * must use this exact spelling for the value to bind.
     */
    @SerializedName(value = "TeamplateId")
    private int teamplateId;
    @SerializedName(value = "TeamplateName")
    private String teamplateName;
    @SerializedName(value = "DeviceUniqueId")
    private String deviceUniqueId;
    @SerializedName(value = "AutoDisableStatus")
    private int autoDisableStatus;
    /**
     * autoDisableOn, createdOn and updatedOn are kept as raw strings, and nothing here parses them
     * or checks their format.
     */
    @SerializedName(value = "AutoDisableOn")
    private String autoDisableOn;
    /**
     * Read through isDeleted rather than a get-prefixed accessor.
     */
    @SerializedName(value = "Deleted")
    private boolean deleted;
    @SerializedName(value = "CreatedOn")
    private String createdOn;
    @SerializedName(value = "UpdatedOn")
    private String updatedOn;
    /**
     * Each of the four lists starts as an empty ArrayList, so a new credential returns non-null
     * lists until a setter or a deserialized value replaces one, possibly with null.
     */
    @SerializedName(value = "Facilities")
    private List<GuestFacilities> facilities = new ArrayList<GuestFacilities>();
    @SerializedName(value = "Departments")
    private List<GuestDepartments> departments = new ArrayList<GuestDepartments>();
    @SerializedName(value = "AccessDetails")
    private List<AccessDetail> accessDetails = new ArrayList<AccessDetail>();
    @SerializedName(value = "IssueHistory")
    private List<IssueHistory> issueHistory = new ArrayList<IssueHistory>();
    /**
     * The field name CDNURL is the same as its JSON key, and its accessors are getCDNURL and
     * setCDNURL.
     */
    @SerializedName(value = "CDNURL")
    private String CDNURL;
    @SerializedName(value = "tag")
    private String tag;
    @SerializedName(value = "tagLabel")
    private String tagLabel;
    /**
     * Unlike the fields around it, sync has no @SerializedName annotation. It starts at 0 and is read and
     * written through getSync and setSync.
     */
    private int sync = 0;

    /**
     * Has no default, so it is null until it is set or filled from JSON.
     */
    @SerializedName(value = "LocalUniqueId")
    private String localUniqueId;

    /**
     * Returns 0 without touching any database; both updateIntoDb forms below do the same.
     */
    @Override
    public long insertIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String condition) {
        return 0;
    }

    /**
     * Returns a new empty ContentValues on every call, so none of this credential's fields are
     * included.
     */
    @Override
    public ContentValues getContentValues() {
        return new ContentValues();
    }

    /**
     * Both getKey and getValue return null for every credential.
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
     * Selection is not stored: this method does nothing and getSelected always returns false.
     */
    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    public long getCredentialId() {
        return credentialId;
    }

    public void setCredentialId(long credentialId) {
        this.credentialId = credentialId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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

    public int getTeamplateId() {
        return teamplateId;
    }

    public void setTeamplateId(int teamplateId) {
        this.teamplateId = teamplateId;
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

    public int getAutoDisableStatus() {
        return autoDisableStatus;
    }

    public void setAutoDisableStatus(int autoDisableStatus) {
        this.autoDisableStatus = autoDisableStatus;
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

    /**
     * Returns the list itself rather than a copy, so changes made by the caller show up in this
     * credential; departments, accessDetails and issueHistory work the same way.
     */
    public List<GuestFacilities> getFacilities() {
        return facilities;
    }

    /**
     * Stores the given reference as it is, null included, without copying it.
     */
    public void setFacilities(List<GuestFacilities> facilities) {
        this.facilities = facilities;
    }

    public List<GuestDepartments> getDepartments() {
        return departments;
    }

    public void setDepartments(List<GuestDepartments> departments) {
        this.departments = departments;
    }

    public List<AccessDetail> getAccessDetails() {
        return accessDetails;
    }

    public void setAccessDetails(List<AccessDetail> accessDetails) {
        this.accessDetails = accessDetails;
    }

    public List<IssueHistory> getIssueHistory() {
        return issueHistory;
    }

    public void setIssueHistory(List<IssueHistory> issueHistory) {
        this.issueHistory = issueHistory;
    }

    public String getCDNURL() {
        return CDNURL;
    }

    public void setCDNURL(String CDNURL) {
        this.CDNURL = CDNURL;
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

    /**
     * String fields are wrapped in single quotes and numeric and boolean fields are not, so an
     * unset name prints as firstName='null' and an unset status as status=0. The four lists print
     * through the toString of their elements.
     */
    @Override
    public String toString() {
        return "Credential{" +
                "credentialId=" + credentialId +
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
                ", CDNURL='" + CDNURL + '\'' +
                ", sync=" + sync +
                ", localUniqueId='" + localUniqueId + '\'' +
                ", tag='" + tag + '\'' +
                ", tagLabel='" + tagLabel + '\'' +
                '}';
    }
}
