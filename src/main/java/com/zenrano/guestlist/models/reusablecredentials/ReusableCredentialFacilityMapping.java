/*
 * Links one reusable credential to one facility and turns that link into a row of
 * reusable_credentials_facility_mapping. Gson fills facilityId and facilityName, and
 * postDeserializeLogic decrypts facilityId when CipherUtils accepts it.
 * ReusableCredentials.insertOrUpdateIntoDb sets tagId and localId before calling getContentValues,
 * and parseCursor reads the facility columns back from a query.
 */
package com.zenrano.guestlist.models.reusablecredentials;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;

public class ReusableCredentialFacilityMapping extends BaseModel implements Serializable {

	@SerializedName("FacilityId")
	private String facilityId;

	@SerializedName("FacilityName")
	private String facilityName;

	/**
	 * Set to the parent credential's id before the row is written;
	 * ReusableCredential.updateIntoDb(uniqueId, id) retags rows by this column.
	 */
	private String tagId;
	/**
	 * Holds the parent row's id returned by database.replace (-1 on failure), cast to int and
	 * written to local_reusable_credential_tag_id.
	 */
	private int localId;

	@PostDeserialize
	public void postDeserializeLogic() {
		facilityId = (CipherUtils.isInvalidInput(facilityId)) ? facilityId : CipherUtils
				.decrypt(facilityId);
	}

	public ReusableCredentialFacilityMapping() {

	}

	public ReusableCredentialFacilityMapping(String facilityId, String facilityName) {
		// Concatenating "" leaves a non-null string unchanged but turns null into the text "null".
		this.facilityId = facilityId + "";
		this.facilityName = facilityName;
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
	public int updateIntoDb(String uniqueId) {
		return 0;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("reusable_credential_tag_id", tagId);
		values.put("facility_id", facilityId);
		values.put("facility_name", facilityName);
		values.put("local_reusable_credential_tag_id", localId);
		return values;
	}

	/**
	 * The cursor must contain both columns, because getColumnIndex gives -1 for a missing one;
	 * tagId and localId are left as they were.
	 */
	public void parseCursor(Cursor cursor) {
		facilityId = cursor.getString(cursor.getColumnIndex("facility_id"));
		facilityName = cursor.getString(cursor.getColumnIndex("facility_name"));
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
	public void setSelected(boolean isSelected) {

	}

	@Override
	public boolean getSelected() {
		return false;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(String visitorFacilitiesId) {
		this.facilityId = visitorFacilitiesId;
	}

	public String getFacilityName() {
		return facilityName;
	}

	public void setFacilityName(String facilityName) {
		this.facilityName = facilityName;
	}

	public int getLocalId() {
		return localId;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	@Override
	public String toString() {
		return "ReusableCredentialFacilityMapping{" +
				"tagId=" + tagId +
				", facilityId=" + facilityId +
				", facilityName='" + facilityName + '\'' +
				'}';
	}
}
