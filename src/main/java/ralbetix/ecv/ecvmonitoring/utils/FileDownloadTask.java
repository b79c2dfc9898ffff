/*
 * Each task streams one url into dir/fileName on a background thread. A static count of created
 * tasks decides when the last one to finish triggers the image load.
 */
package ralbetix.ecv.ecvmonitoring.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ralbetix.ecv.ecvmonitoring.cctv.CctvMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file from the server into dir; when the last of the started downloads is in,
 * the activity shows the images
 */
public class FileDownloadTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Counts tasks from construction, not from execution, so a task that is built but never run
     * keeps the count above zero.
     */
    private static int pending;
    private final String url;
    private final String fileName;
    private final File dir;
    private final CctvMainActivity activity;

    public FileDownloadTask(Context context, String url, String fileName, File dir, CctvMainActivity activity) {
        this.url = url;
        this.fileName = fileName;
        this.dir = dir;
        this.activity = activity;
        pending++;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File file = new File(dir, fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } finally {
                connection.disconnect();
            }
            return true;
        } catch (Exception e) {
            Log.e(getClass().getName(), "error when downloading " + url, e);
            // Removes any partial file, so a failed download leaves nothing behind.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        // Runs whatever the result, so failed downloads count too. With three tasks, the images
        // load once, when the third one finishes.
        if (--pending == 0)
            activity.loadCameraImages(dir.toString(), CctvMainActivity.iconFileNames, CctvMainActivity.cameraImageViews);
    }
}
