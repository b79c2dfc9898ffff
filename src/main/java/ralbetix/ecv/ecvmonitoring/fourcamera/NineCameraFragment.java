/*
 * Shows a grid of nine live camera cells and keeps it in step with the rest of the app through
 * EventBus events. onViewCreated looks up each cell's views, stores them in index-aligned lists,
 * attaches one shared click listener and asks the superclass to fill the first page through
 * loadPage; the superclass reads the same lists back through the overridden getters. A click turns
 * the cell index into a camera number and posts it, while incoming events move the page forward or
 * back, or jump to the page holding a chosen camera, by calling selectCamera. The pageIndex,
 * selectedIndex and selectedCamera fields are shared between the click listener and the event
 * handler. Event delivery runs only between onStart and onStop, and is also ignored unless
 * viewCreated is true. Teardown goes through destroyInternals from both refreshLayout and
 * onDestroy.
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

import com.ralbetix.ecv.sdk.player.MediaPlayer;

import ralbetix.ecv.ecvmonitoring.R;
import ralbetix.ecv.ecvmonitoring.data.CameraList;
import ralbetix.ecv.ecvmonitoring.cctv.CctvMultiViewFragment;
import ralbetix.ecv.ecvmonitoring.events.CctvEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows nine camera cells at once. The lists built in onViewCreated share one order, so index i
 * in cameraViews, resizableLayouts, headlineViews and cameraNameViews always refers to the same
 * cell, cell1 through cell9. Cameras are paged in groups of camerasPerPage, which is nine.
 */
public class NineCameraFragment extends CctvMultiViewFragment {
    /**
     * Containers that receive the video content, handed to the superclass by getVideoLayouts; they
     * are also the click targets whose ids the listener switches on.
     */
    private List<RelativeLayout> cameraViews;
    /**
     * Per-cell layouts handed to the superclass through getCellLayouts.
     */
    private List<LinearLayout> resizableLayouts;
    private List<RelativeLayout> headlineViews;
    private List<TextView> cameraNameViews;
    /**
     * Holds the three segment layouts rather than one entry per cell, so it is not indexed by
     * cell; handed out by getSplitLayouts.
     */
    private List<LinearLayout> hideSegments;
    /**
     * Created empty in onViewCreated; this class only releases and clears its entries, so any
     * players in it arrive through the list returned by getPlayers.
     */
    private List<MediaPlayer> players;

    /**
     * Stays 0 until onViewCreated sets it, so a page calculation made before then yields camera
     * number selectedIndex regardless of page.
     */
    private int camerasPerPage;

    /**
     * Zero-based page number; the first camera on a page is pageIndex * camerasPerPage, e.g. page
     * 2 starts at camera 18.
     */
    private int pageIndex = 0;
    /**
     * After a click this is a cell index from 0 to 8; after a
     * CCTV_SELECTED_CAMERA_IN_LIST_OF_DEVICES_AND_SET_IN_VIEW event it holds the camera number
     * taken from the event.
     */
    private int selectedIndex = 0;
    /**
     * Camera number across all pages, recomputed on every click and sent with the outgoing
     * selection event.
     */
    private int selectedCamera = 0;

    /**
     * Volatile so a write from a lifecycle callback is seen by any thread reading it; it turns
     * true only after every list in onViewCreated exists, so onEvent never works on half-built
     * lists.
     */
    private volatile boolean viewCreated = false;//true while the views exist

    /**
     * Releases the views and players and drops every list. The null check on cameraViews makes a
     * second call do nothing, which matters because both refreshLayout and onDestroy call it.
     * Until onViewCreated runs again, getVideoLayouts, getCellLayouts, getSplitLayouts and
     * getPlayers return null.
     */
    private void destroyInternals() {
        if (cameraViews != null) {
            // Cleared before the lists are nulled so that a later onEvent call skips its work
            // instead of dereferencing a null cameraViews.
            viewCreated = false;
            for (int i = 0; i < cameraViews.size(); i++) {
                // Detaching the listener drops each cell's reference to the anonymous listener,
                // which holds the cell variables and the fragment.
                cameraViews.get(i).setOnClickListener(null);
                cameraViews.get(i).removeAllViews();
            }
            cameraViews.clear();
            cameraViews = null;
            headlineViews.clear();
            headlineViews = null;
            resizableLayouts.clear();
            resizableLayouts = null;
            // Superclass cleanup done here between the view lists and the players.
            clearWebViews();
            // When the list is empty both the loop and the nulling are skipped, so players remains
            // an empty list rather than null in that case.
            if (!players.isEmpty()) {
                for (int i = 0; i < players.size(); i++) {
                    // Each player is released before the list is cleared, since after clear this
                    // method no longer holds a reference to it.
                    players.get(i).release();
                }
                players.clear();
                players = null;
            }

            hideSegments.clear();
            hideSegments = null;
            cameraNameViews.clear();
            cameraNameViews = null;
            // Both calls only ask the runtime to collect garbage; neither guarantees a collection
            // happens.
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
        Log.d(getClass().getSimpleName(), "destroyInternals()");
        destroyInternals();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cctv_nine_cameras, container, false);
    }

