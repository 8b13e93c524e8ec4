/*
 * Holds one entry of a credential's issue history: an RFID string, an issue date, a status, a
 * reusable RFID id and name, a tag type, and the credentialId and mappingId it belongs to. All
 * accessors are plain field reads and writes. The BaseModel overrides return constants (0, an
 * empty ContentValues, null, false) and keep no state, so the class carries data and does no
 * persistence of its own.
 */
package com.zenrano.guestlist.models.credentials;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.models.BaseModel;

/**
 * One issue record of a credential. credentialId and mappingId have no @SerializedName annotation, unlike the
 * fields below them.
 */
public class IssueHistory extends BaseModel {

    /**
     * credentialId is a long, the same width as Credential's credentialId, while mappingId is an
     * int; both read as 0 until set.
     */
    private long credentialId;
    private int mappingId;

    /**
     * The key "RFID" binds to the field rFID, whose accessors are named getrFID and setrFID.
     */
    @SerializedName(value = "RFID")
    private String rFID;
    /**
     * The issue date is kept as a raw string, and nothing here parses it.
     */
    @SerializedName(value = "IssueDate")
    private String issueDate;
    @SerializedName(value = "Status")
    private int status;
    @SerializedName(value = "ReusableRfidId")
    private int reusableRfidId;
    @SerializedName(value = "ReusableRfidName")
    private String reusableRfidName;

    @SerializedName(value = "TagType")
    private int tagType   ;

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
     * Returns a new empty ContentValues on each call, so none of this entry's fields are included.
     */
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

    public int getMappingId() {
        return mappingId;
    }

    public void setMappingId(int mappingId) {
        this.mappingId = mappingId;
    }

    public String getrFID() {
        return rFID;
    }

    public void setrFID(String rFID) {
        this.rFID = rFID;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReusableRfidId() {
        return reusableRfidId;
    }

    public void setReusableRfidId(int reusableRfidId) {
        this.reusableRfidId = reusableRfidId;
    }

    public String getReusableRfidName() {
        return reusableRfidName;
    }

    public void setReusableRfidName(String reusableRfidName) {
        this.reusableRfidName = reusableRfidName;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }
}
