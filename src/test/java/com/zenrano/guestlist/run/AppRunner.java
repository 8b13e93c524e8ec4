/*
 * Drives the app interactively from a terminal, inside a single Robolectric test. run starts the
 * launcher activity and signs in from the login system property when the app stops on the login
 * screen. It then reads commands from standard input until quit or end of input. The runner keeps
 * its own back stack of activity controllers, paired one for one with the IntentForResult that
 * started each screen. step moves the looper, pushes the screens the app starts, pops finished
 * ones and hands their results to the screen below. After each command, settle waits until the app
 * is quiet, and show prints the visible texts and saves a PNG.
 */
package com.zenrano.guestlist.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActLogin;
import com.zenrano.guestlist.activites.ActNewInstallationAuth;
import com.zenrano.guestlist.activites.ActSelectEvent;
import com.zenrano.guestlist.activites.ActSelectFacility;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.models.loginentity.UserFacilitiesDataEntity;
import com.zenrano.guestlist.network.JsonParamsRequest;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.testing.LoginState;
import com.zenrano.guestlist.testing.ServerRule;
import com.zenrano.guestlist.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The host's part of the start: Robolectric stands in for the phone. It starts the manifest's launcher activity
 * (MyApplication is created first), answers permission requests with "allow" as a user would tap it, steps the main
 * looper, follows the activities the app starts, and after each step prints the screen's visible texts and saves a
 * PNG of it under target/screens. Typed lines act on the screen (see HELP).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    /**
     * Printed once before the first prompt, and again after any command that act rejects as
     * unknown or incomplete.
     */
    private static final String HELP = "commands: type ID TEXT | tap ID|TEXT | item ID POSITION | menu ID | "
            + "dialog ok|cancel|neutral | back | reader TAG | scan TAG | wait SECONDS | show | quit";
    /**
     * A started activity with this class name is not launched; its request is parked in cameraScan
     * until a scan command answers it.
     */
    private static final String CAMERA_SCAN = "com.journeyapps.barcodescanner.CaptureActivity";

    /**
     * The top of the deque is the current screen. Every push and pop is mirrored in requests, so
     * the same position in both deques belongs to the same screen.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** For each screen on the stack, the request that started it (request code -1: not for a result). */
    private final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();
    /**
     * Only one camera scan waits at a time: a later request replaces an earlier unanswered one,
     * and a scan command clears it.
     */
    private ShadowActivity.IntentForResult cameraScan;
    private final File screens = new File("target/screens");
    private Application app;
    /**
     * Counts saved PNGs so that file names sort in the order the screens were taken.
     */
    private int shots;
    /**
     * The latest toast text already printed; a toast stays the latest until another one appears,
     * so each text is printed once, and a new toast with the same text as the last is not printed
     * again.
     */
    private String lastToast;
    /**
     * The screen show printed last; after sign-in it keeps the same screen from being printed
     * twice.
     */
    private Activity lastShown;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A phone's shared storage is mounted; Robolectric's starts out removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Started before the first activity so that requests made while that activity is set up
        // find a listener.
        startServer();
        screens.mkdirs();
        // Old screenshots are deleted so that the numbered files all belong to this run.
        for (File old : screens.listFiles()) {
            old.delete();
        }
        // Request code -1 marks the launcher as not started for a result, so when it finishes,
        // nothing is delivered to a screen below.
        start(new ShadowActivity.IntentForResult(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1, null));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println();
        show();
        settle();
        // Split with limit 2, so a password may itself contain colons; for example, USER:a:b gives
        // user USER and password a:b, and a value without a colon signs in with an empty password.
        String login = System.getProperty("login", "");
        // Sign-in is applied only when the app actually stopped on the login screen; otherwise the
        // property is ignored.
        if (!login.isEmpty() && current() instanceof ActLogin) {
            String[] user = login.split(":", 2);
            signIn((ActLogin) current(), user[0].trim(), user.length > 1 ? user[1].trim() : "");
            settle();
        }
        // The sign-in may have opened another screen; if so, it is printed once before the prompt.
        if (current() != lastShown) {
            show();
        }
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = readCommand(in)) != null) {
            // Splits into at most three words so that the third keeps its spaces; for example,
            // "type note two words" gives type, note and "two words".
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            if (words[0].equals("quit")) {
                break;
            }
            try {
                // A false result skips settle and show, so a rejected command leaves the app
                // untouched.
                if (!act(words)) {
                    System.out.println(HELP);
                    continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            show();
        }
    }

    /** The replacement server (stubs/server) answers the app's hosts here, unless one already runs. */
    private void startServer() throws Exception {
        // A 500 ms connect probe on local port 443; if nothing answers, a StubServer is started on
        // ports 443 and 80.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
        } catch (IOException e) {
            new StubServer().start(443, 80);
        }
    }

    /**
     * -Dlogin=USER:PASSWORD: the login's network part, which the app stops at AppUtils.isNetworkAvailable (a
     * withheld string), done here: ActLogin's request, its store of loginDetails (LoginState.store), the trust
     * store fetched again (the store deletes it) and the screen that ActLogin's routing opens on a new install.
     */
    private void signIn(ActLogin login, String username, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // The secure setting's name is withheld: it has no value here, and Volley sends no null.
        String udid = AppUtils.getSecureSettingValue(login);
        params.put("udid", udid == null ? "" : udid);
        params.put("device_api_mode", "production");
        Object[] answer = new Object[1];
        // The queue is reset so the login request runs on a freshly built queue.
        VolleySingleton.reset();
        VolleySingleton.getRequestQueue(app).add(new JsonParamsRequest(Request.Method.POST,
                "https://api.example" + login.getString(R.string.url_login), params,
                response -> answer[0] = response, error -> answer[0] = error));
        // Polls for up to 30 s, sleeping 20 ms between looper passes, because Volley delivers its
        // answer on the main looper.
        for (long deadline = System.currentTimeMillis() + 30000; answer[0] == null
                && System.currentTimeMillis() < deadline; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Anything but a JSON answer whose Status is success is reported, including a timeout that
        // leaves the slot null (null is no JSONObject); the app then stays on the login screen.
        if (!(answer[0] instanceof JSONObject) || !((JSONObject) answer[0]).optString("Status").equals("success")) {
            System.out.println("(login refused: " + answer[0] + ")");
            return;
        }
        LoginDataEntity data = LoginState.store(app,
                ((JSONObject) answer[0]).getJSONObject("loginDetails").toString(), username, password);
        // A new ServerRule instance is used here for its downloadTrustStore helper, with the login
        // activity as host.
        new ServerRule().downloadTrustStore(login);
        Intent next = new Intent(login, ActSelectFacility.class);
        // Device logins go to installation authentication. A user with exactly one facility has it
        // preselected and goes to event selection. Any other count, zero included, goes to
        // facility selection.
        if (data.getLoginType().equals("device")) {
            // A new install has no installation authentication yet (the store clears the preferences).
            next = new Intent(login, ActNewInstallationAuth.class).putExtra("loginData", data);
        } else if (data.getUserFacilities().size() == 1) {
            UserFacilitiesDataEntity facility = data.getUserFacilities().get(0);
            LoginState.selectFacility(app, facility.getFacilityId(), facility.getFacilityName());
            next = new Intent(login, ActSelectEvent.class);
        }
        // Starting the next screen and finishing the login lets the following step push the new
        // screen and pop the login from the stack.
        login.startActivity(next);
        login.finish();
    }

    private String readCommand(BufferedReader in) throws Exception {
        System.out.print("> ");
        // The prompt has no newline, so it is flushed to appear before readLine blocks.
        System.out.flush();
        // A null at end of input ends the command loop in run.
        return in.readLine();
    }

    /**
     * Returns false when the command is unknown or lacks its words, which makes run print HELP;
     * true means the action was taken or at least reported on.
     */
    private boolean act(String[] words) throws Exception {
        Activity activity = current();
        switch (words[0]) {
            case "type":
                if (words.length < 2) return false;
                ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
                return true;
            case "tap":
                if (words.length < 2) return false;
                // The text match is tried first so that views without an id can be tapped. If
                // nothing shows that text, the first word is taken as an id, and find throws when
                // no such id exists. The text search covers only the activity's window, not a
                // dialog's.
                View shown = withText(activity.getWindow().getDecorView(), line(words));
                (shown != null ? shown : find(words[1])).performClick();
                return true;
            case "item":
                if (words.length < 3) return false;
                clickItem(find(words[1]), Integer.parseInt(words[2]));
                return true;
            case "menu":
                if (words.length < 2) return false;
                // The menu item is clicked by the resource id that id resolves from the given
                // name.
                shadowOf(activity).clickMenuItem(id(words[1]));
                return true;
            case "dialog":
                if (words.length < 2) return false;
                pressDialogButton(words[1]);
                return true;
            case "back":
                activity.onBackPressed();
                return true;
            case "reader":
                // The Bluetooth/RFID reader stand-in hands the typed tag to the screen that listens to it.
                if (words.length < 2) return false;
                if (!com.zenrano.guestlist.util.BluetoothScanner.typeTag(line(words))) {
                    System.out.println("(no connected reader took the tag)");
                }
                return true;
            case "scan":
                // The camera scan returns its result the way zxing's scan screen does.
                if (words.length < 2 || cameraScan == null) {
                    System.out.println("(no camera scan is waiting)");
                    // A tag given with no scan waiting still counts as handled, so HELP is not
                    // printed; a bare scan returns false.
                    return words.length >= 2;
                }
                // The result goes to the current activity against the parked request's intent,
                // with RESULT_OK and the tag under SCAN_RESULT.
                shadowOf(activity).receiveResult(cameraScan.intent, Activity.RESULT_OK,
                        new Intent().putExtra("SCAN_RESULT", line(words)));
                cameraScan = null;
                return true;
            case "wait":
                // wait N runs 2N steps of 500 ms each, so "wait 3" advances about 3 s of looper
                // time while still following started and finished screens; a bare wait means one
                // second.
                long seconds = words.length > 1 ? Long.parseLong(words[1]) : 1;
                for (long i = 0; i < seconds * 2; i++) {
                    step(500);
                }
                return true;
            case "show":
                return true;
            default:
                return false;
        }
    }

    private String line(String[] words) {
        // Rejoins the second and third words into the text argument; for example, tap, Sign and
        // "In now" give "Sign In now".
        return words.length > 2 ? words[1] + " " + words[2] : words[1];
    }

    private void clickItem(View list, int position) {
        if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            // The RecyclerView is measured at 720 px wide and up to 1280 px tall, which is 360dp
            // by 640dp at xhdpi's factor of 2 from the Config qualifiers. It is then laid out, so
            // that view holders exist before the lookup. A position outside the laid-out rows has
            // no holder and fails with a NullPointerException.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            recycler.layout(0, 0, 720, recycler.getMeasuredHeight());
            recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        } else if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            // An AdapterView's children cover only the visible rows, so the child index is the
            // position minus the first visible position; for example, position 7 with first
            // visible 5 gives child 2.
            adapterView.performItemClick(adapterView.getChildAt(position - adapterView.getFirstVisiblePosition()),
                    position, adapterView.getItemIdAtPosition(position));
        } else {
            throw new IllegalArgumentException("not a list: " + list);
        }
    }

    private void pressDialogButton(String which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no dialog is showing");
        }
        // -1, -2 and -3 are the values of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
        // BUTTON_NEUTRAL; any word other than ok or cancel picks neutral.
        int button = which.equals("ok") ? -1 : which.equals("cancel") ? -2 : -3;
        View view = null;
        // Only the support and the framework AlertDialog are checked; any other dialog type ends
        // with no button found.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            view = ((android.support.v7.app.AlertDialog) dialog).getButton(button);
        } else if (dialog instanceof android.app.AlertDialog) {
            view = ((android.app.AlertDialog) dialog).getButton(button);
        }
        if (view == null) {
            throw new IllegalStateException("the dialog has no " + which + " button");
        }
        view.performClick();
    }

    private int id(String name) {
        // The app's ids are tried first, then the framework's, so names such as android's list id
        // also resolve; 0 from both lookups means there is no such id.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    private View find(String name) {
        int id = id(name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When a dialog is showing and holds the id, its view wins over the activity's.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        View view = current().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on this screen");
        }
        return view;
    }

    /** The shown view whose text is TEXT, for views without an id (the dashboard's tabs), or null. */
    private View withText(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void start(ShadowActivity.IntentForResult request) throws Exception {
        Intent intent = request.intent;
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> previous = stack.peek();
        // A screen that is already finishing is left as it is; step destroys it later.
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // stack and requests are always pushed together, which keeps each screen paired with its
        // starting request.
        stack.push(controller);
        requests.push(request);
        controller.setup();
    }

    /** Steps the main looper and real time until the app is quiet: started activities are followed, finished ones
     * dropped, permission requests answered "allow". */
    private void settle() throws Exception {
        // Stops after four quiet steps in a row, about 1 s of looper time with nothing started or
        // finished, or after 200 steps (about 50 s of looper time) in any case.
        for (int quiet = 0, i = 0; quiet < 4 && i < 200; i++) {
            quiet = step(250) ? 0 : quiet + 1;
        }
    }

    /**
     * Returns true when a permission was answered, a screen was pushed or a screen was popped;
     * parked camera scans, outside intents, toasts and screens dropped below the top do not count.
     */
    private boolean step(long millis) throws Exception {
        boolean changed = false;
        // idleFor advances the looper clock so that delayed posts run. The real sleep gives
        // network threads time to deliver, and the second idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every activity start the app recorded since the last step, in order.
        ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
        while (next != null) {
            // An intent without a component gets an empty target and, unless it is a permission
            // request, reaches the last branch and is only printed.
            String target = next.intent.getComponent() == null ? "" : next.intent.getComponent().getClassName();
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                allow(next);
                changed = true;
            } else if (target.equals(CAMERA_SCAN)) {
                cameraScan = next;
                System.out.println("(camera scan started: answer with `scan TAG`)");
            } else if (target.startsWith(app.getPackageName())) {
                start(next);
                shadowOf(Looper.getMainLooper()).idle();
                show();
                changed = true;
            } else {
                System.out.println("(the app asked the system for: " + next.intent + ")");
            }
            next = shadowOf(app).getNextStartedActivityForResult();
        }
        // Unwinds finished screens from the top one at a time. The screen below is restarted,
        // receives the finished screen's result code and intent if it started that screen for a
        // result, and is then resumed.
        while (stack.size() > 0 && current().isFinishing()) {
            Activity done = current();
            stack.pop().pause().stop().destroy();
            ShadowActivity.IntentForResult started = requests.pop();
            changed = true;
            dropFinishedBelowTop();
            if (stack.isEmpty()) {
                System.out.println("(the app closed its last screen)");
                // System.exit ends the JVM, so the run stops as soon as the app closes its last
                // screen.
                System.exit(0);
            }
            stack.peek().restart();
            if (started.requestCode >= 0) {
                shadowOf(current()).receiveResult(started.intent, shadowOf(done).getResultCode(),
                        shadowOf(done).getResultIntent());
            }
            stack.peek().resume();
            show();
        }
        dropFinishedBelowTop();
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            System.out.println("toast: " + toast);
        }
        return changed;
    }

    /** Answers a permission request "allow", as a user taps it, through the result the system hands back. */
    private void allow(ShadowActivity.IntentForResult request) {
        // Each permission named in the request is granted on the shadow application and answered
        // PERMISSION_GRANTED, in a results array of the same length.
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shadowOf(app).grantPermissions(names);
        System.out.println("(allowed " + String.join(", ", names) + ")");
        // The answer goes to the current activity under RESULT_OK, in the two extras a permission
        // result carries.
        shadowOf(current()).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Screens that finished while another lay over them (a splash that opened the login) are gone. */
    private void dropFinishedBelowTop() {
        // With fewer than two screens, nothing lies below the top.
        if (stack.size() < 2) {
            return;
        }
        java.util.Iterator<ActivityController<? extends Activity>> screens = stack.iterator();
        java.util.Iterator<ShadowActivity.IntentForResult> starts = requests.iterator();
        // Both iterators skip the top entry so it is never dropped here; a finished top screen is
        // handled by step's unwind instead.
        screens.next();
        starts.next();
        while (screens.hasNext()) {
            ActivityController<? extends Activity> below = screens.next();
            // starts advances together with screens, so remove drops the request that belongs to
            // the dropped screen.
            starts.next();
            if (below.get().isFinishing()) {
                below.destroy();
                screens.remove();
                starts.remove();
            }
        }
    }

    /**
     * Prints the screen's class name, its title and its visible text views in tree order, then any
     * showing dialog, saving a PNG of each.
     */
    private void show() throws Exception {
        Activity activity = current();
        lastShown = activity;
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        if (activity.getTitle() != null) {
            System.out.println("title: " + activity.getTitle());
        }
        View decor = activity.getWindow().getDecorView();
        print(decor, "");
        save(decor, activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            View dialogDecor = dialog.getWindow().getDecorView();
            print(dialogDecor, "");
            save(dialogDecor, activity.getClass().getSimpleName() + "-dialog");
        }
    }

    private void print(View view, String indent) {
        // A hidden view is skipped along with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // CompoundButton is checked before Button because it is a Button subclass; checkboxes
            // therefore print as [x] or [ ] instead of button.
            String kind = view instanceof EditText ? "field" : view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? "[x]" : "[ ]") : view instanceof Button ? "button" : "text";
            // Empty text falls back to the hint in parentheses. A view with neither is printed
            // only when it is an EditText, so empty fields still appear.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty() || view instanceof EditText) {
                // Newlines become spaces so that each view prints on one line.
                System.out.println(indent + kind + idName(view) + ": " + shown.replace('\n', ' '));
            }
            if (text.getError() != null) {
                System.out.println(indent + "error" + idName(view) + ": " + text.getError());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            // getResourceEntryName throws for ids that are not in the resources, such as ids
            // generated at run time; those views print without a name.
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void save(View root, String name) throws Exception {
        // A view that was never laid out has zero size, and createBitmap would reject it, so
        // nothing is saved.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files are numbered by a running count; for example, the third save, taken of ActLogin's
        // dialog, is 03-ActLogin-dialog.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screen saved: " + file.getPath() + ")");
    }
}
