package com.zenrano.guestlist.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zenrano.guestlist.activites.ActDashboard;
import com.zenrano.guestlist.testing.LoginState;
import com.zenrano.guestlist.testing.Screens;
import com.zenrano.guestlist.testing.ServerRule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The way to the main screen for the dashboard tests: a login stored as ActLogin stores it,
 * facility Main Hall and "No Event" chosen, the replacement server's data downloaded by
 * ActDataDownload, location Front Desk chosen; then the dashboard as ActSelectLocation opens it.
 */
final class DashboardWalk extends Screens {

    ActDashboard asWebAdmin(ServerRule server) throws Exception {
        LoginState.webUser(RuntimeEnvironment.getApplication());
        return afterLogin(server);
    }

    ActDashboard asDevice(ServerRule server) throws Exception {
        LoginState.deviceUser(RuntimeEnvironment.getApplication());
        return afterLogin(server);
    }

    /** The server's web operator "operator" (user 101): only the add-guest permission. */
    ActDashboard asWebOperator(ServerRule server) throws Exception {
        LoginState.store(RuntimeEnvironment.getApplication(), LoginState.WEB_USER
                .replace("token-web-1", "token-web-op-1").replace("\"user_id\": \"100\"", "\"user_id\": \"101\"")
                .replace("\"UserType\": \"admin\"", "\"UserType\": \"operator\""), "operator", "secret");
        return afterLogin(server);
    }

    private ActDashboard afterLogin(ServerRule server) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginState.selectFacility(context, "10", "Main Hall");
        LoginState.selectEvent(context, -1, "No Event", "");
        LoginState.download(server);
        LoginState.selectLocation(context, "1", "Front Desk");
        return openSettled(ActDashboard.class, new Intent(context, ActDashboard.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /** Starts the screen as Android would for the intent; it is destroyed after the test. */
    <T extends Activity> T openSettled(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = open(screen, intent);
        settle();
        return activity;
    }

    /**
     * LocalBroadcastManager's instance outlives a test; screens other tests left open would still
     * answer this test's broadcasts.
     */
    @Override
    protected void before() throws Throwable {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the main looper and the loaders' background threads finish their work. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
    }

    /**
     * The texts of view textId in the rows the list shows, once the list has stopped changing (the
     * guest and contact lists load on a background thread).
     */
    static List<String> rows(RecyclerView list, int textId) throws InterruptedException {
        List<String> texts = shown(list, textId);
        int same = 0;
        long deadline = System.currentTimeMillis() + 10000;
        while (same < 4 && System.currentTimeMillis() < deadline) {
            List<String> again = shown(list, textId);
            same = again.equals(texts) ? same + 1 : 0;
            texts = again;
        }
        return texts;
    }

    static View row(RecyclerView list, int position) throws InterruptedException {
        rows(list, View.NO_ID);
        return list.getChildAt(position);
    }

    private static List<String> shown(RecyclerView list, int textId) throws InterruptedException {
        settle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(textId);
            texts.add(text instanceof TextView ? ((TextView) text).getText().toString().trim() : String.valueOf(i));
        }
        return texts;
    }

    static void tab(int position) throws InterruptedException {
        ActDashboard.bottomBar.selectTabAtPosition(position, true);
        settle();
    }

    static void menu(Activity activity, int toolbarId, int itemId) throws InterruptedException {
        Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    static String title(Activity activity) {
        return String.valueOf(((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getTitle());
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The activity the screen started last, skipping the permission requests. */
    static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        Intent last = null;
        while (next != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                last = next;
            }
            next = shadowOf(activity).getNextStartedActivity();
        }
        return last;
    }
}
