package com.zenrano.guestlist.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Downloads a certificate file asynchronously.
 */

public class CertDownloadFragment extends Fragment {
    private Context context;
    private CertDownloadTask downloadTask;
    private String certUrl;

    public static CertDownloadFragment newInstance(FragmentManager fragmentManager) {
        CertDownloadFragment fragment = new CertDownloadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragmentManager.beginTransaction().add(fragment, CertDownloadFragment.class.getName()).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        certUrl = "http://api.example" + getString(R.string.url_get_cert_production);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        //kill any existing running task
        cancelDownload();

        //start download
        downloadTask = new CertDownloadTask();
        downloadTask.execute(certUrl);
    }

    /**
     * AsyncTask to download file from web.
     */
    private class CertDownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return downloadCert(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        /**
         * Carries out HTTP call and writes the response body to a file.
         */
        protected String downloadCert(String... params) {
            HttpURLConnection connection = null;
            InputStream stream = null;
            String fileName = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(3000);
                connection.setConnectTimeout(3000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();

                //check if server response code is success
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP error code: " + responseCode);
                }
                // Retrieve the response body as InputStream.
                stream = connection.getInputStream();
                if (stream != null) {
                    //with the stream we have, write it to file, we only need file name from this
                    fileName = writeToFile(stream, 8192);
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            Logger.log("FragCertDownload", "File path:-" + fileName);
            return fileName;
        }

        /**
         * Delivers result of the download.
         * @param fileName path of the written file, or null on failure
         */
        protected void deliverResult(String fileName){
            super.onPostExecute(fileName);
        }

    }

    /**
     * Cancel download
     */
    private void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    /**
     * Writes incoming InputStream to file. It will write only till
     * noOfBytes are written.
     * @param inputStream input stream to read and write
     * @param noOfBytes total no of bytes to write.
     * @return absolute path of the file which has been written with downloaded stream
     * @throws IOException
     */
    private String writeToFile(InputStream inputStream, int noOfBytes) throws IOException {
        File cert = new File(context.getFilesDir(), "isscommand.bks");
        FileOutputStream fileOutputStream = new FileOutputStream(cert);
        try {
            int totalBytes = noOfBytes;
            byte[] byteArray = new byte[totalBytes];
            int bytesRead;
            while ((bytesRead = inputStream.read(byteArray)) != -1) {
                if (totalBytes <= 0) {
                    break;
                }
                if (bytesRead > totalBytes) {
                    bytesRead = totalBytes;
                }
                Logger.log("FragCertDownload", "File write :-" + bytesRead);

                fileOutputStream.write(byteArray, 0, bytesRead);

                totalBytes -= bytesRead;
            }
            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }
        Logger.log("FragCertDownload", "File write complete");
        return cert.getAbsolutePath();
    }


}
