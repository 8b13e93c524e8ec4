/*
 * Holds one reusable credential, either read from server JSON or built on the device, and moves it
 * in and out of the reusable_credentials SQLite table. Gson fills the fields through their
 * SerializedName keys, and postDeserializeLogic then decrypts the id fields that CipherUtils
 * accepts. getContentValues turns the object into a row, and the device constructor marks a record
 * with sync 0 and deviceLogin 1. updateIntoDb(uniqueId, id) later rekeys that row, sets is_sync to
 * 1 and repoints its facility-mapping rows. Every query method opens the database from
 * DatabaseManager, works inside a transaction and closes the database in finally.
 */
package com.zenrano.guestlist.models.reusablecredentials;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * isDeviceLogin(ContentValues values) adds the local unique id and creation date in getContentValues()
 * only for credentials created on the device.
 */
public class ReusableCredential extends BaseModel implements Serializable {

	/**
	 * Stored as the resuable_credential_id column, and used as the tag id that the
	 * facility-mapping rows point to.
	 */
	@SerializedName("TagId")
	private String reusable_credental_id;

	/**
	 * Written to the table only when deviceLogin is 1; only the device constructor builds it.
	 */
	@SerializedName("LocalUniqueId")
	private String localUniqueId;

	/**
	 * Kept as text so it can hold the encrypted form; getAccountId parses it with
	 * Integer.parseInt, which throws NumberFormatException on null or non-numeric text.
	 */
	@SerializedName("AccountId")
	private String accountId;

	@SerializedName("TagName")
	private String resuable_credential_name;

	@SerializedName("RFID")
	private String RFID;

	@SerializedName("RfidLable")
	private String rfidLabel;

	/**
	 * The device constructor sets "1", and getReusableCredential lists only rows with rfid_status
	 * = 1.
	 */
	@SerializedName("RfidStatus")
	private String rfidStatus;

	/**
	 * The device constructor sets "0", getReusableCredential lists only rows with available_flag =
	 * 0, and updateReusableCredential sets it to 1 so the credential drops out of that list.
	 */
	@SerializedName("AvailableFlag")
	private String availableFlag;

	@SerializedName("AccessTemplateId")
	private String accessTemplateId;

	@SerializedName("AccessTemplateName")
	private String accessTemplateName;

	@SerializedName("CredentialId")
	private String credentialID;

	@SerializedName("UseBy")
	private String useBy;

	@SerializedName("Deleted")
	private boolean deleted;

	/**
	 * ReusableCredentials.getLastUpdatedDate returns the largest updated_on in the table; the
	 * device constructor leaves this empty.
	 */
	@SerializedName("UpdatedOn")
	private String updatedOn;

	/**
	 * Written to is_sync; objects from the no-argument constructor keep 1, while the device
	 * constructor sets 0.
	 */
	private int sync = 1/**1 for already in server and 0 for not in server**/;

	/**
	 * Read only by isDeviceLogin; only the device constructor sets it to 1, and no setter changes
	 * it.
	 */
	private int deviceLogin = 0/**1 for created on the device, 0 otherwise**/;


	/**
	 * ReusableCredentials.insertOrUpdateIntoDb stamps each mapping with this credential's id and
	 * rewrites them into reusable_credentials_facility_mapping.
	 */
	@SerializedName("Facilitites")
	private ArrayList<ReusableCredentialFacilityMapping> facility = new ArrayList<>();

	/**
	 * Used by Gson and by getReusableCredential; the latter fills only id, name, RFID and label,
	 * so the other text fields stay null.
	 */
	public ReusableCredential() {
	}

	/**
	 * Builds a device-created record: unsynced, with the flag values that the
	 * getReusableCredential filter lists, and with numeric ids kept as text, so an
	 * accessTemplateId of 12 becomes "12".
	 */
	public ReusableCredential(String reusable_credental_id, int accountId, String resuable_credential_name, String RFID,
	                          String rfidLabel, String accessTemplateName, int accessTemplateId, ArrayList<ReusableCredentialFacilityMapping> facility) {
		this.reusable_credental_id = reusable_credental_id;
		// accountId is still the int parameter here, so account 5 with id "x9" gives "5_x9".
		this.localUniqueId = accountId + "_" + reusable_credental_id;
		this.accountId = accountId + "";
		this.resuable_credential_name = resuable_credential_name;
		this.RFID = RFID;
		this.rfidLabel = rfidLabel;
		this.accessTemplateName = accessTemplateName;
		this.facility = facility;
		this.rfidStatus = "1";
		this.availableFlag = "0";
		this.accessTemplateId = accessTemplateId + "";
		this.credentialID = "0";
		this.deleted = false;
		this.useBy = "";
		this.updatedOn = "";
		this.deviceLogin = 1/**just as a marker**/;
		this.sync = 0;/**1 for already in server and 0 for not in server**/
	}

