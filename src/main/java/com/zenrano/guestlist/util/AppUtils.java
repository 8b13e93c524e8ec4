/*
 * Static helpers shared across the app for runtime permissions, connectivity checks, dialogs and
 * snackbars, unit conversion, notification sound and vibration, avatar loading, date checks, view
 * tinting and cache clearing. Most methods are stateless and read their settings from
 * AppPreferences or from decoded string constants. isNetworkAvailable also writes the shared
 * ConnectionState.status flag. CipherUtils builds its key with getDefaultPattern. Many helpers
 * catch their own exceptions and return a default value instead of throwing.
 */
package com.zenrano.guestlist.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.text.StringTableDecoder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.state.ConnectionState;
import com.zenrano.guestlist.items.AlertMessageDialog;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    private static final String stringKey = StringTableDecoder.decode(62);

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(23)
    public static void requestPermission(Activity context, String permission, int requestCode) {
        ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
    }

    @TargetApi(23)
    public static void requestFragmentPermission(Fragment fragment, String permission, int requestCode) {
        fragment.requestPermissions(new String[]{StringTableDecoder.decode(0)}, requestCode);
    }

    public static String getSecureSettingValue(Activity context) {
        String value = Settings.Secure.getString(context.getContentResolver(), StringTableDecoder.decode(1));
        return value;
    }

    /**
     * Returns true when there is no login entity or it has no device settings, so a device without
     * a stored manage-mode password is let in with any PIN. Otherwise the stored password must
     * equal the entered PIN exactly; a null stored password would throw here.
     */
    public static boolean checkManageModePassword(LoginDataEntity loginDataEntity, String enteredPinCode) {
        if (loginDataEntity == null) {
            return true;
        } else if (loginDataEntity.getDeviceSettings() == null) {
            return true;
        } else if (loginDataEntity.getDeviceSettings().getManageModePassword().equals(enteredPinCode)) {
            return true;
        }

        return false;
    }

    public static void showMessage(Context context, String title, String message) {
        new AlertMessageDialog(context, message, title);
    }

    public static void showAlert(Context context, String title, String message) {
        // Only the message and a fixed true flag travel in the intent; the receiving activity
        // reads them under the decoded keys.
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra(StringTableDecoder.decode(2), message);
        intent.putExtra(StringTableDecoder.decode(3), true);
        context.startActivity(intent);
    }

    /**
     * Shows the snackbar before returning it, so the caller only needs the result to dismiss it or
     * change it further.
     */
    public static Snackbar makeSnackbar(View container, String message, int duration) {
        Snackbar snackbar = Snackbar.make(container, message, duration);

        View view = snackbar.getView();
        int color = container.getContext().getResources().getColor(R.color.colorPrimary);
        view.setBackgroundColor(color);

        snackbar.show();
        return snackbar;
    }

    /**
     * Mobile is checked before wifi, and either one being connected counts as available. The
     * result is also mirrored into the shared ConnectionState.status, with 1 for connected and 0
     * for not, so other code can read the last known state without calling this again.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean networkAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringTableDecoder.decode(4));
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        try {
            if (mobileInfo.isConnected()) {
                networkAvailable = true;
                ConnectionState.status = 1;
            } else if (wifiInfo.isConnected()) {
                networkAvailable = true;
                ConnectionState.status = 1;
            } else {
                ConnectionState.status = 0;
            }
        } catch (Exception e) {
            if (wifiInfo.isConnected()) {
                networkAvailable = true;
                ConnectionState.status = 1;
            } else {
                ConnectionState.status = 0;
            }
        }

        return networkAvailable;
    }

    public static boolean isValidText(String text) {
        boolean flag = false;
        // Null, blank, and one decoded value (matched ignoring case) all count as invalid;
        // anything else is valid.
        if (text != null && text.trim().length() > 0 && !text.equalsIgnoreCase(StringTableDecoder.decode(5)))
            flag = true;
        return flag;
    }

    public static String getCurrentDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(StringTableDecoder.decode(6));
        return formatter.format(currentTime);
    }

    /**
     * Adds 0.5 as a rounding bias but still returns a float, so callers that cast to int get a
     * rounded value. For example, density 2.0 and 10 dp give 20.5, which casts to 20.
     */
    public static float dpToPx(Resources res, float densityDpi) {
        float density = res.getDisplayMetrics().density;
        return densityDpi * density + 0.5f;
    }

    public static float spToPx(Resources res, float spValue) {
        float fontScale = res.getDisplayMetrics().scaledDensity;
        return spValue * fontScale;
    }

    public static int pxToSp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return Math.round(pxValue / scale);
    }

    /**
     * Unlike the Resources overload, this one rounds. For example, scaledDensity 3.0 and 14 sp
     * give 42.
     */
    public static int spToPx(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return Math.round(spValue * scale);
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Sound and vibration are gated by two separate preference pairs, so either, both or neither
     * may fire. Each gate needs its key to be non-empty and its value to equal a decoded constant,
     * ignoring case. Any exception, including one from a missing system service, is only printed.
     */
    public static void playNotificationFeedback(final Context context, AppPreferences appPreferences) {
        try {
            if (!TextUtils.isEmpty(appPreferences.getString(
                    StringTableDecoder.decode(9))) && appPreferences.getString(
                    StringTableDecoder.decode(10)).equalsIgnoreCase(
                    StringTableDecoder.decode(11))) {

                final Ringtone r;
                // A stored ringtone URI is used when present; otherwise the system default
                // notification sound plays.
                if (!TextUtils.isEmpty(appPreferences.getString(
                        StringTableDecoder.decode(12)))) {
                    Uri sound = Uri.parse(appPreferences.getString(
                            StringTableDecoder.decode(13)));
                    r = RingtoneManager.getRingtone(context, sound);
                } else {
                    r = RingtoneManager.getRingtone(context,
                            Settings.System.DEFAULT_NOTIFICATION_URI);
                }

                r.play();

                // Handler() binds to the calling thread's Looper, so this method must run on a
                // looper thread. The ringtone is cut off after 2000 ms if it is still playing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (r.isPlaying())
                            r.stop();
                    }
                }, 2000);

            }

            if (!TextUtils.isEmpty(appPreferences.getString(
                    StringTableDecoder.decode(14))) && appPreferences.getString(
                    StringTableDecoder.decode(15)).equalsIgnoreCase(
                    StringTableDecoder.decode(16))) {
                Vibrator v = (Vibrator) context.getSystemService(
                        StringTableDecoder.decode(17));
                v.vibrate(100);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow and gates as playNotificationFeedback, with a log line at entry and at each
     * ringtone branch.
     */
    public static void logAndPlayNotificationFeedback(final Context context, AppPreferences appPreferences) {

        Logger.log(StringTableDecoder.decode(18), StringTableDecoder.decode(19));

        try {
            if (!TextUtils.isEmpty(appPreferences.getString(
                    StringTableDecoder.decode(20))) && appPreferences.getString(
                    StringTableDecoder.decode(21)).equalsIgnoreCase(
                    StringTableDecoder.decode(22))) {

                final Ringtone r;
                if (!TextUtils.isEmpty((appPreferences.getString(
                        StringTableDecoder.decode(23))))) {

                    Logger.log(StringTableDecoder.decode(24), StringTableDecoder.decode(25));
                    Logger.log(StringTableDecoder.decode(26), StringTableDecoder.decode(27)
                            + appPreferences.getString(StringTableDecoder.decode(28)));

                    Uri sound = Uri.parse(appPreferences.getString(
                            StringTableDecoder.decode(29)));
                    r = RingtoneManager.getRingtone(context, sound);
                } else {

                    Logger.log(StringTableDecoder.decode(30), StringTableDecoder.decode(31));

                    r = RingtoneManager.getRingtone(context,
                            Settings.System.DEFAULT_NOTIFICATION_URI);
                }

                r.play();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (r.isPlaying())
                            r.stop();
                    }
                }, 2000);

            }

            if (!TextUtils.isEmpty((appPreferences.getString(
                    StringTableDecoder.decode(32)))) && appPreferences.getString(
                    StringTableDecoder.decode(33)).equalsIgnoreCase(
                    StringTableDecoder.decode(34))) {
                Vibrator v = (Vibrator) context.getSystemService(
                        StringTableDecoder.decode(35));
                v.vibrate(100);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resizes to the full screen width and height in pixels, then center-crops. All exceptions are
     * swallowed, so a failure leaves the view with whatever it showed before.
     */
    public static void loadAvatar(final String url, final CircleImageView imageView, final Context context,
                                  final String host, final String buildingId) {

        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(StringTableDecoder.decode(36));
            windowManager.getDefaultDisplay().getMetrics(dm);

            final int w = dm.widthPixels;
            final int h = dm.heightPixels;

            // The local path is the external files dir, then a decoded segment, the building id,
            // another decoded segment and the url. Passing null to getExternalFilesDir gives the
            // app's root external files folder.
            File file = new File(
                    context.getExternalFilesDir(null) + StringTableDecoder.decode(37) + buildingId + StringTableDecoder.decode(38)
                            + url);

            // Load the local copy first; fall back to the remote image if that fails
            Picasso.with(context).load(file).resize(w, h).placeholder(R.drawable.ic_avatar_blue).centerCrop().error(R.drawable.ic_avatar_blue).networkPolicy(NetworkPolicy.OFFLINE).into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // The remote fallback reuses the same url appended to host, so host must end
                    // in a form the url can follow directly.
                    Picasso.with(context).load(host + url).resize(w, h).placeholder(R.drawable.ic_avatar_blue).centerCrop().error(R.drawable.ic_avatar_blue).into(imageView);
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Applies two string replacements in order, then falls back to a decoded default if nothing is
     * left. The stored preference must be non-null, or replace throws.
     */
    public static String getSanitizedValue(Context context) {
        AppPreferences appPreferences = new AppPreferences(context);
        String storedValue = appPreferences.getString(StringTableDecoder.decode(39));
        String sanitizedValue = storedValue.replace(StringTableDecoder.decode(40), StringTableDecoder.decode(41))
                .replace(StringTableDecoder.decode(42), StringTableDecoder.decode(43));

        if (TextUtils.isEmpty(sanitizedValue)) {
            sanitizedValue = StringTableDecoder.decode(44);
        }

        return sanitizedValue;
    }

    public static boolean isDateInRange(String startTime, String endTime) {

        boolean flag = false;

        try {
            SimpleDateFormat accessTimeFormat = new SimpleDateFormat(StringTableDecoder.decode(45), Locale.ENGLISH);

            Date startDate = accessTimeFormat.parse(startTime);
            Date endDate = accessTimeFormat.parse(endTime);
            // Formatting now and parsing it back gives the current time the same precision as the
            // pattern, so it compares fairly with the two parsed bounds.
            Date currentDate = accessTimeFormat.parse(accessTimeFormat.format(new Date()));

            Logger.log(StringTableDecoder.decode(46), StringTableDecoder.decode(47) + startDate);
            Logger.log(StringTableDecoder.decode(48), StringTableDecoder.decode(49) + endDate);
            Logger.log(StringTableDecoder.decode(50), StringTableDecoder.decode(51) + currentDate);

            // Both bounds are inclusive. Any parse failure lands in the catch and the method
            // returns false.
            if (currentDate.getTime() >= startDate.getTime() && currentDate.getTime() <= endDate.getTime()) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Uses the decoded default pattern unless the trimmed preference differs from a decoded value,
     * in which case the trimmed preference itself becomes the pattern. An invalid stored pattern
     * makes the constructor throw to the caller.
     */
    public static SimpleDateFormat getDateFormat(AppPreferences appPreferences) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(StringTableDecoder.decode(52), Locale.US);

        if (!appPreferences.getString(StringTableDecoder.decode(53)).trim().
                equals(StringTableDecoder.decode(54))) {
            dateFormat = new SimpleDateFormat(
                    appPreferences.getString(StringTableDecoder.decode(55)).trim(),
                    Locale.US);
        }

        return dateFormat;
    }

    public static boolean isValidValue(String value) {
        return !TextUtils.isEmpty(value) && !TextUtils.equals(StringTableDecoder.decode(56), value);
    }

    // Replaces a drawable pair inside the TextView internals, via reflection, with tinted copies
    public static void tintTextViewDrawables(EditText editText, int color) {
        // Reads a resource id from one TextView field and an owner object from another, then
        // stores two tinted drawables from that id into a field of the owner. Any Throwable, such
        // as a missing field, is ignored and the view keeps its look.
        try {
            Field field = TextView.class.getDeclaredField(
                    StringTableDecoder.decode(57));
            field.setAccessible(true);
            int drawableResId = field.getInt(editText);

            field = TextView.class.getDeclaredField(StringTableDecoder.decode(58));
            field.setAccessible(true);
            Object fieldOwner = field.get(editText);

            field = fieldOwner.getClass().getDeclaredField(StringTableDecoder.decode(59));
            field.setAccessible(true);
            Drawable[] drawables = {ContextCompat.getDrawable(editText.getContext(), drawableResId),
                    ContextCompat.getDrawable(editText.getContext(), drawableResId)};

            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            field.set(fieldOwner, drawables);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same reflection steps as tintTextViewDrawables, using the editor's cursor fields. target
     * must be a TextView, or getInt throws and the call does nothing.
     */
    public static void tintCursor(View target, int color) {
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(target);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(target);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = ContextCompat.getDrawable(target.getContext(), mCursorDrawableRes);
            drawables[1] = ContextCompat.getDrawable(target.getContext(), mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (final Throwable ignored) {
        }
    }

    // Dialog titles use the regular font; nothing in the app turns bold titles on.
    public static boolean isBoldTextEnabled() {
        return false;
    }

    public static String getDefaultPattern() {
        return StringTableDecoder.decode(60);
    }

    /**
     * Walks the tree depth-first. TextView is tested before ViewGroup, so every TextView, EditText
     * included, gets white text, white hint colour and the search hint text.
     */
    public static void setWhiteTextRecursive(View view) {
        if (view == null)
            return;

        if (view instanceof TextView) {
            ((TextView) view).setTextColor(Color.WHITE);
            ((TextView) view).setHintTextColor(Color.WHITE);
            ((TextView) view).setHint(R.string.guests_search_hint);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setWhiteTextRecursive(viewGroup.getChildAt(i));
            }
        }
    }

    public static String getCurrentTimestamp() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(StringTableDecoder.decode(61), Locale.US);
        return df.format(c.getTime());
    }

    /**
     * Returns false when the cache dir is missing, is not a directory, or any deletion fails. A
     * successful run also deletes the cache directory itself.
     */
    public static boolean clearCache(Context context) {
        boolean result = false;

        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                result = deleteRecursively(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory.
     * The first child that fails stops the walk and returns false, leaving the rest in place. A
     * plain file skips the loop and is deleted directly.
     */
    private static boolean deleteRecursively(File fileOrDirectory) {
        boolean result = false;
        try {
            // Delete children files
            if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = AppUtils.deleteRecursively(new File(fileOrDirectory, children[i]));

                    if (!success)
                        return result;
                    }
            }
            // The directory is now empty so delete it
            result = fileOrDirectory.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
