/*
 * Launch screen that prepares the app and then opens the login screen. onCreate first finishes a
 * duplicate launcher start when the app's task already exists. It then asks, on Android 6.0 or
 * later, for storage permission and then camera permission. When that chain ends, granted or not,
 * startDelayedLogin opens ActLogin after splashDelayMs and finishes this screen. Database indexes
 * are created in onCreate on both the older and newer Android paths.
 */
package com.zenrano.guestlist.activites;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.fragments.CertDownloadFragment;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.Logger;

public class ActSplashScreen extends AppCompatActivity {

    //Delay before the login screen is opened
    private static int splashDelayMs = 1000;
    Handler delayHandler;
    Runnable launchRunnable;
    private ProgressBar splashProgress;
    private AppPreferences appConfigStore;
    /**
     * Request codes tell the two permission results apart. As final ints set from constants, they
     * can be used as case labels.
     */
    private final int storageRequestCode = 112;

    private final int cameraRequestCode = 198;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the root check, so it happens even when this launch is about to finish
        // early.
        CertDownloadFragment.newInstance(getSupportFragmentManager());
        // A launcher start while other activities are already in the task finishes here, so the
        // existing task is reopened instead of restarting the flow.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                Logger.info("ActivitySplash", "Splash Activity is not the root. Finishing Splash Activity instead of launching.");
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_splash);
        splashProgress = (ProgressBar) findViewById(R.id.progressBarSplash);
        appConfigStore = new AppPreferences(getApplicationContext());

        if (AppUtils.isMarshmallowOrLater()) {
            requestStoragePermission();
        } else {

            // Before Android 6.0, permissions are granted at install time, so login is scheduled
            // at once.
            startDelayedLogin();
        }
        initDatabaseIndexes();



    }

    private void initDatabaseIndexes() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // Each statement throws once its index exists. The first failure jumps to the catch,
            // so on such a launch the statements after it are not run.
            db.execSQL("CREATE INDEX `quick_credential_facilities_idx` ON `quick_credentials_facilities` ( `facility_id` ASC, `quick_credential_mapping_id` ASC )");
            db.execSQL("CREATE INDEX `quick_credentials_idx` ON `quick_credentials` ( `credential_id` ASC, `RFID` ASC )");
            db.execSQL("CREATE INDEX `issue_history_tags` ON `credential_issue_history` ( `RFID` ASC, `guest_mapping_id` ASC  )");
            db.execSQL("CREATE INDEX `credential_idx` ON `credentials` ( `badge_tag` ASC, `guest_id` ASC )");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeDatabase pairs with openDatabase above and runs even when a statement fails.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public void startDelayedLogin() {

        delayHandler = new Handler();

        launchRunnable = new Runnable() {
            @Override
            public void run() {
                splashProgress.setVisibility(View.GONE);
                Intent intentLogin = new Intent(ActSplashScreen.this, ActLogin.class);
                startActivity(intentLogin);
                finish();
            }
        };
        // The no-argument Handler posts to the main thread's looper, so the runnable runs on the
        // UI thread.
        delayHandler.postDelayed(launchRunnable, splashDelayMs);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Toast.makeText(this, "Application closing..", Toast.LENGTH_SHORT).show();
        // Removing the runnable stops the login screen from opening after Back. delayHandler is
        // set only once startDelayedLogin has run.
        delayHandler.removeCallbacks(launchRunnable);
    }

    private void requestStoragePermission() {
        if (AppUtils.isMarshmallowOrLater()) {
            // Storage is asked for first; if it is already granted, the chain goes straight to the
            // camera request.
            if (!AppUtils.hasPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, storageRequestCode);
            } else {
                requestCameraPermission();
            }
        }
    }


    private void requestCameraPermission() {
        if (AppUtils.isMarshmallowOrLater()) {
            if (!AppUtils.hasPermission(getApplicationContext(), Manifest.permission.CAMERA)) {
                AppUtils.requestPermission(this, Manifest.permission.CAMERA, cameraRequestCode);
            } else {
                startDelayedLogin();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case storageRequestCode:
                // An empty result means the request was interrupted. Denied, interrupted or
                // granted, every outcome moves on to the camera request.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {


                    if (AppUtils.isMarshmallowOrLater()) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            requestCameraPermission();
                        } else {
                            requestCameraPermission();
                        }
                    }
                } else {
                    requestCameraPermission();
                }
                break;
            case cameraRequestCode:
                // Every outcome of the camera request ends in startDelayedLogin, so the app
                // reaches login without camera permission too.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {


                    if (AppUtils.isMarshmallowOrLater()) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            startDelayedLogin();
                        } else {
                            startDelayedLogin();
                        }
                    }
                } else {
                    startDelayedLogin();
                }
                break;
        }
    }
}
