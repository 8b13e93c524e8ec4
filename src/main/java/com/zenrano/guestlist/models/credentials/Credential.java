package com.zenrano.guestlist.models.credentials;

import android.content.ContentValues;

import com.a.a.a.c_2;
import com.zenrano.guestlist.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one credential: guest details, status fields and four nested lists for facilities,
 * departments, access details and issue history. Every field except sync carries a c_2 annotation.
 */
public class Credential extends BaseModel {

    /**
     * credentialId is a long while accountId is an int; IssueHistory also holds the credential id
     * as a long.
     */
    @c_2(a = "CredentialId")
    private long credentialId;
    @c_2(a = "AccountId")
    private int accountId;
    @c_2(a = "FirstName")
    private String firstName;
    @c_2(a = "LastName")
    private String lastName;
    @c_2(a = "GuestTypeId")
    private String guestTypeId;
    @c_2(a = "GuestType")
    private String guestType;
    @c_2(a = "Email")
    private String email;
    @c_2(a = "CellPhone")
    private String cellPhone;
    @c_2(a = "Affiliation")
    private String affiliation;
    @c_2(a = "GuestOf")
    private String guestOf;
    @c_2(a = "Status")
    private int status;
    @c_2(a = "Photo")
    private String photo;
    @c_2(a = "PhotoOriginal")
    private String photoOriginal;
    @c_2(a = "Notes")
    private String notes;
    @c_2(a = "TeamplateId")
    private int teamplateId;
    @c_2(a = "TeamplateName")
    private String teamplateName;
    @c_2(a = "DeviceUniqueId")
    private String deviceUniqueId;
    @c_2(a = "AutoDisableStatus")
    private int autoDisableStatus;
    @c_2(a = "AutoDisableOn")
    private String autoDisableOn;
    @c_2(a = "Deleted")
    private boolean deleted;
    @c_2(a = "CreatedOn")
    private String createdOn;
    @c_2(a = "UpdatedOn")
    private String updatedOn;
    /**
     * The four lists start empty rather than null, so a new Credential can be iterated at once.
     * They become null only if a setter is given null.
     */
    @c_2(a = "Facilities")
    private List<CredentialFacility> facilities = new ArrayList<CredentialFacility>();
    @c_2(a = "Departments")
    private List<CredentialDepartment> departments = new ArrayList<CredentialDepartment>();
    @c_2(a = "AccessDetails")
    private List<AccessDetail> accessDetails = new ArrayList<AccessDetail>();
    @c_2(a = "IssueHistory")
    private List<IssueHistory> issueHistory = new ArrayList<IssueHistory>();
    @c_2(a = "CDNURL")
    private String CDNURL;
    @c_2(a = "tag")
    private String tag;
    @c_2(a = "tagLabel")
    private String tagLabel;
    /**
     * Unlike the fields around it, sync has no c_2 annotation. It starts at 0 and is read and
     * written through getSync and setSync.
     */
    private int sync = 0;

    @c_2(a = "LocalUniqueId")
    private String localUniqueId;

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

    @Override
    public ContentValues getContentValues() {
        return new ContentValues();
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    /**
     * Selection is not stored: the argument is ignored and getSelected always returns false.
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
     * Returns the live list, not a copy, so adding or removing entries changes this credential.
     */
    public List<CredentialFacility> getFacilities() {
        return facilities;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getFacilities.
     * The three list setters below behave the same way.
     */
    public void setFacilities(List<CredentialFacility> facilities) {
        this.facilities = facilities;
    }

    public List<CredentialDepartment> getDepartments() {
        return departments;
    }

    public void setDepartments(List<CredentialDepartment> departments) {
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
     * Prints every field, with the nested lists rendered through their elements' own toString. A
     * null string prints as 'null' between quotes, so it looks the same as the text null.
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
