/*
 * Carries one contact from the downloaded JSON to a row of contacts. Gson fills the annotated
 * fields, then postDeserializeLogic replaces the user id. getContentValues supplies the row's
 * scalar columns, and the department and facility lists are stored apart from it. Contacts keep no
 * key, value or selection: getKey and getValue return null and getSelected returns false.
 */
package com.zenrano.guestlist.models.contacts;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact of the contacts download, a row of contacts. Contacts.insertIntoDb writes it and its
 * department and facility lists. photo_url is an absolute image address, photo a file name.
 */
public class Contact extends BaseModel {

    @SerializedName(value = "UserId")
    private String userId;
    @SerializedName(value = "FirstName")
    private String firstName;
    @SerializedName(value = "LastName")
    private String lastName;
    @SerializedName(value = "Title")
    private String title;
    @SerializedName(value = "Photo")
    private String photo;
    @SerializedName(value = "photo_url")
    private String photo_url;
    @SerializedName(value = "AvailableStatus")
    private String availableStatus;
    /**
     * A boxed Boolean, so a value missing from the JSON stays null and goes into the row as a null
     * column rather than false.
     */
    @SerializedName(value = "DisplayOnDevice")
    private Boolean displayOnDevice;
    @SerializedName(value = "Deleted")
    private boolean deleted;
    @SerializedName(value = "UpdatedOn")
    private String updatedOn;
    @SerializedName(value = "Departments")
    private List<ContactDepartment> contactDepartments = new ArrayList<>();
    @SerializedName(value = "Facilities")
    private List<ContactFacility> contactFacilities = new ArrayList<>();

    @PostDeserialize
    public void postDeserializeLogic() {
        // Runs after Gson fills the object. The user id becomes CipherUtils.decrypt's result,
        // unless CipherUtils.isInvalidInput flags it, in which case it stays as received.
        userId = CipherUtils.isInvalidInput(userId) ? userId : CipherUtils.decrypt(userId);
    }

    @Override
    public ContentValues getContentValues() {
        // The department and facility lists are not columns of this row.
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("title", title);
        values.put("photo", photo);
        values.put("photo_url", photo_url);
        values.put("available_status", availableStatus);
        values.put("display_on_device", displayOnDevice);
        values.put("deleted", deleted);
        values.put("updated_on", updatedOn);
        return values;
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
    public int updateIntoDb(String whereClause) {
        return 0;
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
     * The flag is not stored, so getSelected reports false whatever is passed here.
     */
    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public List<ContactDepartment> getContactDepartments() {
        return contactDepartments;
    }

    public List<ContactFacility> getContactFacilities() {
        return contactFacilities;
    }
}
