/*
 * Gives every test in the JVM the port of one shared server process, started on first use, and
 * provides await, which polls a condition while running the Robolectric main looper.
 */
package ralbetix.ecv.ecvmonitoring.cctv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts stubs/server on 127.0.0.1 on a free port, and waits on the app's background work. */
class CctvServerStandIn {

    /**
     * Static, so the first call to port() starts the process and later calls reuse it.
     */
    private static Process process;
    private static int port;

    static synchronized int port() throws Exception {
        if (process == null) {
            // Uses the running JVM's own java binary; the .java path is relative to the working
            // directory.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // Standard error is merged into the output, so the first line read may come from
            // either.
            process = new ProcessBuilder(java, "stubs/server/CctvServer.java", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Matcher m = Pattern.compile("127\\.0\\.0\\.1:(\\d+)/").matcher(String.valueOf(out.readLine()));
            if (!m.find()) throw new IllegalStateException("server stand-in did not start");
            port = Integer.parseInt(m.group(1));
        }
        return port;
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 20000 ms deadline; the condition is checked after each idle, then again every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