    @Override
    protected List<MediaPlayer> getPlayers() {
        return players;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(getClass().getSimpleName(), "onViewCreated()");

        // The superclass runs its own setup first, before any list below exists, so its getters
        // still return whatever was there before.
        super.onViewCreated(view, savedInstanceState);

        // Each cast assumes the id in cctv_nine_cameras is a RelativeLayout; a different view type
        // there throws ClassCastException, and a missing id leaves null in the list.
        final RelativeLayout cell1 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_9cams_1);
        final RelativeLayout cell2 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_9cams_2);
        final RelativeLayout cell3 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_9cams_3);
        final RelativeLayout cell4 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_9cams_4);
        final RelativeLayout cell5 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_9cams_5);
        final RelativeLayout cell6 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_9cams_6);
        final RelativeLayout cell7 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_9cams_7);
        final RelativeLayout cell8 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_9cams_8);
        final RelativeLayout cell9 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_9cams_9);
        //layouts whose weights change when one of the camera views is chosen
        final LinearLayout changeWeightLinearlayout1 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_9cam_1);
        final LinearLayout changeWeightLinearlayout2 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_9cam_2);
        final LinearLayout changeWeightLinearlayout3 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_9cam_3);
        final LinearLayout changeWeightLinearlayout4 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_9cam_4);
        final LinearLayout changeWeightLinearlayout5 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_9cam_5);
        final LinearLayout changeWeightLinearlayout6 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_9cam_6);
        final LinearLayout changeWeightLinearlayout7 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_9cam_7);
        final LinearLayout changeWeightLinearlayout8 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_9cam_8);
        final LinearLayout changeWeightLinearlayout9 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_9cam_9);
        //headline layouts
        final RelativeLayout headlineRelativeLayout1 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_ninecam_first);
        final RelativeLayout headlineRelativeLayout2 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_ninecam_second);
        final RelativeLayout headlineRelativeLayout3 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_ninecam_third);
        final RelativeLayout headlineRelativeLayout4 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_ninecam_fourth);
        final RelativeLayout headlineRelativeLayout5 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_ninecam_fifth);
        final RelativeLayout headlineRelativeLayout6 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_ninecam_sixth);
        final RelativeLayout headlineRelativeLayout7 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_ninecam_seventh);
        final RelativeLayout headlineRelativeLayout8 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_ninecam_eighth);
        final RelativeLayout headlineRelativeLayout9 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_ninecam_ninth);
        //views name camera in headline
        final TextView nameCameraInHeadlineTextView1 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_ninecam_first);
        final TextView nameCameraInHeadlineTextView2 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_ninecam_second);
        final TextView nameCameraInHeadlineTextView3 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_ninecam_third);
        final TextView nameCameraInHeadlineTextView4 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_ninecam_fourth);
        final TextView nameCameraInHeadlineTextView5 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_ninecam_fifth);
        final TextView nameCameraInHeadlineTextView6 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_ninecam_sixth);
        final TextView nameCameraInHeadlineTextView7 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_ninecam_seventh);
        final TextView nameCameraInHeadlineTextView8 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_ninecam_eighth);
        final TextView nameCameraInHeadlineTextView9 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_ninecam_ninth);

        // The three segments are looked up by their own ids and kept apart from the nine per-cell
        // views.
        final LinearLayout segment1 = (LinearLayout) view.findViewById(R.id.first_segment_with_linearlayouts_to_hide_9cam);
        final LinearLayout segment2 = (LinearLayout) view.findViewById(R.id.second_segment_with_linearlayouts_to_hide_9cam);
        final LinearLayout segment3 = (LinearLayout) view.findViewById(R.id.third_segment_with_linearlayouts_to_hide_9cam);

        // The order of these add calls sets the cell index. The click handler assigns cell1 to
        // index 0 and cell9 to index 8, so the two must match.
        cameraViews = new ArrayList<>();
        cameraViews.add(cell1);
        cameraViews.add(cell2);
        cameraViews.add(cell3);
        cameraViews.add(cell4);
        cameraViews.add(cell5);
        cameraViews.add(cell6);
        cameraViews.add(cell7);
        cameraViews.add(cell8);
        cameraViews.add(cell9);
        //cells per page
        camerasPerPage = cameraViews.size();

        resizableLayouts = new ArrayList<>();
        resizableLayouts.add(changeWeightLinearlayout1);
        resizableLayouts.add(changeWeightLinearlayout2);
        resizableLayouts.add(changeWeightLinearlayout3);
        resizableLayouts.add(changeWeightLinearlayout4);
        resizableLayouts.add(changeWeightLinearlayout5);
        resizableLayouts.add(changeWeightLinearlayout6);
        resizableLayouts.add(changeWeightLinearlayout7);
        resizableLayouts.add(changeWeightLinearlayout8);
        resizableLayouts.add(changeWeightLinearlayout9);

        // A single listener serves all nine cells and picks the branch from the clicked view's id.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id not listed below falls through the switch and changes nothing.
                switch (v.getId()) {
                    case R.id.relative_to_open_video_from_url_9cams_1:
                        // Clears the selected state of the eight other cells; the clicked cell's
                        // own state is not set in this branch.
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        selectedIndex = 0;
                        // Both superclass calls get the cell index 0 to 8, not the camera number
                        // computed after them.
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        // On page 2 a click on cell1 gives 2 * 9 + 0 = 18; each branch below uses
                        // the same formula with its own index.
                        selectedCamera = (pageIndex * camerasPerPage) + selectedIndex;
                        // The camera number goes out as an event so another screen can mark the
                        // same camera in its device list.
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    case R.id.relative_to_open_video_from_url_9cams_2:
                        cell1.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        selectedIndex = 1;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = (pageIndex * camerasPerPage) + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    case R.id.relative_to_open_video_from_url_9cams_3:
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        selectedIndex = 2;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = (pageIndex * camerasPerPage) + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    case R.id.relative_to_open_video_from_url_9cams_4:
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        selectedIndex = 3;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = (pageIndex * camerasPerPage) + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    case R.id.relative_to_open_video_from_url_9cams_5:
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        selectedIndex = 4;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = (pageIndex * camerasPerPage) + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    case R.id.relative_to_open_video_from_url_9cams_6:
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        selectedIndex = 5;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = (pageIndex * camerasPerPage) + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    case R.id.relative_to_open_video_from_url_9cams_7:
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        selectedIndex = 6;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = (pageIndex * camerasPerPage) + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    case R.id.relative_to_open_video_from_url_9cams_8:
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell9.setSelected(false);
                        selectedIndex = 7;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = (pageIndex * camerasPerPage) + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    case R.id.relative_to_open_video_from_url_9cams_9:
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        selectedIndex = 8;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = (pageIndex * camerasPerPage) + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                }
            }
        };
        // Every cell shares the one listener, which is why the switch needs the view id.
        cell1.setOnClickListener(clickListener);
        cell2.setOnClickListener(clickListener);
        cell3.setOnClickListener(clickListener);
        cell4.setOnClickListener(clickListener);
        cell5.setOnClickListener(clickListener);
        cell6.setOnClickListener(clickListener);
        cell7.setOnClickListener(clickListener);
        cell8.setOnClickListener(clickListener);
        cell9.setOnClickListener(clickListener);

        cameraNameViews = new ArrayList<>();
        cameraNameViews.add(nameCameraInHeadlineTextView1);
        cameraNameViews.add(nameCameraInHeadlineTextView2);
        cameraNameViews.add(nameCameraInHeadlineTextView3);
        cameraNameViews.add(nameCameraInHeadlineTextView4);
        cameraNameViews.add(nameCameraInHeadlineTextView5);
        cameraNameViews.add(nameCameraInHeadlineTextView6);
        cameraNameViews.add(nameCameraInHeadlineTextView7);
        cameraNameViews.add(nameCameraInHeadlineTextView8);
        cameraNameViews.add(nameCameraInHeadlineTextView9);

        headlineViews = new ArrayList<>();
        headlineViews.add(headlineRelativeLayout1);
        headlineViews.add(headlineRelativeLayout2);
        headlineViews.add(headlineRelativeLayout3);
        headlineViews.add(headlineRelativeLayout4);
        headlineViews.add(headlineRelativeLayout5);
        headlineViews.add(headlineRelativeLayout6);
        headlineViews.add(headlineRelativeLayout7);
        headlineViews.add(headlineRelativeLayout8);
        headlineViews.add(headlineRelativeLayout9);

        hideSegments = new ArrayList<>();
        hideSegments.add(segment1);
        hideSegments.add(segment2);
        hideSegments.add(segment3);

        // Starts empty; destroyInternals expects this list to exist when cameraViews does.
        players = new ArrayList<>();

        // Nine is the number of cells per page, the same value as camerasPerPage.
        loadPage(9, CameraList.getCameras(), cameraViews, cameraNameViews);
        // Set last so events arriving during setup are ignored.
        viewCreated = true;
    }

    @Override
    protected List<LinearLayout> getCellLayouts() {
        return resizableLayouts;
    }

    @Override
    protected List<LinearLayout> getSplitLayouts() {
        return hideSegments;
    }

    @Override
    protected void onCameraSelected(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onStart() {
        Log.d(getClass().getSimpleName(), "onStart()");
        super.onStart();
        // Registering after the superclass start and unregistering in onStop before the
        // superclass stop keeps event handling inside the started period. Registering twice
        // without unregistering makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        Log.d(getClass().getSimpleName(), "onStop()");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CctvEvent event) {
        // Events that arrive after destroyInternals or before onViewCreated finishes are dropped.
        if (viewCreated) {
            switch (event.type) {
                case "CCTV_THE_LATEST_MODIFIED_CONFIG":
                    // A configuration change resets paging to the first page without reloading
                    // cells here.
                    pageIndex = 0;
                    // EventBus.clearCaches empties the library's static caches of event-type
                    // lookups; every handled case ends with it.
                    EventBus.clearCaches();
                    break;
                case "CCTV_ACTUAL_CAMERA_CONFIG_CHANGED":
                    pageIndex = 0;
                    EventBus.clearCaches();
                    break;
                case "CCTV_INFO_TO_MOVING_FORWARD_CAMERAS":
                    if (pageIndex <= CameraList.getCameras().size()) {
                        // The page is advanced first and selectCamera then loads cells for the new
                        // page, e.g. page 0 becomes 1 and shows cameras 9 to 17.
                        pageIndex++;
                        selectCamera(CameraList.getCameras(), cameraViews, cameraNameViews, pageIndex);
                    }
                    EventBus.clearCaches();
                    break;
                case "CCTV_INFO_TO_MOVING_BACKWARD_CAMERAS":
                    // Stops at page 0, so a backward event on the first page changes nothing but
                    // still clears the caches.
                    if (pageIndex > 0) {
                        pageIndex--;
                        selectCamera(CameraList.getCameras(), cameraViews, cameraNameViews, pageIndex);
                    }
                    EventBus.clearCaches();
                    break;
                case "CCTV_SELECTED_CAMERA_IN_LIST_OF_DEVICES_AND_SET_IN_VIEW":
                    // The event data is unboxed to int, so the payload must be an Integer;
                    // anything else throws at this cast.
                    selectedIndex = (int) event.data;
                    // Integer division finds the page holding the camera, e.g. camera 20 gives 20
                    // / 9 = 2, the third page.
                    final int cameraPage = selectedIndex / cameraViews.size();
                    // selectCamera runs only when the camera lies on another page; a camera
                    // already shown leaves the cells as they are.
                    if (pageIndex != cameraPage) {
                        pageIndex = cameraPage;
                        selectCamera(CameraList.getCameras(), cameraViews, cameraNameViews, pageIndex);
                    }
                    EventBus.clearCaches();
                    break;
                case "CCTV_ON_BACK_PRESSED_INFO":
                    // Back navigation puts the cell layouts back through the superclass's
                    // applyLayoutWeights.
                    applyLayoutWeights();
                    EventBus.clearCaches();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(getClass().getSimpleName(), "onDestroy()");
        // Views and players are released before the superclass runs onDestroy; if refreshLayout
        // already did this, the null check makes this call do nothing.
        destroyInternals();
        super.onDestroy();
    }
}
