/*
 * Holds one user permission from JSON: a row id, an account id and a permission id. After
 * deserialization, id and accountId are decrypted unless CipherUtils flags them as invalid input;
 * permissionId is kept as received. The values are stored as strings, and the int getters parse
 * them on each call. getContentValues maps them to the id, account_id and permission_id columns,
 * while the other inherited methods do nothing.
 */
package com.zenrano.guestlist.models.userpermissions;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class Permission extends BaseModel {
    @SerializedName(value = "id")
    private String id;

  @SerializedName(value = "account_id")
    private String accountId;

    @SerializedName(value = "permission_id")
    private String permissionId;

    @PostDeserialize
    public void postDeserializeLogic() {
        // Each value is replaced only when isInvalidInput is false, so calling this twice would
        // decrypt already decrypted values.
        this.id = CipherUtils.isInvalidInput(this.id) ? this.id : CipherUtils.decrypt(this.id);
        this.accountId = CipherUtils.isInvalidInput(this.accountId) ? this.accountId : CipherUtils.decrypt(this.accountId);
    }


    public int getId() {
        // parseInt throws NumberFormatException when id is null or not a decimal integer.
        return Integer.parseInt(id);
    }

    public void setId(int id) {
        // Stored as a decimal string, so 42 becomes "42" and getId parses it back to 42.
        this.id = id+"";
    }

    public int getAccountId() {
        // Throws NumberFormatException under the same conditions as getId.
        return Integer.parseInt(accountId);
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId+"";
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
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
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("account_id", this.accountId);
        values.put("permission_id", this.permissionId);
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
}
