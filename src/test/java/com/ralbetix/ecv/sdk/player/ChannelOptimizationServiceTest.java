/*
 * Drives ChannelOptimizationService through Robolectric against a LocalHttpServer and checks the
 * timing reports it posts on EventBus. The test class subscribes to collect the reports in order.
 * Each run starts the service by intent and handles that intent synchronously, so all reports are
 * in by the time run returns. The three tests cover a single url, a failing url among others, and
 * a stop request posted while a url is being served.
 */
package com.ralbetix.ecv.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelOptimizationServiceTest {
    private final List<ChannelOptimizationService.TimingReport> reports = new ArrayList<>();
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
        // Gives 3000 copies of 'a': the char array starts filled with '\0', which replace turns
        // into 'a'.
        server.bodies.put("/a", new String(new char[3000]).replace('\0', 'a'));
        server.bodies.put("/b", "b");
        server.bodies.put("/stop", "s");
        // Posting stop_service while /stop is being served lets the service see the stop between
        // two urls.
        server.onRequest.put("/stop", () -> EventBus.getDefault().post("stop_service"));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps later tests' reports out of this instance's list.
        EventBus.getDefault().unregister(this);
        server.close();
    }

    @Subscribe
    public void onReport(ChannelOptimizationService.TimingReport report) {
        reports.add(report);
    }

    /** Starts the service by intent and runs the intent it was started with. */
    private void run(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Under Robolectric, startService only records the intent. The recorded intent is then fed
        // to the service, whose handleIntent runs on the test thread.
        app.startService(intent.setClass(app, ChannelOptimizationService.class));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(ChannelOptimizationService.class, started).create().handleIntent().destroy();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (ChannelOptimizationService.TimingReport report : reports) {
            titles.add(report.title);
        }
        return titles;
    }

    @Test
    public void oneUrlReportsItsFiveTimings() {
        run(new Intent("single_channel_optimization_request").putExtra("single_channel_url", server.url("/a")));

        assertEquals(Arrays.asList(server.url("/a")), titles());
        ChannelOptimizationService.TimingReport report = reports.get(0);
        assertEquals(Arrays.asList("OpenConnection", "connect", "getInputStream", "read first 10kb (segments 1kb)",
                "disconnect"), Arrays.asList(report.openTiming.label, report.connectTiming.label,
                report.inputStreamTiming.label, report.readTiming.label, report.disconnectTiming.label));
    }

    @Test
    public void aFailingUrlDoesNotStopTheOthers() {
        run(new Intent("multiple_channel_optimization_request").putExtra("multiple_channel_key",
                new String[] {server.url("/a"), server.url("/missing"), server.url("/b")}));

        // The missing path gives no report, yet /b after it is still fetched and reported.
        assertEquals(Arrays.asList(server.url("/a"), server.url("/b")), titles());
    }

    @Test
    public void stopServiceEndsARunBetweenUrls() {
        run(new Intent("multiple_channel_optimization_request").putExtra("multiple_channel_key",
                new String[] {server.url("/stop"), server.url("/a")}));

        assertEquals(Arrays.asList(server.url("/stop")), titles());
        // served shows /a was never requested, so the run stopped before /a rather than after it.
        assertEquals(Arrays.asList("/stop"), server.served);
    }
}
