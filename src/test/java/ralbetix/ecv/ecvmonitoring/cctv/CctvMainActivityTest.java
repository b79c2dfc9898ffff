/*
 * Drives CctvMainActivity under Robolectric against the HTTP server whose port CctvServerStandIn
 * gives, covering login, the web console, camera loading, settings, the modbus panel, back
 * handling, recreation and the click filter. Stored settings, sticky EventBus events, ServerClient
 * cookies and the logo flag all live in statics that outlast one activity, so setUp resets them
 * before every test. start() must run before any helper that reads activity, and tearDown walks
 * the controller down only when a test started one. Background work posts its results back to the
 * main looper, so tests read them only after await or an explicit idle.
 */
package ralbetix.ecv.ecvmonitoring.cctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralbetix.ecv.ecvmonitoring.cctv.CctvServerStandIn.await;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ralbetix.ecv.ecvmonitoring.R;
import ralbetix.ecv.ecvmonitoring.data.CameraList;
import ralbetix.ecv.ecvmonitoring.database.CctvCfg;
import ralbetix.ecv.ecvmonitoring.database.CctvConfigRepository;
import ralbetix.ecv.ecvmonitoring.events.CctvEvent;
import ralbetix.ecv.ecvmonitoring.fourcamera.OneCameraFragment;
import ralbetix.ecv.ecvmonitoring.network.ServerClient;
import ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore;
import ralbetix.ecv.ecvmonitoring.store.SkinConfig;
import ralbetix.ecv.ecvmonitoring.ui.CctvSettingsDialog;
import ralbetix.ecv.ecvmonitoring.ui.CctvWebFragment;
import ralbetix.ecv.ecvmonitoring.ui.LoadingWebFragment;

