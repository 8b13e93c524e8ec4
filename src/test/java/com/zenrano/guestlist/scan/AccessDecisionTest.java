package com.zenrano.guestlist.scan;

import static com.zenrano.guestlist.scan.ScanDay.open;
import static com.zenrano.guestlist.scan.ScanDay.settle;
import static com.zenrano.guestlist.scan.ScanDay.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActDashboard;
import com.zenrano.guestlist.activites.ActScanSimpleView;
import com.zenrano.guestlist.testing.Screens;
import com.zenrano.guestlist.testing.ServerRule;
import com.zenrano.guestlist.util.AlertActivity;
import com.zenrano.guestlist.util.BluetoothScanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the access decision rests on, with the day's data of the replacement server (facility
 * Main Hall, event type Concert, location Front Desk): a disabled tag or credential and a
 * credential of another facility are refused before any screen with the code's own message; a
 * credential that is not allowed here opens the access screen in red.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessDecisionTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Rule
    public final Screens screens = new Screens();

    @Test
    public void disabledOrForeignCredentialsAreRefusedWithTheTagMessage() throws Exception {
        Context context = ScanDay.download(server, false);
        ActDashboard dashboard = ScanDay.readerStation();
        // TAG205: Eve's tag is disabled; QC305: a disabled quick credential; TAG204: Dan is a
        // guest of North Gate only.
        for (String tag : new String[]{"TAG205", "QC305", "TAG204"}) {
            BluetoothScanner.typeTag(tag);
            settle();
            Intent alert = started(dashboard, AlertActivity.class);
            assertTrue(tag, alert.getExtras().keySet().stream()
                    .anyMatch(key -> context.getString(R.string.msg_tag_not_in_db).equals(alert.getExtras().get(key))));
        }
    }

    @Test
    public void credentialsNotAllowedHereNowOrTodayAreShownInRed() throws Exception {
        Context context = ScanDay.download(server, false);
        ActDashboard dashboard = ScanDay.readerStation();
        // TAG202: Bob may only enter the backstage location; TAG206: Frank's only access time is
        // a window that no time of day falls in; TAG207: Grace is scheduled for another day.
        for (String tag : new String[]{"TAG202", "TAG206", "TAG207"}) {
            BluetoothScanner.typeTag(tag);
            settle();
            Intent intent = started(dashboard, ActScanSimpleView.class);
            ActScanSimpleView scan = open(ActScanSimpleView.class, intent);
            assertEquals(tag, context.getString(R.string.access_denied), scan.getSupportActionBar().getTitle());
            assertEquals(tag, ContextCompat.getColor(context, R.color.colorRed),
                    ((TextView) scan.findViewById(R.id.name_field_title)).getCurrentTextColor());
            // Only a credential that isn't scheduled today reaches the screen through the
            // facility check, which asks the screen to check the schedule again.
            assertEquals(tag, tag.equals("TAG207"), intent.getBooleanExtra("checkScheduledForToday", false));
        }
    }
}
