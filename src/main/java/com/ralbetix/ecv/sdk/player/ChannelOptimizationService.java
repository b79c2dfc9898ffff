/*
 * Runs connection-timing probes against one URL or a list of URLs on the IntentService worker
 * thread, posting a TimingReport per successful probe on the default EventBus. onHandleIntent
 * reads the URL or URLs from the intent extras according to the action and calls
 * measureConnectionTime for each. A String event "stop_service" arriving through the same bus sets
 * stopRequested and stops the service. The multi-URL loop checks stopRequested before each URL.
 * The bus registration made in onCreate is removed in onDestroy, so stop events reach the service
 * only while it exists.
 */
package com.ralbetix.ecv.sdk.player;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChannelOptimizationService extends IntentService
{
    /**
     * Volatile because onEvent runs on whichever thread posts the event, while onHandleIntent
     * reads the flag on the worker thread.
     */
    private volatile boolean stopRequested = false;
    private static String logTag = "ChOptimizationService";
    public ChannelOptimizationService() {
        super("ChannelOptimizationService");
    }

    //<editor-fold desc="Service lifecycle methods">
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Registration must come before any intent is handled, or a stop event posted during a
        // probe would never reach onEvent.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }
    //</editor-fold>

    //region Intent handling
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(String action) {
        // Every String posted on the default bus arrives here, and any value other than
        // "stop_service" is ignored.
        if (action.equals("stop_service")) {
            stopRequested = true;
            stopSelf();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        // An intent without an action returns before stopRequested is reset, so it changes no
        // state.
        if (action == null || action.isEmpty()) {
            return;
        }

        // Reset per intent, so a stop that arrived during an earlier request does not cancel this
        // one.
        stopRequested = false;
        if (action.equals("single_channel_optimization_request")) {

            // The measured time is discarded; failures are only printed.
            try {
                String url = intent.getStringExtra("single_channel_url");
                measureConnectionTime(url);
            } catch (Exception ex)  {
                ex.printStackTrace();
            }
        } else if (action.equals("multiple_channel_optimization_request")) {
            String[] urls = intent.getStringArrayExtra("multiple_channel_key");
            for (String url : urls) {
                // The flag is only read between URLs, so a probe already running finishes before
                // the loop returns.
                if (stopRequested)
                    return;
                // A failure on one URL is swallowed and the loop goes on to the next one.
                try {
                    measureConnectionTime(url);
                } catch (Exception ex) {
                }
            }
        }
    }
    //endregion

    //region Internal stuff
    private long measureConnectionTime(String address) throws IOException {
        // Returns wall-clock milliseconds from before URL parsing to after the connection is closed.
        // Any IOException, including a malformed URL, reaches the caller.
        long result;
        long opening_match_time;
        long inputStream_dls_match_time;
        long read_time;
        long connect_time;
        long disconnect_match_time;

        // open_time feeds the total that is returned, and beginning feeds the openConnection
        // phase.
        long open_time = System.currentTimeMillis();
        long beginning = System.currentTimeMillis();

        String manifest = address;
        TimingReport report = new TimingReport();
        report.title = address;
        URL url = new URL(manifest);
        // openConnection only builds the connection object; the network work is timed separately
        // in connect() and getInputStream().
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

        long chg_time_open = System.currentTimeMillis();
        opening_match_time = chg_time_open - beginning;
        report.openTiming = new TimingRecord("OpenConnection", opening_match_time);
        long start_new = System.currentTimeMillis();
        urlConnection.connect();
        long chg_time_cnt = System.currentTimeMillis();
        connect_time = chg_time_cnt - start_new;
        report.connectTiming = new TimingRecord("connect", connect_time);
        long before_iss = System.currentTimeMillis();
        // getInputStream waits for the response headers, and for an HTTP error status it throws an
        // IOException, so no report is posted.
        InputStream in = urlConnection.getInputStream();
        long chg_iss = System.currentTimeMillis();
        inputStream_dls_match_time = chg_iss - before_iss;
        report.inputStreamTiming = new TimingRecord("getInputStream", inputStream_dls_match_time);
        long start_read = System.currentTimeMillis();
        // read at most 10 chunks of 1 kB
        int count = 0;
        byte[] bytesIn = new byte[1 * 1024];
        int read;
        try {
            // The loop ends at end of stream or after the tenth read, because count counts reads
            // and not bytes. For example, ten reads returning 512 bytes each stop after 5120
            // bytes.
            while ((read = in.read(bytesIn)) > 0) {
                count++;
                if (count == 10) {
                    break;
                }
            }
        } catch (IOException e) {
            // The stream and the connection are closed before rethrowing, and the report is not
            // posted.
            in.close();
            urlConnection.disconnect();
            throw e;
        }
        long end_read = System.currentTimeMillis();
        read_time = end_read - start_read;
        report.readTiming = new TimingRecord("read first 10kb (segments 1kb)", read_time);
        long disconnect_start = System.currentTimeMillis();
        // The timing labelled "disconnect" measures closing the stream and the connection.
        in.close();
        urlConnection.disconnect();
        long disconnect_dls_match_time = System.currentTimeMillis();
        disconnect_match_time = disconnect_dls_match_time - disconnect_start;
        report.disconnectTiming = new TimingRecord("disconnect", disconnect_match_time);

        result = System.currentTimeMillis() - open_time;
        // The report is posted only after all five records are set, so subscribers never see a
        // partial report.
        org.greenrobot.eventbus.EventBus.getDefault().post(report);
        return result;
    }

    /**
     * One probe's result: title is the probed address and each record is one timed phase.
     */
    protected final class TimingReport {
        public String title;
        public TimingRecord openTiming;
        public TimingRecord connectTiming;
        public TimingRecord inputStreamTiming;
        public TimingRecord readTiming;
        public TimingRecord disconnectTiming;
    }

    /**
     * An immutable label and millisecond pair for one phase.
     */
    protected final class TimingRecord {
        public final String label;
        public final long value;
        /**
         * Callers pass millisecond differences of System.currentTimeMillis().
         */
        public TimingRecord(String label, long millis) {
            this.label = label;
            this.value = millis;
        }
    }

    //endregion

}
