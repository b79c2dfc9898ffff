/*
 * Exercises the camera grids that CctvMainActivity hosts in container_for_cameras: swapping
 * layouts, paging, device list picks, cell enlarging, and the release of players and web views.
 * setUp saves settings for the local server, starts the activity and runs its connection test, so
 * each test begins with four cameras loaded and the one-camera grid shown. The test object
 * registers on the default EventBus only after that and records the camera index a grid reports on
 * selection. Layout and arrow clicks go through click(), which moves the clock past the activity's
 * 800 ms filter so that each click counts.
 */
package ralbetix.ecv.ecvmonitoring.cctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralbetix.ecv.ecvmonitoring.cctv.CctvServerStandIn.await;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralbetix.ecv.sdk.player.MediaPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ralbetix.ecv.ecvmonitoring.R;
import ralbetix.ecv.ecvmonitoring.database.CctvConfigRepository;
import ralbetix.ecv.ecvmonitoring.events.CctvEvent;
import ralbetix.ecv.ecvmonitoring.fourcamera.FourCameraFragment;
import ralbetix.ecv.ecvmonitoring.fourcamera.OneCameraFragment;
import ralbetix.ecv.ecvmonitoring.model.MonitorInfo;
import ralbetix.ecv.ecvmonitoring.network.MonitorItem;
import ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore;

/** The camera grids' jobs, from the launcher activity once the server stand-in's cameras are in. */
@RunWith(RobolectricTestRunner.class)
public class CctvMultiViewFragmentTest {

    private ActivityController<CctvMainActivity> controller;
    private CctvMainActivity activity;
    /**
     * Camera indexes reported by the grids, in order; it only fills after setUp registers this
     * object.
     */
    private final List<Object> reported = new ArrayList<>();

    @Subscribe
    public void onEvent(CctvEvent event) {
        // The event type is raw, so data is an Object; for this type it holds the selected
        // camera's index in the full list.
        if (event.type.equals("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES")) reported.add(event.data);
    }

    @Before
    public void setUp() throws Exception {
        ServerSettingsStore.set(null);
        EventBus.getDefault().removeAllStickyEvents();
        CctvFlags.logoHidden = true;
        CctvConfigRepository.saveConfig(CctvConfigRepository.fromCctvConfig(
                new ServerSettings("127.0.0.1", "admin", "admin", String.valueOf(CctvServerStandIn.port()))));
        controller = Robolectric.buildActivity(CctvMainActivity.class).setup();
        activity = controller.get();
        // the connection test loads the cameras (Entrance, Parking, Back door, Gate) and opens one camera
        activity.findViewById(R.id.connecion_test_imageview).performClick();
        // Waits for a grid to exist and the progress dialog to close, so every test starts after
        // loading is over.
        await(() -> activity.cameraFragment != null && !CctvMainActivity.progressDialog.isShowing());
        // Registered last so that events from setup's own loading are not recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered first so this object does not stay subscribed on the shared default bus
        // into the next test.
        EventBus.getDefault().unregister(this);
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Layout and arrow clicks pass the activity's 800 ms filter one at a time. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private String cellName(int cell) {
        // Headline views of the four-camera grid, indexed by cell 0 to 3.
        int[] ids = {R.id.name_of_camera_in_headline_textview_first, R.id.name_of_camera_in_headline_textview_second,
                R.id.name_of_camera_in_headline_textview_third, R.id.name_of_camera_in_headline_textview_fourth};
        return ((TextView) activity.findViewById(ids[cell])).getText().toString();
    }

    /** A fifth camera, as the server's list would add it, so the four-camera grid has two pages. */
    private void fifthCamera() {
        // The new item is not kept; the test relies on the MonitorItem constructor adding it to
        // the camera list, which makes five cameras, so with four per page, page 2 holds only
        // Garden.
        new MonitorItem(new Gson().fromJson("{\"Id\":6,\"Name\":\"Garden\",\"ServerId\":0,\"Function\":\"Smart Watch\",\"ServerMonitorId\":6,\"ServerPort\":0}", MonitorInfo.class));
    }

    private static float weight(View view) {
        // Throws ClassCastException if the view's parent does not give it LinearLayout parameters.
        return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
    }

    @Test
    public void layoutIconReplacesGridUnlessCamerasAreTooFew() {
        assertTrue(activity.cameraFragment instanceof OneCameraFragment);
        click(R.id.four_cameras_imageview);
        assertTrue(activity.cameraFragment instanceof FourCameraFragment);
        // Checks that the container really holds the new grid, not just the activity field.
        assertSame(activity.cameraFragment, activity.getSupportFragmentManager().findFragmentById(R.id.container_for_cameras));
        assertEquals("Entrance", cellName(0));
        assertEquals("Gate", cellName(3));
        // Of the four cells, three play through MediaPlayer and one uses a web view.
        assertEquals(3, activity.cameraFragment.getPlayers().size());
        assertEquals(1, activity.cameraFragment.getWebViews().size());

        CctvMultiViewFragment four = activity.cameraFragment;
        // Six cells need more than the four cameras there are, so a toast shows and the same
        // four-camera grid stays in place.
        click(R.id.six_cameras_imageview);
        assertEquals(activity.getString(R.string.not_enought_cams), ShadowToast.getTextOfLatestToast());
        assertSame(four, activity.getSupportFragmentManager().findFragmentById(R.id.container_for_cameras));
    }