/** The app's jobs, each from the start of the launcher activity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CctvMainActivityTest {

    /**
     * Set by start() and recreate(); stays null in a test that never starts the activity, which
     * tearDown checks for.
     */
    private ActivityController<CctvMainActivity> controller;
    private CctvMainActivity activity;
    /**
     * Port of the shared local server, kept as text because the login fields and the saved
     * settings take strings.
     */
    private String port;

    @Before
    public void setUp() throws Exception {
        port = String.valueOf(CctvServerStandIn.port());
        // Clears settings that an earlier test may have left in memory.
        ServerSettingsStore.set(null);
        // Sticky events left over from an earlier test could otherwise reach the new activity's
        // subscribers when they register.
        EventBus.getDefault().removeAllStickyEvents();
        // Drops the session cookie of an earlier login, so a non-empty cookie store after a login
        // comes from this test.
        ServerClient.cookieManager.getCookieStore().removeAll();
        // Keeps the logo hidden by default; only connectionTestLoadsCamerasIconsAndLayout turns it
        // on.
        CctvFlags.logoHidden = true;
    }

    @After
    public void tearDown() {
        // Pauses, stops and destroys in lifecycle order so the activity can release what it
        // registered; skipped when no activity was started.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void start() {
        // setup() drives the activity to resumed and visible, and idling the main looper then runs
        // what it posted, such as showing the login dialog.
        controller = Robolectric.buildActivity(CctvMainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveSettings(String password) {
        CctvConfigRepository.saveConfig(CctvConfigRepository.fromCctvConfig(new ServerSettings("127.0.0.1", "admin", password, port)));
    }

    private View loginDialog() {
        // The login dialog is a support DialogFragment tagged mainDialog; the assertion fails at
        // once if it is not on screen, and fields are then looked up in its window's decor view.
        Dialog dialog = ((ralbetix.ecv.ecvmonitoring.ui.MainLoginDialog) activity.getSupportFragmentManager().findFragmentByTag("mainDialog")).getDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void typeLogin(String host, String user, String password, String port) {
        View dialog = loginDialog();
        ((EditText) dialog.findViewById(R.id.main_login_type_ip_address_edittext)).setText(host);
        ((EditText) dialog.findViewById(R.id.main_login_type_user_name)).setText(user);
        ((EditText) dialog.findViewById(R.id.main_login_user_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.http_port)).setText(port);
        // Save submits all four fields exactly as typed, and the activity's own checks decide what
        // follows.
        dialog.findViewById(R.id.clickable_save_button).performClick();
    }

    private int deviceCount() {
        ListView list = activity.findViewById(R.id.list_with_name_of_devices);
        // The device list has no adapter until cameras load, so a missing adapter counts as zero
        // devices.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void startOpensLoginDialogPrefilledFromDatabase() {
        // The config written before start() is what the login dialog is expected to show.
        saveSettings("admin");
        start();
        View dialog = loginDialog();
        assertEquals("127.0.0.1", text(dialog, R.id.main_login_type_ip_address_edittext));
        assertEquals("admin", text(dialog, R.id.main_login_type_user_name));
        assertEquals(port, text(dialog, R.id.http_port));
        assertEquals("admin", text(dialog, R.id.main_login_user_password));
    }

    @Test
    public void saveLogsInAndOpensWebConsoleUntilIndexPage() throws Exception {
        start();
        typeLogin("127.0.0.1", "admin", "admin", port);
        // The config is expected to be saved at the click, before the background login has
        // finished.
        CctvCfg saved = CctvConfigRepository.loadConfig();
        assertEquals(port, saved.httpPort);
        // Login runs in the background, and the web console fragment appears only after the reply
        // is handled.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("webviewFragment") != null);
        assertFalse(ServerClient.getCookies().isEmpty());
        assertEquals(4, CameraList.getCameras().size());
        assertEquals("skins/konsalnet/images/logo.png", SkinConfig.getInstance().getLogoPath());
        WebView web = LoadingWebFragment.webView;
        // The console is expected to open on index3.php with the user name in the query.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains(":" + port + "/ecv/index3.php?username=admin"));
        // Simulates the console moving to index.php; the activity is expected to treat this as
        // leaving the console: destroy the web view, remove its fragment, hide progress dialogs
        // and show the login dialog again.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:" + port + "/ecv/index.php", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("webviewFragment"));
        // Only progress dialogs are checked, because the login dialog is expected to be showing at
        // this point.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof ProgressDialog) assertFalse(dialog.isShowing());
        loginDialog();
    }

    @Test
    public void loginErrorsShowMessages() throws Exception {
        start();
        // A password of one space counts as no password: a typeData toast shows, nothing is saved
        // and no progress dialog opens.
        typeLogin("127.0.0.1", "admin", " ", port);
        assertEquals(activity.getString(R.string.typeData), ShadowToast.getTextOfLatestToast());
        assertNull(CctvConfigRepository.loadConfig());
        assertFalse(CctvMainActivity.progressDialog.isShowing());

        // An empty port is saved as 80, and the attempt still runs; the test waits only for the
        // progress dialog to close so the next attempt starts clean.
        typeLogin("127.0.0.1", "admin", "admin", "");
        assertEquals("80", CctvConfigRepository.loadConfig().httpPort);
        await(() -> !CctvMainActivity.progressDialog.isShowing());

        // Clears earlier toasts so the toast read next can only come from the wrong-password
        // attempt.
        ShadowToast.reset();
        typeLogin("127.0.0.1", "admin", "wrong", port);
        await(() -> !CctvMainActivity.progressDialog.isShowing());
        assertEquals(activity.getString(R.string.wrongData), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("webviewFragment"));
    }

    @Test
    public void loginSendsThePasswordAsTyped() throws Exception {
        List<String> queries = new ArrayList<>();
        // Port 0 lets the system pick a free port and backlog 0 takes the system default; the
        // handler records each raw query and answers 401 with no body (length -1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ecv/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        // The empty callback ignores the result; the assertion needs the constructor to have sent
        // its request before it returns, because the server stops on the next line.
        new ServerClient("admin", "my pass&1#", "127.0.0.1", String.valueOf(server.getAddress().getPort()), code -> { });
        server.stop(0);
        // The raw query keeps an encoded & as %26, so splitting on & cuts only between parameters;
        // item 1 is the password, and decoding it must give back the space, & and # exactly as
        // typed.
        assertEquals("password=my pass&1#", URLDecoder.decode(queries.get(0).split("&")[1], "UTF-8"));
    }

    private void loadCameras() throws Exception {
        // The connection test icon (id spelled as in the layout) reloads the camera list from the
        // server.
        activity.findViewById(R.id.connecion_test_imageview).performClick();
        await(() -> deviceCount() == 4 && !CctvMainActivity.progressDialog.isShowing());
    }

    @Test
    public void connectionTestLoadsCamerasIconsAndLayout() throws Exception {
        saveSettings("admin");
        // Turns the logo on so that logo.jpg is written into the app's folder during loading.
        CctvFlags.logoHidden = false;
        start();
        ImageView oneCamera = activity.findViewById(R.id.one_camera_imageview);
        // The drawable before loading is kept to prove that loading later replaces the layout
        // icon.
        Drawable placeholder = oneCamera.getDrawable();
        loadCameras();
        File dir = activity.getDir("ecvMonitoring", Context.MODE_PRIVATE);
        // The private ecvMonitoring folder holds the files written by loading; the test expects
        // exactly 12 after the first load.
        assertEquals(12, dir.list().length);
        assertTrue(new File(dir, "logo.jpg").length() > 0);
        assertNotSame(placeholder, oneCamera.getDrawable());
        // The first list item is expected to be the server's first camera, Entrance.
        assertEquals("Entrance", ((ralbetix.ecv.ecvmonitoring.network.MonitorItem) ((ListView) activity.findViewById(R.id.list_with_name_of_devices)).getAdapter().getItem(0)).name);
        assertEquals(activity.getString(R.string.device_list), text(activity.getWindow().getDecorView(), R.id.headline_of_list_of_devices));
        assertFalse(text(activity.getWindow().getDecorView(), R.id.time_and_data_textview).isEmpty());
        assertTrue(activity.cameraFragment instanceof OneCameraFragment);

        // a later start uses the files already there
        File icon = new File(dir, "grid-1.png");
        // Marks the icon with a time of 1000 ms after the epoch; setLastModified returns false on
        // failure, which would make the later check meaningless.
        assertTrue(icon.setLastModified(1000));
        loadCameras();
        // Still 1000, so the second load kept the existing file instead of writing it again.
        assertEquals(1000, icon.lastModified());
    }

    @Test
    public void settingsDialogSavesAndTestsConnection() throws Exception {
        saveSettings("wrong");
        start();
        // The settings dialog is a platform fragment tagged dialog, not a support one, which is
        // why getFragmentManager is used below.
        activity.findViewById(R.id.server_settings_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CctvSettingsDialog settings = (CctvSettingsDialog) activity.getFragmentManager().findFragmentByTag("dialog");
        View view = settings.getView();
        // The dialog is prefilled from the saved config, including the wrong password.
        assertEquals(port, text(view, R.id.http_port_edittext));
        assertEquals("wrong", text(view, R.id.user_password_edittext));
        ((EditText) view.findViewById(R.id.user_password_edittext)).setText("admin");
        // Save is expected to store the new password both in ServerSettingsStore and in the
        // database, then run a connection test that loads the four cameras.
        view.findViewById(R.id.clickable_save_button).performClick();
        assertEquals("admin", ServerSettingsStore.get().password);
        assertEquals("admin", CctvConfigRepository.loadConfig().password);
        await(() -> deviceCount() == 4);
        // Idles once more so the dialog's removal is committed before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));

        activity.findViewById(R.id.server_settings_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings = (CctvSettingsDialog) activity.getFragmentManager().findFragmentByTag("dialog");
        // Cancel closes the dialog without saving or testing.
        settings.getView().findViewById(R.id.clickable_cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void modbusPanelOpensWithSessionAndBackReloadsCameras() throws Exception {
        saveSettings("admin");
        start();
        activity.findViewById(R.id.modbus_icon_imageview).performClick();
        // The modbus panel is a support fragment tagged modbus, added once its page is ready.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("modbus") != null);
        String url = "http://127.0.0.1:" + port + "/ecv/index.php?view=app&module=modbus-io";
        assertEquals(url, shadowOf(CctvWebFragment.webView).getLastLoadedUrl());
        // The session cookie from the login is handed to the WebView CookieManager for the
        // server's URL, so the panel opens logged in.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("ECVSESSID="));

        // Back closes the panel and reloads the cameras, four devices again, without finishing the
        // activity.
        activity.onBackPressed();
        await(() -> deviceCount() == 4);
        assertNull(activity.findViewById(R.id.modbus_id));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backLeavesWebConsoleOrShowsPanels() {
        start();
        // Opens the console directly, with no login first.
        activity.showWebView("http://127.0.0.1:" + port + "/ecv/index3.php");
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = LoadingWebFragment.webView;
        // With history, back goes back once inside the web view; without history, back destroys it
        // and finishes the activity.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertTrue(activity.isFinishing());

        // Ends this activity so the second case starts from a fresh one.
        controller.pause().stop().destroy();
        start();
        // An event carrying true hides the device panel; the first back only shows it again, and
        // the second back finishes the activity.
        EventBus.getDefault().post(new CctvEvent<>("CCTV_INFO_TO_GONE_OR_VISIBLE_VIEWS", true));
        View panel = activity.findViewById(R.id.linear_layout_with_list_of_devices_and_three_buttons);
        assertEquals(View.GONE, panel.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void recreate() {
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recreatedActivityShowsOneLoginDialogThatLogsIn() throws Exception {
        saveSettings("admin");
        start();
        recreate();
        // Copies the list first because a click can show or dismiss dialogs during the loop; every
        // dialog still showing is submitted, and a console fragment must then appear in the
        // recreated activity.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs()))
            if (dialog.isShowing()) dialog.findViewById(R.id.clickable_save_button).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("webviewFragment") != null);
    }

    @Test
    public void recreatedActivityReloadsWebConsoleAndModbusPanel() throws Exception {
        saveSettings("admin");
        start();
        String console = "http://127.0.0.1:" + port + "/ecv/index3.php";
        activity.showWebView(console);
        activity.findViewById(R.id.modbus_icon_imageview).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("modbus") != null);
        // After recreation, both web views are expected to reload the last URLs they had.
        recreate();
        assertEquals(console, shadowOf(LoadingWebFragment.webView).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:" + port + "/ecv/index.php?view=app&module=modbus-io", shadowOf(CctvWebFragment.webView).getLastLoadedUrl());
    }

    @Test
    public void layoutClicksAreFilteredFor800ms() {
        start();
        View one = activity.findViewById(R.id.one_camera_imageview);
        one.performClick();
        // The second click falls inside the 800 ms filter, so it shows no toast.
        one.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        // Advances the looper clock by 800 ms so the filter unlocks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        one.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        StringBuilder told = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CctvMainActivity")) told.append(item.msg).append(' ');
        // First click: locked, then run; the second click is dropped without a log; after 800 ms
        // the filter logs unlocked; the third click logs locked and run again, and no second
        // unlock follows because the clock is not advanced again.
        assertEquals("onFilterLocked() onActionRun() onFilterUnlocked() onFilterLocked() onActionRun() ", told.toString());
    }
}