	// Ids arrive encrypted from the server; decrypt the ones that are valid cipher input.
	@PostDeserialize
	public void postDeserializeLogic() {
		// Each id follows the same rule: it stays unchanged when CipherUtils.isInvalidInput flags
		// it, otherwise it is replaced by its decrypted text. The int getters later parse
		// accountId, accessTemplateId and credentialID, so their decrypted text needs to be
		// numeric.
		reusable_credental_id = (CipherUtils.isInvalidInput(reusable_credental_id)) ? reusable_credental_id : CipherUtils
				.decrypt(reusable_credental_id);

		accountId = (CipherUtils.isInvalidInput(accountId)) ? accountId : CipherUtils
				.decrypt(accountId);

		accessTemplateId = (CipherUtils.isInvalidInput(accessTemplateId)) ? accessTemplateId : CipherUtils
				.decrypt(accessTemplateId);

		credentialID = (CipherUtils.isInvalidInput(credentialID)) ? credentialID : CipherUtils
				.decrypt(credentialID);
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

	/**
	 * Rekeys the row whose resuable_credential_id equals uniqueId to id, marks it synced and
	 * stamps created_on with the current date. For example, uniqueId "t1" and id "512" make the
	 * row's key "512", and mapping rows tagged "t1" are retagged "512" in the same transaction.
	 */
	public void updateIntoDb(String uniqueId, String id) {
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		try {
			database.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("resuable_credential_id", id);
			values.put("is_sync", 1);
			values.put("created_on", AppUtils.getCurrentDate());

			int affectedRows = database.update("reusable_credentials", values, "resuable_credential_id = ?", new String[]{uniqueId});
			/*Updating 'Reusable_credential_tag IDs' on Mapping table.*/
			ContentValues mappingContentValues;
			// The mapping update runs only when exactly one credential row matched; otherwise the
			// mappings keep the old tag id, and the transaction still commits.
			if (affectedRows == 1) {
				mappingContentValues = new ContentValues();
				mappingContentValues.put("reusable_credential_tag_id", id);

				database.update("reusable_credentials_facility_mapping", mappingContentValues, "reusable_credential_tag_id = ?", new String[]{uniqueId});
			}
			// Reached only when no exception was thrown; after an exception is printed,
			// endTransaction rolls back both updates.
			database.setTransactionSuccessful();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			database.endTransaction();
			// In finally, so closeDatabase runs on every path after the getDatabase call at the
			// top.
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	public ContentValues getContentValues() {
		// Maps the scalar fields to reusable_credentials columns; the facility list goes to its
		// own table through ReusableCredentials.insertOrUpdateIntoDb.
		ContentValues values = new ContentValues();
		values.put("resuable_credential_id", reusable_credental_id);
		values.put("account_id", accountId);
		values.put("resuable_credential_name", resuable_credential_name);
		values.put("rfid", RFID);
		values.put("rfid_label", rfidLabel);
		values.put("rfid_status", rfidStatus);
		values.put("available_flag", availableFlag);
		values.put("access_template_id", accessTemplateId);
		values.put("access_template_name", accessTemplateName);
		values.put("credential_id", credentialID);
		values.put("use_by", useBy);
		// Put as a Boolean, which SQLite stores as 1 or 0, the values that the deleted = 0 filter
		// compares against.
		values.put("deleted", deleted);
		values.put("updated_on", updatedOn);
		values.put("is_sync", sync);
		isDeviceLogin(values);
		return values;
	}

	/**
	 * created_on takes the date at the moment getContentValues runs, not when the record was
	 * constructed.
	 */
	private void isDeviceLogin(ContentValues values) {
		if (deviceLogin==1)
		{
			values.put("local_unique_id", localUniqueId);
			values.put("created_on", AppUtils.getCurrentDate());
		}
	}

	/**
	 * facilitiesId is placed into the SQL text as is, so it must already be a comma-separated id
	 * list: "3,8" gives facility_id IN ( 3,8 ).
	 */
	public ArrayList<ReusableCredential> getReusableCredential(String facilitiesId) {
		ArrayList<ReusableCredential> rCredentials = new ArrayList<>();
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		try {
			database.beginTransaction();
			// The join yields one row per matching mapping; GROUP BY collapses a credential mapped
			// to several listed facilities into one row, and NOCASE sorts names without regard to
			// case.
			final String query = "SELECT resuable_credential_id,resuable_credential_name,rfid,rfid_label"
					+ " FROM reusable_credentials"
					+ " JOIN reusable_credentials_facility_mapping ON "
					+ "reusable_credentials.resuable_credential_id = "
					+ "reusable_credentials_facility_mapping.reusable_credential_tag_id"
					+ " where reusable_credentials_facility_mapping.facility_id IN ( " + facilitiesId + " )"
					+ " AND available_flag = 0 "
					+ " AND deleted = 0 "
					+ " AND rfid_status = 1 "
					+ " GROUP BY resuable_credential_id"
					+ " ORDER BY resuable_credential_name COLLATE NOCASE";
			Cursor cursor = database.rawQuery(query, null);
			Logger.log("query reusable credential based on user facilities", query);
			// moveToFirst is false for an empty result, so the returned list stays empty; after an
			// exception, the list holds whatever was read so far.
			if (cursor.moveToFirst()) {
				do {
					ReusableCredential rCredential = new ReusableCredential();
					rCredential.setReusable_credental_id(cursor.getString(cursor.getColumnIndex("resuable_credential_id")));
					rCredential.setResuable_credential_name(cursor.getString(cursor.getColumnIndex("resuable_credential_name")));
					rCredential.setRFID(cursor.getString(cursor.getColumnIndex("rfid")));
					rCredential.setRfidLabel(cursor.getString(cursor.getColumnIndex("rfid_label")));
					rCredentials.add(rCredential);
				} while (cursor.moveToNext());
			}
			cursor.close();
			database.setTransactionSuccessful();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			database.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
		return rCredentials;
	}

	/**
	 * update Reusable Credential from "Available" to "Not Available"
	 * with tag_id
	 */
	public void updateReusableCredential(String tagId) {

		// tagId is bound as a parameter; a tagId with no matching row changes nothing but still
		// commits.
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		try {
			database.beginTransaction();
			final String query = "UPDATE reusable_credentials"
					+ " SET available_flag=1"
					+ " WHERE resuable_credential_id = ?";

			database.execSQL(query, new Object[]{tagId});
			database.setTransactionSuccessful();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			database.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	public String getKey() {
		// String.valueOf turns a null id into the text "null" rather than returning null.
		return String.valueOf(reusable_credental_id);
	}

	@Override
	public String getValue() {
		return resuable_credential_name;
	}

	@Override
	public void setSelected(boolean isSelected) {

	}

	@Override
	public boolean getSelected() {
		return false;
	}

	public String getReusable_credental_id() {
		return reusable_credental_id;
	}

	public void setReusable_credental_id(String reusable_credental_id) {
		this.reusable_credental_id = reusable_credental_id;
	}

	public int getAccountId() {
		return Integer.parseInt(accountId);
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId + "";
	}

	public String getResuable_credential_name() {
		return resuable_credential_name;
	}

	public void setResuable_credential_name(String resuable_credential_name) {
		this.resuable_credential_name = resuable_credential_name;
	}

	public String getRFID() {
		return RFID;
	}

	public void setRFID(String RFID) {
		this.RFID = RFID;
	}

	public String getRfidLabel() {
		return rfidLabel;
	}

	public void setRfidLabel(String rfidLabel) {
		this.rfidLabel = rfidLabel;
	}

	/**
	 * A null or empty value is written back into the field as "0" before parsing, so this read
	 * changes the object; getAccessTemplateId and getCredentialID do the same.
	 */
	public int getRfidStatus() {
		if (TextUtils.isEmpty(rfidStatus))
			rfidStatus = "0";
		return Integer.parseInt(rfidStatus);
	}

	public void setRfidStatus(int rfidStatus) {
		this.rfidStatus = rfidStatus + "";
	}

	/**
	 * Has no empty check, so a null value, as left by getReusableCredential, makes parseInt throw
	 * NumberFormatException.
	 */
	public int getAvailableFlag() {
		return Integer.parseInt(availableFlag);
	}

	public void setAvailableFlag(int availableFlag) {
		this.availableFlag = availableFlag + "";
	}

	public int getAccessTemplateId() {
		if (TextUtils.isEmpty(accessTemplateId))
			accessTemplateId = "0";
		return Integer.parseInt(accessTemplateId);
	}

	public void setAccessTemplateId(int accessTemplateId) {
		this.accessTemplateId = accessTemplateId + "";
	}

	public String getAccessTemplateName() {
		return accessTemplateName;
	}

	public void setAccessTemplateName(String accessTemplateName) {
		this.accessTemplateName = accessTemplateName;
	}

	public int getCredentialID() {
		if (TextUtils.isEmpty(credentialID))
			credentialID = "0";
		return Integer.parseInt(credentialID);
	}

	public void setCredentialID(int credentialID) {
		this.credentialID = credentialID + "";
	}

	public String getUseBy() {
		return useBy;
	}

	public void setUseBy(String useBy) {
		this.useBy = useBy;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}

	public ArrayList<ReusableCredentialFacilityMapping> getFacility() {
		return facility;
	}

	public void setFacility(ArrayList<ReusableCredentialFacilityMapping> facility) {
		this.facility = facility;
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

	@Override
	public String toString() {
		return "ReusableCredential{" +
				"reusable_credental_id=" + reusable_credental_id +
				", accountId=" + accountId +
				", resuable_credential_name='" + resuable_credential_name + '\'' +
				", RFID='" + RFID + '\'' +
				", rfidLabel='" + rfidLabel + '\'' +
				", rfidStatus=" + rfidStatus +
				", availableFlag=" + availableFlag +
				", accessTemplateId=" + accessTemplateId +
				", accessTemplateName='" + accessTemplateName + '\'' +
				", credentialID=" + credentialID +
				", useBy='" + useBy + '\'' +
				", deleted=" + deleted +
				", updatedOn='" + updatedOn + '\'' +
				", localUniqueId = " + localUniqueId + '\'' +
				", sync = " + sync + '\'' +
				", facility=" + facility +
				'}';
	}
}
