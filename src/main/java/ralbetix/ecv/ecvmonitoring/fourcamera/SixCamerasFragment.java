/*
 * Shows up to six camera cells at once and pages through the camera list six at a time, handing
 * its view lists to the CctvMultiViewFragment base through the getter overrides. onViewCreated
 * looks up each cell's video, recording, headline and name views plus three split segments. It
 * stores them in parallel lists indexed 0 to 5, attaches one shared click listener, then asks the
 * base to load a page of six. A tap deselects the other cells and posts the tapped camera's global
 * index; bus events between onStart and onStop move pages, jump to the page holding a camera
 * picked in the device list, or reapply weights. destroyInternals releases everything and is
 * reached from refreshLayout or onDestroy.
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
import ralbetix.ecv.ecvmonitoring.cctv.CctvMultiViewFragment;
import ralbetix.ecv.ecvmonitoring.data.CameraList;
import ralbetix.ecv.ecvmonitoring.events.CctvEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SixCamerasFragment extends CctvMultiViewFragment {

    /**
     * Cell views in on-screen order; position i here matches position i in headlineLayouts,
     * recordingLayouts and nameViews, and the click handler's selectedCameraIndex is that same
     * position.
     */
    private List<RelativeLayout> cameraViews;
    private List<RelativeLayout> headlineLayouts;
    private List<LinearLayout> recordingLayouts;
    private List<TextView> nameViews;
    /**
     * Three split segments returned by getSplitLayouts, stored in the order first, second,
     * additional first.
     */
    private List<LinearLayout> hideLayouts;

    private List<MediaPlayer> players;
    /**
     * Zero-based page of six; camera k of the list sits on page k / 6.
     */
    private int currentPage = 0;
    /**
     * Used only in the global index sum in the click handler; the device-list case divides by
     * cameraViews.size() instead, which is also 6.
     */
    private int camerasPerPage = 6;
    private int selectedCameraIndex = 0;
    private int globalCameraIndex = 0;

    /**
     * Set last in onViewCreated and cleared first in destroyInternals, so onEvent skips events
     * whenever the lists are missing.
     */
    private volatile boolean viewCreated = false;

    /**
     * Hands the three split segments to the base class.
     */
    @Override
    protected List<LinearLayout> getSplitLayouts() {
        return hideLayouts;
    }

    @Override
    protected List<LinearLayout> getCellLayouts() {
        return recordingLayouts;
    }

    @Override
    protected List<RelativeLayout> getVideoLayouts() {
        return cameraViews;
    }

    @Override
    protected List<MediaPlayer> getPlayers() {
        return players;
    }

    /**
     * Lets the base class report a page change, so the index sum in the click handler uses the
     * reported page.
     */
    @Override
    protected void onCameraSelected(int page) {
        currentPage = page;
    }

    // Releases the views and players held by this fragment.
    private void destroyInternals() {
        // A second call finds cameraViews null and returns, so teardown runs at most once per view
        // creation.
        if (cameraViews != null) {
            // Cleared first so events arriving during teardown are ignored.
            viewCreated = false;
            for (int i = 0; i < cameraViews.size(); i++) {
                // Detaching the shared listener drops its references to the six cells and to this
                // fragment.
                cameraViews.get(i).setOnClickListener(null);
                cameraViews.get(i).removeAllViews();
            }
            cameraViews.clear();
            cameraViews = null;

            headlineLayouts.clear();
            headlineLayouts = null;

            recordingLayouts.clear();
            recordingLayouts = null;

            // clearWebViews is inherited; it runs after the view lists are emptied.
            clearWebViews();

            // Players are released and the list nulled only when it holds any; an empty list is
            // left as is.
            if (!players.isEmpty()) {
                for (int i = 0; i < players.size(); i++) {
                    players.get(i).release();
                }
                players.clear();
                players = null;
            }

            // hideLayouts and nameViews cannot be null here, because onViewCreated builds them
            // together with cameraViews and this block nulls them together.
            hideLayouts.clear();
            hideLayouts = null;

            nameViews.clear();
            nameViews = null;

            // Both calls only request collection from the runtime.
            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    @Override
    public void refreshLayout() {
        Log.d(getClass().getSimpleName(), "destroyInternals()");
        destroyInternals();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cctv_six_cameras, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Declared final because the anonymous click listener below reads them.
        final RelativeLayout cellOne = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_6cams_1);
        final RelativeLayout cellTwo = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_6cams_2);
        final RelativeLayout cellThree = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_6cams_3);
        final RelativeLayout cellFour = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_6cams_4);
        final RelativeLayout cellFive = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_6cams_5);
        final RelativeLayout cellSix = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_6cams_6);
        LinearLayout cellLayoutOne = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_6cam_1);
        LinearLayout cellLayoutTwo = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_6cam_2);
        LinearLayout cellLayoutThree = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_6cam_3);
        LinearLayout cellLayoutFour = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_6cam_4);
        LinearLayout cellLayoutFive = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_6cam_5);
        LinearLayout cellLayoutSix = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_6cam_6);
        RelativeLayout headLineOne = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixcam_first);
        RelativeLayout headLineTwo = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixcam_second);
        RelativeLayout headLineThree = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixcam_third);
        RelativeLayout headLineFour = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixcam_fourth);
        RelativeLayout headLineFive = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixcam_fifth);
        RelativeLayout headLineSix = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixcam_sixth);
        TextView nameOne = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixcam_first);
        TextView nameTwo = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixcam_second);
        TextView nameThree = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixcam_third);
        TextView nameFour = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixcam_fourth);
        TextView nameFive = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixcam_fifth);
        TextView nameSix = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixcam_sixth);
        // The three segments are found by id; their order in hideLayouts differs from this lookup
        // order.
        LinearLayout hideFirstSegment = (LinearLayout) view.findViewById(R.id.first_segment_with_linearlayouts_to_hide_6cam);
        LinearLayout hideAdditionalFirstSegment = (LinearLayout) view.findViewById(R.id.additional_first_segment_with_linearlayouts_to_hide_6cam);
        LinearLayout hideSecondSegment = (LinearLayout) view.findViewById(R.id.second_segment_with_linearlayouts_to_hide_6cam);

        // List order fixes each cell's index: cellOne is 0 through cellSix at 5.
        cameraViews = new ArrayList<>();
        cameraViews.add(cellOne);
        cameraViews.add(cellTwo);
        cameraViews.add(cellThree);
        cameraViews.add(cellFour);
        cameraViews.add(cellFive);
        cameraViews.add(cellSix);

        recordingLayouts = new ArrayList<>();
        recordingLayouts.add(cellLayoutOne);
        recordingLayouts.add(cellLayoutTwo);
        recordingLayouts.add(cellLayoutThree);
        recordingLayouts.add(cellLayoutFour);
        recordingLayouts.add(cellLayoutFive);
        recordingLayouts.add(cellLayoutSix);

        // One listener serves all six cells and tells them apart by view id.
        View.OnClickListener onCellSelect = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    // First cell, index 0: on page 2 it posts 2 * 6 + 0 = 12.
                    case R.id.relative_to_open_video_from_url_6cams_1:
                        // Clears the selected state on every cell except the tapped one.
                        cellTwo.setSelected(false);
                        cellThree.setSelected(false);
                        cellFour.setSelected(false);
                        cellFive.setSelected(false);
                        cellSix.setSelected(false);
                        selectedCameraIndex = 0;
                        // onCellHighlighted and focusCell are inherited and receive the in-page
                        // index, while the posted event carries the list-wide index.
                        onCellHighlighted(selectedCameraIndex);
                        focusCell(selectedCameraIndex);
                        globalCameraIndex = currentPage * camerasPerPage + selectedCameraIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", Integer.valueOf(globalCameraIndex));
                        break;
                    // Second cell, index 1: on page 0 it posts 0 * 6 + 1 = 1.
                    case R.id.relative_to_open_video_from_url_6cams_2:
                        cellOne.setSelected(false);
                        cellThree.setSelected(false);
                        cellFour.setSelected(false);
                        cellFive.setSelected(false);
                        cellSix.setSelected(false);
                        selectedCameraIndex = 1;
                        onCellHighlighted(selectedCameraIndex);
                        focusCell(selectedCameraIndex);
                        globalCameraIndex = currentPage * camerasPerPage + selectedCameraIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", Integer.valueOf(globalCameraIndex));
                        break;
                    // Third cell, index 2: on page 1 it posts 1 * 6 + 2 = 8.
                    case R.id.relative_to_open_video_from_url_6cams_3:
                        cellOne.setSelected(false);
                        cellTwo.setSelected(false);
                        cellFour.setSelected(false);
                        cellFive.setSelected(false);
                        cellSix.setSelected(false);
                        selectedCameraIndex = 2;
                        onCellHighlighted(selectedCameraIndex);
                        focusCell(selectedCameraIndex);
                        globalCameraIndex = currentPage * camerasPerPage + selectedCameraIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", Integer.valueOf(globalCameraIndex));
                        break;
                    // Fourth cell, index 3: on page 2 it posts 2 * 6 + 3 = 15.
                    case R.id.relative_to_open_video_from_url_6cams_4:
                        cellOne.setSelected(false);
                        cellTwo.setSelected(false);
                        cellThree.setSelected(false);
                        cellFive.setSelected(false);
                        cellSix.setSelected(false);
                        selectedCameraIndex = 3;
                        onCellHighlighted(selectedCameraIndex);
                        focusCell(selectedCameraIndex);
                        globalCameraIndex = currentPage * camerasPerPage + selectedCameraIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", Integer.valueOf(globalCameraIndex));
                        break;
                    // Fifth cell, index 4: on page 1 it posts 1 * 6 + 4 = 10.
                    case R.id.relative_to_open_video_from_url_6cams_5:
                        cellOne.setSelected(false);
                        cellTwo.setSelected(false);
                        cellThree.setSelected(false);
                        cellFour.setSelected(false);
                        cellSix.setSelected(false);
                        selectedCameraIndex = 4;
                        onCellHighlighted(selectedCameraIndex);
                        focusCell(selectedCameraIndex);
                        globalCameraIndex = currentPage * camerasPerPage + selectedCameraIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", Integer.valueOf(globalCameraIndex));
                        break;
                    // Sixth cell, index 5: on page 3 it posts 3 * 6 + 5 = 23.
                    case R.id.relative_to_open_video_from_url_6cams_6:
                        cellOne.setSelected(false);
                        cellTwo.setSelected(false);
                        cellThree.setSelected(false);
                        cellFour.setSelected(false);
                        cellFive.setSelected(false);
                        selectedCameraIndex = 5;
                        onCellHighlighted(selectedCameraIndex);
                        focusCell(selectedCameraIndex);
                        globalCameraIndex = currentPage * camerasPerPage + selectedCameraIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", Integer.valueOf(globalCameraIndex));
                        break;
                }
            }
        };

        // Each cell carries the same listener, since the switch covers all six ids.
        cellOne.setOnClickListener(onCellSelect);
        cellTwo.setOnClickListener(onCellSelect);
        cellThree.setOnClickListener(onCellSelect);
        cellFour.setOnClickListener(onCellSelect);
        cellFive.setOnClickListener(onCellSelect);
        cellSix.setOnClickListener(onCellSelect);

        nameViews = new ArrayList<>();
        nameViews.add(nameOne);
        nameViews.add(nameTwo);
        nameViews.add(nameThree);
        nameViews.add(nameFour);
        nameViews.add(nameFive);
        nameViews.add(nameSix);

        headlineLayouts = new ArrayList<>();
        headlineLayouts.add(headLineOne);
        headlineLayouts.add(headLineTwo);
        headlineLayouts.add(headLineThree);
        headlineLayouts.add(headLineFour);
        headlineLayouts.add(headLineFive);
        headlineLayouts.add(headLineSix);

        // Order: first segment, second segment, then the additional first segment.
        hideLayouts = new ArrayList<>();
        hideLayouts.add(hideFirstSegment);
        hideLayouts.add(hideSecondSegment);
        hideLayouts.add(hideAdditionalFirstSegment);

        players = new ArrayList<>();

        // loadPage gets the cell count, 6, and the lists built above, so those lists must be
        // filled first.
        loadPage(6, CameraList.getCameras(), cameraViews, nameViews);

        // Set only after all lists exist, matching the guard in onEvent.
        viewCreated = true;

        Log.d(getClass().getSimpleName(), "onViewCreated()");

    }

    @Override
    public void onStart() {
        Log.d(getClass().getSimpleName(), "onStart()");
        super.onStart();
        // Registered in onStart and unregistered in onStop; EventBus rejects a second registration
        // of the same subscriber, so these calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        Log.d(getClass().getSimpleName(), "onStop()");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread, so the handler may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CctvEvent event) {
        if (viewCreated) {
            switch (event.type) {
                // Both config events only reset the page to 0; the cells are not reloaded in this
                // handler.
                case "CCTV_THE_LATEST_MODIFIED_CONFIG":
                    currentPage = 0;
                    // clearCaches empties EventBus's static event-type cache; every handled case
                    // ends with it.
                    EventBus.clearCaches();
                    break;

                case "CCTV_ACTUAL_CAMERA_CONFIG_CHANGED":
                    currentPage = 0;
                    EventBus.clearCaches();
                    break;
                case "CCTV_INFO_TO_MOVING_FORWARD_CAMERAS":
                    // Allows a step forward while currentPage is at most the camera count, then
                    // asks the base to show the new page.
                    if (currentPage <= CameraList.getCameras().size()) {
                        currentPage = currentPage + 1;
                        selectCamera(CameraList.getCameras(), cameraViews, nameViews, currentPage);
                    }
                    EventBus.clearCaches();
                    break;
                case "CCTV_INFO_TO_MOVING_BACKWARD_CAMERAS":
                    // Stops at page 0.
                    if (currentPage > 0) {
                        currentPage = currentPage - 1;
                        selectCamera(CameraList.getCameras(), cameraViews, nameViews, currentPage);
                    }
                    EventBus.clearCaches();
                    break;
                case "CCTV_SELECTED_CAMERA_IN_LIST_OF_DEVICES_AND_SET_IN_VIEW":
                    // event.data must be an Integer; the cast throws otherwise.
                    selectedCameraIndex = (Integer) event.data;
                    // Integer division maps a list index to its page: camera 14 with six cells
                    // gives 14 / 6 = 2.
                    int cameraPage = selectedCameraIndex / cameraViews.size();
                    // Reloads only when the camera sits on a different page; a camera on the shown
                    // page triggers no selectCamera call.
                    if (currentPage != cameraPage) {
                        currentPage = cameraPage;
                        selectCamera(CameraList.getCameras(), cameraViews, nameViews, currentPage);
                    }
                    EventBus.clearCaches();
                    break;
                case "CCTV_ON_BACK_PRESSED_INFO":
                    // Back press reapplies layout weights through the inherited method.
                    applyLayoutWeights();
                    EventBus.clearCaches();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(getClass().getSimpleName(), "onDestroy()");
        // Teardown runs before the base class's own onDestroy.
        destroyInternals();
        super.onDestroy();
    }
}
