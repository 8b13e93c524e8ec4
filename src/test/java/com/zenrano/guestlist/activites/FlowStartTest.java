/*
 * Robolectric checks of the first two screens a user sees, the splash screen and the login screen.
 * The splash case answers each runtime permission request through allow(), then advances the main
 * looper's clock to find when the next screen starts. The login case clicks the login button with
 * its fields filled one at a time and expects the last click to throw inside
 * AppUtils.isNetworkAvailable. nextScreen() and firstAppFrame() filter what the shadows record, so
 * permission intents and library stack frames are left out of the assertions.
 */
package com.zenrano.guestlist.activites;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.util.AppUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The splash and login screens as a new user meets them: the splash screen asks for storage and then camera
 * permission and opens the login screen a second after "allow"; the login screen checks its fields
 * and, with both filled, stops where AppUtils.isNetworkAvailable needs a withheld string.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowStartTest {

    @Test
    public void splashAsksStorageThenCameraAndOpensLoginAfterItsDelay() {
        // setup() runs the activity through create, start and resume, so the first permission
        // request is already recorded when the shadow is read.
        ActivityController<ActSplashScreen> controller = Robolectric.buildActivity(ActSplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ActSplashScreen splash = controller.get();
        ShadowActivity shadow = shadowOf(splash);

        // Storage is asked for alone, as a one-element array, before any camera request.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);
        // The camera request is only expected after this grant is handed back, which checks that
        // the two requests come in sequence rather than together.
        allow(splash);

        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadow.getLastRequestedPermission().requestedPermissions);
        allow(splash);

        // 900 ms stops 100 ms short of a one-second delay, so nothing may be started yet; the next
        // 100 ms reach 900 + 100 = 1000 ms and must start the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
        assertNull(nextScreen(shadow));
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(ActLogin.class.getName(), nextScreen(shadow).getComponent().getClassName());
        // Exactly one screen is started, not one per granted permission.
        assertNull(nextScreen(shadow));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginChecksItsFieldsThenStopsAtTheNetworkCheck() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        EditText username = (EditText) login.findViewById(R.id.edtActLoginUsername);
        EditText password = (EditText) login.findViewById(R.id.edtActLoginPassword);

        // With both fields empty, only the username error is checked; the password error is
        // checked once a username is given.
        login.findViewById(R.id.btnActLoginLogin).performClick();
        assertEquals(login.getString(R.string.username_required), username.getError().toString());

        username.setText("admin");
        login.findViewById(R.id.btnActLoginLogin).performClick();
        assertEquals(login.getString(R.string.password_required), password.getError().toString());

        password.setText("secret");
        // fail() throws an AssertionError, which is not a RuntimeException, so the catch cannot
        // swallow it and the test fails if the click returns normally.
        try {
            login.findViewById(R.id.btnActLoginLogin).performClick();
            fail("login went past AppUtils.isNetworkAvailable");
        } catch (RuntimeException e) {
            // The stack is read from the top down, so this is the app frame closest to the throw,
            // skipping any platform or library frames above it.
            StackTraceElement frame = firstAppFrame(e);
            assertEquals(AppUtils.class.getName() + ".isNetworkAvailable",
                    frame.getClassName() + "." + frame.getMethodName());
        }
        // The button is expected to be disabled even though the attempt threw, so the screen must
        // disable it before the network check.
        assertFalse(login.findViewById(R.id.btnActLoginLogin).isEnabled());
    }

    /** "Allow" as the system hands it back: the result of the permission request the splash started. */
    private static void allow(ActSplashScreen splash) {
        // Other results started by the splash are skipped until the permission request itself
        // turns up; if the queue runs out, request becomes null and the loop throws.
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(splash).getNextStartedActivityForResult();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction()));
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The permissions are granted on the application first, so any later permission check by
        // the splash also sees them granted.
        shadowOf(splash.getApplication()).grantPermissions(names);
        // The results array holds one PERMISSION_GRANTED entry, matching the single permission
        // each request carries.
        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    /** The next screen started, past the permission dialogs. */
    private static Intent nextScreen(ShadowActivity shadow) {
        Intent intent;
        do {
            // Permission requests carry an action and no component, so skipping component-less
            // intents leaves only real screens; null means nothing else was started.
            intent = shadow.getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The app's own frame where the exception was thrown. */
    private static StackTraceElement firstAppFrame(Throwable e) {
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().startsWith("com.zenrano.guestlist")) {
                return frame;
            }
        }
        // When no app frame is found, a frame with empty names is returned, so the caller's
        // assertEquals fails with a readable message instead of a NullPointerException.
        return new StackTraceElement("", "", null, 0);
    }
}