    @Test
    public void arrowsPageThroughCamerasAndStopAtTheEnd() {
        fifthCamera();
        click(R.id.four_cameras_imageview);
        // Page 2 of five cameras: cell 0 shows Garden and cell 1 is blank.
        click(R.id.imageview_to_add_next_cameras_to_views);
        assertEquals("Garden", cellName(0));
        assertEquals("", cellName(1));

        // Forward on the last page is refused with a toast, and the page stays as it is.
        click(R.id.imageview_to_add_next_cameras_to_views);
        assertEquals(activity.getString(R.string.cannot_change_forward), ShadowToast.getTextOfLatestToast());
        assertEquals("Garden", cellName(0));

        click(R.id.imageview_to_add_previous_cameras_to_views);
        assertEquals("Entrance", cellName(0));
        assertEquals("Gate", cellName(3));
    }

    @Test
    public void deviceListPickShowsThePageHoldingTheCamera() {
        ListView list = activity.findViewById(R.id.list_with_name_of_devices);
        // Position 2 is Back door; the one-camera grid shows it in a web view with no player.
        list.performItemClick(null, 2, 2);
        assertEquals("Back door", ((TextView) activity.findViewById(R.id.name_of_camera_in_headline_textview_1cam)).getText().toString());
        assertEquals(1, activity.cameraFragment.getWebViews().size());
        assertTrue(activity.cameraFragment.getPlayers().isEmpty());
    }

    @Test
    public void deviceListPickWhileTheGridIsBeingReplacedIsSkipped() {
        ListView list = activity.findViewById(R.id.list_with_name_of_devices);
        click(R.id.four_cameras_imageview);
        // the old grid is torn down at once, and still gets events until the replacement is done
        activity.findViewById(R.id.one_camera_imageview).performClick();
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        activity.findViewById(R.id.four_cameras_imageview).performClick();
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // no grid's event handler failed (the event bus would log it)
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(item -> item.type == Log.ERROR));
    }

    @Test
    public void tappedCellIsEnlargedAndBackRestoresTheGrid() {
        fifthCamera();
        click(R.id.four_cameras_imageview);
        CctvMultiViewFragment grid = activity.cameraFragment;
        View devices = activity.findViewById(R.id.linear_layout_with_list_of_devices_and_three_buttons);
        View arrows = activity.findViewById(R.id.linearlayout_with_arrows_and_all_types_of_views);

        // a tap on the web view in cell 3 is one click on the cell
        WebView web = grid.getWebViews().get(0);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (1,1) with no meta state make one tap; it reports camera index 2 and
        // enlarges that cell.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1, reported.size());
        assertEquals(2, reported.get(0));
        // Enlarging gives the first split layout all the weight and the second none, drops cell
        // 0's weight to 0, and hides the device list and the arrows.
        assertEquals(1f, weight(grid.getSplitLayouts().get(0)), 0);
        assertEquals(0f, weight(grid.getSplitLayouts().get(1)), 0);
        assertEquals(0f, weight(grid.getCellLayouts().get(0)), 0);
        assertEquals(View.GONE, devices.getVisibility());
        assertEquals(View.GONE, arrows.getVisibility());

        // Back restores every cell to weight 0.5 with full-height video layouts, and the first
        // split to 0.5.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, devices.getVisibility());
        assertEquals(View.VISIBLE, arrows.getVisibility());
        for (int i = 0; i < 4; i++) {
            assertEquals(0.5f, weight(grid.getCellLayouts().get(i)), 0);
            assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, grid.getVideoLayouts().get(i).getLayoutParams().height);
        }
        assertEquals(0.5f, weight(grid.getSplitLayouts().get(0)), 0);

        // on the second page the reported camera counts the page
        click(R.id.imageview_to_add_next_cameras_to_views);
        // The first cell of page 2 reports index 4: four cameras per page times page index 1, plus
        // cell 0.
        activity.findViewById(R.id.relative_to_open_video_from_url_4cams_1).performClick();
        assertEquals(4, reported.get(1));
    }

    @Test
    public void emptyServerAddressGivesNoPlayers() {
        // new String makes an object other than the interned literal; the field is reset right
        // after the click, before the assertion.
        CctvMainActivity.serverBaseUrl = new String("");
        click(R.id.four_cameras_imageview);
        CctvMainActivity.serverBaseUrl = null;
        assertTrue(activity.cameraFragment.getPlayers().isEmpty());
    }

    @Test
    public void leavingAGridOrTheAppReleasesPlayersAndWebViews() {
        click(R.id.four_cameras_imageview);
        List<View> engines = new ArrayList<>();
        // Each player's view is the object that registers on the EventBus.
        for (MediaPlayer player : activity.cameraFragment.getPlayers()) engines.add(player.getView());
        WebView web = activity.cameraFragment.getWebViews().get(0);
        assertTrue(EventBus.getDefault().isRegistered(engines.get(0)));

        // Switching to one camera unregisters every old player view and destroys the old web view.
        click(R.id.one_camera_imageview);
        for (View engine : engines) assertFalse(EventBus.getDefault().isRegistered(engine));
        assertTrue(shadowOf(web).wasDestroyCalled());

        View last = activity.cameraFragment.getPlayers().get(0).getView();
        // Destroying the activity also unregisters the current grid's player view; controller is
        // set to null so tearDown does not destroy it twice.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(EventBus.getDefault().isRegistered(last));
    }
}
