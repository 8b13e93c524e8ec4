/*
 * Wraps a server response that lists reusable credentials and stores them in SQLite. Gson fills
 * the status, RTagMaxId, the total and the ReusableTags list, and postDeserializeLogic decrypts
 * RTagMaxId when CipherUtils accepts it. insertOrUpdateIntoDb writes each credential and rebuilds
 * its facility-mapping rows in a single transaction. getLastUpdatedDate and getMaxTemplateId read
 * column maxima from reusable_credentials, each opening and closing the database itself.
 */
package com.zenrano.guestlist.models.reusablecredentials;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;

public class ReusableCredentials {

	@SerializedName("Status")
	private String status;

	@SerializedName("RTagMaxId")
	private String RTagMaxId;

	@SerializedName("TotalReusableCredentials")
	private int TotalReusableCredentials;

	/**
	 * The empty default means that, when no list was set, insertOrUpdateIntoDb commits without
	 * writing.
	 */
	@SerializedName("ReusableTags")
	private ArrayList<ReusableCredential> reusableCredentials = new ArrayList();

	public ReusableCredentials() {
	}

	public ReusableCredentials(ArrayList<ReusableCredential> reusableCredentials) {
		this.reusableCredentials = reusableCredentials;
	}

	public String getRTagMaxId() {
		return RTagMaxId;
	}

	public void setRTagMaxId(String RTagMaxId) {
		this.RTagMaxId = RTagMaxId;
	}

	@PostDeserialize
	public void postDeserializeLogic() {
		RTagMaxId = (CipherUtils.isInvalidInput(RTagMaxId)) ? RTagMaxId : CipherUtils
				.decrypt(RTagMaxId);
	}

	/**
	 * insert all records into reusable credential table and insert related
	 * facility mapping with reusable credential id
	 */
	public void insertOrUpdateIntoDb() {
		Logger.log("inside", ":- insertOrUpdateIntoDb");
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		try {
			database.beginTransaction();
			for (final ReusableCredential reusableCredential : reusableCredentials) {
				// replace removes any row that conflicts on a unique constraint and inserts the
				// new one, returning the new row id or -1 on error; that value becomes each
				// mapping's localId.
				long reusableStatus = database.replace("reusable_credentials", null, reusableCredential.getContentValues());
				String reusableCredentialId = reusableCredential.getReusable_credental_id();
				// Old mappings are deleted before re-adding, so afterwards the mapping rows match
				// the current facility list exactly: a credential moving from facilities 3 and 8
				// to just 8 keeps only the 8 row. A null id skips the delete.
				if (reusableCredentialId != null) {
					database.delete("reusable_credentials_facility_mapping", "reusable_credential_tag_id = ?", new String[]{reusableCredentialId});
				}

				for (final ReusableCredentialFacilityMapping reusableCredentialFacilityMapping : reusableCredential.getFacility()) {
					reusableCredentialFacilityMapping.setTagId(reusableCredential.getReusable_credental_id());
					// The int cast keeps the low 32 bits of the row id, so -1 stays -1.
					reusableCredentialFacilityMapping.setLocalId( (int) reusableStatus);
					database.replace("reusable_credentials_facility_mapping", null, reusableCredentialFacilityMapping.getContentValues());
				}
			}
			// Commits once, after all credentials; any exception is printed, and endTransaction
			// rolls back the whole batch, including rows already written in this call.
			database.setTransactionSuccessful();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			database.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Get last updated date
	 * @return lastSyncedDate
	 */
	public String getLastUpdatedDate() {
		String lastSyncedDate = null;
		Cursor cursor = null;
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		// MAX over text values picks the largest string; on an empty table it yields one NULL row,
		// so the method returns null.
		String query = "SELECT Max(updated_on) as updated_on FROM reusable_credentials";
		// There is no try block here, so an exception from rawQuery reaches the caller.
		cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			lastSyncedDate = cursor.getString(cursor.getColumnIndex("updated_on"));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return lastSyncedDate;
	}

	/**
	 * Return Max template id
	 *
	 * @return max id
	 */
	public String getMaxTemplateId() {
		String ReusableCredentialMaxId = null;
		Cursor cursor = null;
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
		// Returns the largest resuable_credential_id as a string, or null when the table is empty
		// or reading fails.
		String query = "SELECT Max(resuable_credential_id) as resuable_credential_id FROM reusable_credentials";
		cursor = database.rawQuery(query, null);
		try {
			if (cursor.moveToFirst()) {
				ReusableCredentialMaxId = cursor.getString(cursor.getColumnIndex("resuable_credential_id"));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			// Returning from catch still runs finally, so the cursor and database are closed on
			// both paths.
			return ReusableCredentialMaxId;
		}finally {
			if (cursor != null)
				cursor.close();

			DatabaseManager.getInstance().closeDatabase();
		}
		return ReusableCredentialMaxId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<ReusableCredential> getReusableCredentials() {
		return reusableCredentials;
	}

	public void setReusableCredentials(ArrayList<ReusableCredential> reusableCredentials) {
		this.reusableCredentials = reusableCredentials;
	}

	public int getTotalReusableCredentials() {
		return TotalReusableCredentials;
	}

	public void setTotalReusableCredentials(int totalReusableCredentials) {
		this.TotalReusableCredentials = totalReusableCredentials;
	}

	@Override
	public String toString() {
		return "ReusableCredentials{" +
				"status='" + status + '\'' +
				", TotalReusableCredentials=" + TotalReusableCredentials +
				", reusableCredentials=" + reusableCredentials +
				'}';
	}
}
