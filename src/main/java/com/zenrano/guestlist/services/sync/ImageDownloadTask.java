/*
 * Downloads one image from a URL into the app's external files directory and reports the saved
 * path, or a failure, to an ImageListener. onPreExecute builds a cancelable loading dialog.
 * doInBackground streams the response to disk in 16 KB chunks, decodes a bitmap downsampled
 * against the screen size and hands it to FileUtils.saveBitmap with the target file. onPostExecute
 * dismisses the dialog, calls the listener and recycles the bitmap. The downloaded, failed and
 * cancelled flags are set by the background work or by the dialog, and they decide which outcome
 * onDownloadFinished reports.
 */
package com.zenrano.guestlist.services.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActToolbarBase;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.FileUtils;
import com.zenrano.guestlist.util.ProgressUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ImageDownloadTask extends AsyncTask<String, Void, String> {

    /**
     * This must be an ActToolbarBase activity, because calculateInSampleSize casts it to read the
     * display size.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private URL url;
    private String fileName;
    /**
     * Called on the UI thread from onPostExecute with either the saved path or a failure, and not
     * called at all after a user cancel.
     */
    private ImageListener listener;
    /**
     * Destination passed to FileUtils.saveBitmap together with fileName for the decoded bitmap.
     */
    private File file;
    private Bitmap bitmap;

    public interface ImageListener {
        void onSuccess(String imagePath);

        void onFailure();
    }

    private String filePath;
    /**
     * downloaded means a non-empty file was written. failed covers empty files, I/O errors and
     * cancellation. cancelled is raised only by the dialog's cancel listener.
     */
    private boolean downloaded;
    private boolean failed;
    private boolean cancelled;
    private LoadingDialog progressDialog;

    public ImageDownloadTask(Context context, URL url, String fileName, ImageListener listener, File file) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.listener = listener;
        this.file = file;
    }

    @Override
    protected void onPreExecute() {
        try {
            progressDialog = new LoadingDialog(context, context.getString(R.string.progress_loading_image));
            // Back or a touch outside cancels the dialog, which only raises the cancelled flag.
            // The copy loop notices it at its next chunk.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            cancelled = true;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        FileOutputStream output = null;
        InputStream input = null;
        AppUtils.clearCache(context);
        try {
            URLConnection urlConnection = url.openConnection();
            // Only HTTPS connections get the app's SSL socket factory, and only when
            // createSslContext returns one. Otherwise the connection keeps its default factory.
            if(urlConnection instanceof HttpsURLConnection)
            {
                HttpsURLConnection connection = (HttpsURLConnection)urlConnection;
                SSLContext sslContext = VolleySingleton.createSslContext(context);
                if(sslContext!=null) {
                    connection.setSSLSocketFactory(sslContext.getSocketFactory());
                }
            }

            input = new BufferedInputStream(urlConnection.getInputStream(), 16384);
            // An earlier file with the same name is deleted and recreated, so the download
            // replaces it instead of appending to it.
            filePath = context.getExternalFilesDir(null) + "/" + context.getString(R.string.sdcard_dir_name_credentials_images) + "/" + fileName;
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            //Write the image to the file.
            output = new FileOutputStream(f);
            byte data[] = new byte[16384];
            int count;
            try {
                while ((count = input.read(data)) != -1) {
                    // Cancellation or interruption is raised as an OutOfMemoryError. The catch
                    // below then handles it like a real out-of-memory failure: failed is set and
                    // copying stops.
                    if (Thread.currentThread().isInterrupted() || cancelled) {
                        throw new OutOfMemoryError("Thread isInterrupted");
                    }
                    output.write(data, 0, count);
                }
                output.flush();

                // A zero-length body counts as a failure even though no exception was thrown.
                if (f.length() < 1) {
                    failed = true;
                } else {
                    downloaded = true;
                    bitmap = decodeSampledBitmap();
                    FileUtils.saveBitmap(bitmap,fileName,file);
                }
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                failed = true;
            }
        } catch (IOException ioError) {
            ioError.printStackTrace();
            failed = true;
        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppUtils.clearCache(context);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        onDownloadFinished(result);
    }
    protected void onDownloadFinished(String result) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cancelled download loses its partial file. Because failed is also true then, control
        // reaches the else branch, where downloaded is still false, so no listener call is made.
        if (cancelled) {
            deleteLocalFile();
        }
        if (failed && !cancelled) {
            listener.onFailure();
            deleteLocalFile();
        } else {
            if (downloaded) {
                listener.onSuccess(filePath);
            }

            // The bitmap was only needed for saveBitmap, so it is recycled here. Listeners get the
            // path, not the bitmap.
            if(bitmap!= null){
                bitmap.recycle();
                bitmap= null;
            }
        }
        super.onPostExecute(result);
        ProgressUtils.dismissProgress();
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes the
     * pixels at the chosen sample size.
     */
    private Bitmap decodeSampledBitmap() {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath,options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
    /**
     * Returns the largest power of two that keeps both halves of the image at least as large as
     * the screen. For an 8000x6000 image on a 1080x1920 screen, the halves are 4000 and 3000.
     * Since 3000>=1920 and 4000>=1080, the value becomes 2, then 1500<1920 stops the loop, so the
     * result is 2. An image no larger than the screen keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((ActToolbarBase)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth=displayMetrics.widthPixels;
        int screenHeight= displayMetrics.heightPixels;
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > screenHeight || width > screenWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= screenHeight
                    && (halfWidth / inSampleSize) >= screenWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            File file = new File(filePath);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void deleteLocalFile() {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists())
                file.delete();
        }
    }
}
