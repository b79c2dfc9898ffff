/*
 * Shows cameras four at a time in a two-by-two grid, built on CctvMultiViewFragment. onViewCreated
 * gathers the four cells, their containers, headlines, name labels and the two column layouts into
 * lists. The overridden getters expose those lists to the base class, and loadPage fills the first
 * page. A click on a cell highlights it and posts that camera's list-wide index on EventBus.
 * CctvEvents received between onStart and onStop move pages forward or back, jump to the page of a
 * camera picked in the device list, or reset to page 0. destroyInternals drops the lists and
 * releases the players, and viewCreated keeps onEvent away from lists that are not built.
 */
package ralbetix.ecv.ecvmonitoring.fourcamera;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralbetix.ecv.ecvmonitoring.R;
import ralbetix.ecv.ecvmonitoring.cctv.CctvMultiViewFragment;
import ralbetix.ecv.ecvmonitoring.data.CameraList;
import ralbetix.ecv.ecvmonitoring.events.CctvEvent;

import com.ralbetix.ecv.sdk.player.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FourCameraFragment extends CctvMultiViewFragment {

    /**
     * The four clickable cells in order; a cell's position in this list is the cell index stored
     * in selectedIndex. The list is null before onViewCreated and after destroyInternals.
     */
    private List<RelativeLayout> cameraViews;
    private List<LinearLayout> cameraContainers;
    private List<RelativeLayout> headlineLayouts;
    private List<LinearLayout> segmentLayouts;
    private List<TextView> nameViews;
    /**
     * Created empty in onViewCreated; this class adds no players itself and only releases them
     * during teardown.
     */
    private List<MediaPlayer> players;
    /**
     * Zero-based page number; a camera's list-wide index is pageIndex * camerasPerPage + cell
     * index.
     */
    private int pageIndex = 0;
    /**
     * Holds a cell index 0 to 3 after a click, but the device-list event overwrites it with a
     * list-wide camera index.
     */
    private int selectedIndex = 0;
    private int selectedCameraIndex = 0;
    /**
     * Matches the four cells of the grid; loadPage in onViewCreated receives the literal 4, not
     * this field.
     */
    private int camerasPerPage = 4;
    /**
     * Volatile; it is set true only after every list is built and set false at the start of
     * teardown.
     */
    private volatile boolean viewCreated = false;

    // Releases the views, players and lists held by this fragment.
    private void destroyInternals() {
        // Returns at once if the view was never created or was already torn down, so refreshLayout
        // followed by onDestroy does the work only once.
        if (cameraViews != null) {
            // Cleared first so that onEvent ignores events while the lists below are being set to
            // null.
            viewCreated = false;
            for (int i = 0; i < cameraViews.size(); i++) {
                // Removing the click listeners drops the anonymous classes that hold the other
                // cells and this fragment.
                cameraViews.get(i).setOnClickListener(null);
                cameraViews.get(i).removeAllViews();
            }
            cameraViews.clear();
            cameraViews = null;

            headlineLayouts.clear();
            headlineLayouts = null;

            cameraContainers.clear();
            cameraContainers = null;

            clearWebViews();

            // Each player is released before the list is cleared, so no native player outlives its
            // reference.
            if (!players.isEmpty()) {
                for (int i = 0; i < players.size(); i++)
                    players.get(i).release();
                players.clear();
                players = null;
            }

            segmentLayouts.clear();
            segmentLayouts = null;

            nameViews.clear();
            nameViews = null;

            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    @Override
    protected List<RelativeLayout> getVideoLayouts() {
        return cameraViews;
    }

    @Override
    public void refreshLayout() {
        // Only tears down; the lists stay null, and events stay ignored, until onViewCreated runs
        // again.
        Log.d(getClass().getSimpleName(), "destroyInternals()");
        destroyInternals();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.cctv_four_cameras, container, false);
    }

    @Override
    protected List<MediaPlayer> getPlayers() {
        return players;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Log.d(getClass().getSimpleName(), "onViewCreated()");
        // The superclass runs first so its setup precedes the lists and the loadPage call below.
        super.onViewCreated(view, savedInstanceState);

        final RelativeLayout cameraLayout1 =
                view.findViewById(R.id.relative_to_open_video_from_url_4cams_1);
        final RelativeLayout cameraLayout2 =
                view.findViewById(R.id.relative_to_open_video_from_url_4cams_2);
        final RelativeLayout cameraLayout3 =
                view.findViewById(R.id.relative_to_open_video_from_url_4cams_3);
        final RelativeLayout cameraLayout4 =
                view.findViewById(R.id.relative_to_open_video_from_url_4cams_4);

        final LinearLayout container1 =
                view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_4cam_1);
        final LinearLayout container2 =
                view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_4cam_2);
        final LinearLayout container3 =
                view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_4cam_3);
        final LinearLayout container4 =
                view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_4cam_4);

        final RelativeLayout headline1 =
                view.findViewById(R.id.relative_with_headline_first);
        final RelativeLayout headline2 =
                view.findViewById(R.id.relative_with_headline_second);
        final RelativeLayout headline3 =
                view.findViewById(R.id.relative_with_headline_third);
        final RelativeLayout headline4 =
                view.findViewById(R.id.relative_with_headline_fourth);

        final TextView nameView1 =
                view.findViewById(R.id.name_of_camera_in_headline_textview_first);
        final TextView nameView2 =
                view.findViewById(R.id.name_of_camera_in_headline_textview_second);
        final TextView nameView3 =
                view.findViewById(R.id.name_of_camera_in_headline_textview_third);
        final TextView nameView4 =
                view.findViewById(R.id.name_of_camera_in_headline_textview_fourth);

        // These are the two columns of the two-by-two grid, each holding two cells (1 and 3, 2 and 4).
        final LinearLayout firstSplit = view.findViewById(R.id.first_segment_with_linearlayouts_to_hide_4cam);
        final LinearLayout secondSplit = view.findViewById(R.id.second_segment_with_linearlayouts_to_hide_4cam);

        cameraViews = new ArrayList<>();
        cameraViews.add(cameraLayout1);
        cameraViews.add(cameraLayout2);
        cameraViews.add(cameraLayout3);
        cameraViews.add(cameraLayout4);

        cameraContainers = new ArrayList<>();
        cameraContainers.add(container1);
        cameraContainers.add(container2);
        cameraContainers.add(container3);
        cameraContainers.add(container4);

        // All four click handlers follow one pattern: deselect the other three cells, record the
        // cell, highlight and focus it, then compute the list-wide index. For example, page 2 and
        // cell 3 (index 2) give 2 * 4 + 2 = 10.
        cameraLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                cameraLayout2.setSelected(false);
                cameraLayout3.setSelected(false);
                cameraLayout4.setSelected(false);

                selectedIndex = 0;
                onCellHighlighted(selectedIndex);
                focusCell(selectedIndex);

                selectedCameraIndex =
                        (pageIndex * camerasPerPage) + selectedIndex;

                // Posting the list-wide index lets the device list mark the same camera that was
                // tapped here.
                postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES",
                          selectedCameraIndex);
            }
        });

        cameraLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                cameraLayout1.setSelected(false);
                cameraLayout3.setSelected(false);
                cameraLayout4.setSelected(false);

                selectedIndex = 1;
                onCellHighlighted(selectedIndex);
                focusCell(selectedIndex);

                selectedCameraIndex =
                        (pageIndex * camerasPerPage) + selectedIndex;

                postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES",
                          selectedCameraIndex);
            }
        });

        cameraLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                cameraLayout1.setSelected(false);
                cameraLayout2.setSelected(false);
                cameraLayout4.setSelected(false);

                selectedIndex = 2;
                onCellHighlighted(selectedIndex);
                focusCell(selectedIndex);

                selectedCameraIndex =
                        (pageIndex * camerasPerPage) + selectedIndex;

                postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES",
                          selectedCameraIndex);
            }
        });

        cameraLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                cameraLayout1.setSelected(false);
                cameraLayout2.setSelected(false);
                cameraLayout3.setSelected(false);

                selectedIndex = 3;
                onCellHighlighted(selectedIndex);
                focusCell(selectedIndex);

                selectedCameraIndex =
                        (pageIndex * camerasPerPage) + selectedIndex;

                postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES",
                          selectedCameraIndex);
            }
        });

        nameViews = new ArrayList<>();
        nameViews.add(nameView1);
        nameViews.add(nameView2);
        nameViews.add(nameView3);
        nameViews.add(nameView4);

        headlineLayouts = new ArrayList<>();
        headlineLayouts.add(headline1);
        headlineLayouts.add(headline2);
        headlineLayouts.add(headline3);
        headlineLayouts.add(headline4);

        segmentLayouts = new ArrayList<>();
        segmentLayouts.add(firstSplit);
        segmentLayouts.add(secondSplit);

        // Must exist before loadPage, since getPlayers returns this list and destroyInternals
        // calls isEmpty on it.
        players = new ArrayList<>();

        // Loads the first page; viewCreated is set only afterwards, so events cannot reach
        // half-built lists.
        loadPage(4, CameraList.getCameras(), cameraViews, nameViews);

        viewCreated = true;
    }

    @Override
    protected List<LinearLayout> getCellLayouts() {
        return cameraContainers;
    }

    @Override
    protected List<LinearLayout> getSplitLayouts() {
        return segmentLayouts;
    }

    @Override
    protected void onCameraSelected(final int page) {
        pageIndex = page;
    }

    @Override
    public void onStart() {
        Log.d(getClass().getSimpleName(), "onStart()");
        super.onStart(); // <- 1st
        // Registering after super.onStart and unregistering before super.onStop means events
        // arrive only while the fragment is started.
        EventBus.getDefault().register(this); // <- 2nd
    }

    @Override
    public void onStop() {
        Log.d(getClass().getSimpleName(), "onStop()");
        EventBus.getDefault().unregister(this); // <- 1st
        super.onStop(); // <- 2nd
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the handler may touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CctvEvent cctvEvent) {
        if (viewCreated) {
            switch (cctvEvent.type) {
                // Both configuration events only reset to page 0; this handler does not reload the
                // grid for them.
                case "CCTV_THE_LATEST_MODIFIED_CONFIG": {
                    pageIndex = 0;
                    // Clears EventBus's static cache of event-type lookups after each handled
                    // case.
                    EventBus.clearCaches();
                } break;
                case "CCTV_ACTUAL_CAMERA_CONFIG_CHANGED": {
                    pageIndex = 0;
                    EventBus.clearCaches();
                } break;
                case "CCTV_INFO_TO_MOVING_FORWARD_CAMERAS": {
                    // Advances one page and shows the cameras of the new page through
                    // selectCamera.
                    if (pageIndex <= CameraList.getCameras().size()) {
                        ++pageIndex;
                        selectCamera(
                                CameraList.getCameras(),
                                cameraViews,
                                nameViews,
                                pageIndex
                        );
                    }
                    EventBus.clearCaches();
                } break;
                case "CCTV_INFO_TO_MOVING_BACKWARD_CAMERAS": {
                    // Never goes below page 0; a backward event on the first page changes nothing.
                    if (pageIndex > 0) {
                        --pageIndex;
                        selectCamera(
                                CameraList.getCameras(),
                                cameraViews,
                                nameViews,
                                pageIndex
                        );
                    }
                    EventBus.clearCaches();
                } break;
                case "CCTV_SELECTED_CAMERA_IN_LIST_OF_DEVICES_AND_SET_IN_VIEW": {
                    // The event data must be an Integer holding a list-wide camera index, or the
                    // cast throws.
                    selectedIndex = (int) cctvEvent.data;

                    // Integer division maps the camera to its page. Camera 9 with four cells gives
                    // 9 / 4 = page 2, and camera 3 gives page 0.
                    final int pageNumber =
                            (selectedIndex / cameraViews.size());

                    // The grid is reloaded only when the camera lies on a different page from the
                    // one shown.
                    if (pageIndex != pageNumber) {
                        pageIndex = pageNumber;
                        selectCamera(
                                CameraList.getCameras(),
                                cameraViews,
                                nameViews,
                                pageIndex
                        );
                    }

                    EventBus.clearCaches();
                } break;
                case "CCTV_ON_BACK_PRESSED_INFO": {
                    // Reapplies the base class's layout weights when the back-press info event
                    // arrives.
                    applyLayoutWeights();
                    EventBus.clearCaches();
                } break;
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(getClass().getSimpleName(), "onDestroy()");
        // Players and lists are released before the superclass finishes destroying the fragment.
        destroyInternals();
        super.onDestroy();
    }

}
