/*
 * Marks expired credentials and quick credentials as inactive in the local database, then tells
 * listeners when any rows changed. run does the sweep only when AppUtils reports no network.
 * disableExpiredCredentials updates both tables, closes the database through DatabaseManager, and
 * sends a GUEST_LIST_UPDATED broadcast if either update changed a row.
 */
package com.zenrano.guestlist.services.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.Logger;

public class CredentialExpiryTask implements Runnable {

    private final Context context;

    public CredentialExpiryTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // The sweep runs only while offline; when the network is available run returns without
        // doing anything.
        if (!AppUtils.isNetworkAvailable(context)) {
            disableExpiredCredentials();
        }
    }

    /**
     * Disable Expired Credentials.
     */
    private void disableExpiredCredentials() {
        int credentialCount = 0;
        int quickCredentialCount = 0;
        String select;
        final SQLiteDatabase database = DatabaseManager.getInstance().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", 0);
        // Both sides use the same strftime pattern, so they compare as equal-width text, and
        // 'localtime' makes 'now' the device's local time. A row whose auto_disable_on is 10:00:00
        // is disabled by a run at 10:00:00 or later.
        select = "status=1 and strftime('%Y-%m-%d %H:%M:%S',auto_disable_on) "
                + "<=strftime('%Y-%m-%d %H:%M:%S','now','localtime')";
        credentialCount = database.update("credentials", contentValues, select, null);
        contentValues = new ContentValues();
        contentValues.put("status", 0);
        select = "status=1 AND strftime('%Y-%m-%d %H:%M:%S',auto_disable_on) " +
                "<=strftime('%Y-%m-%d %H:%M:%S','now','localtime')";
        quickCredentialCount = database.update("quick_credentials",
                contentValues, select, null);
        DatabaseManager.getInstance().closeDatabase();
        // update returns the number of rows it changed, so the broadcast and log happen only when
        // at least one table changed.
        if (credentialCount > 0 || quickCredentialCount > 0) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                    "GUEST_LIST_UPDATED"));
            Logger.log("autodisabled", "Credential disabled count:-" + credentialCount
                    + " Quick disabled count:-" + quickCredentialCount);
        }
    }

}
