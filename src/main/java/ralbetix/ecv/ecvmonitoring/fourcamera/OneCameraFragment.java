/*
 * Shows a single camera cell whose view lists are handed to the CctvMultiViewFragment base through
 * the getter overrides, so paging here moves through cameras one at a time. onViewCreated finds
 * the cell's views and stores them in one-element lists. It wires a click that posts the camera's
 * global index on the event bus, then asks the base to load the first page. Bus events received
 * between onStart and onStop move the page forward or back, jump to a camera picked in the device
 * list, or reapply layout weights. destroyInternals unhooks the views and releases players, and is
 * reached from both refreshLayout and onDestroy.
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

public class OneCameraFragment extends CctvMultiViewFragment {

    /**
     * One entry per on-screen cell; index 0 is the only cell in this layout, and the same index
     * addresses recordingLayouts, headlineLayouts and nameViews.
     */
    private List<RelativeLayout> cameraViews;
    private List<LinearLayout> recordingLayouts;
    private List<RelativeLayout> headlineLayouts;
    private List<TextView> nameViews;

    /**
     * Zero-based page; with one camera per page it is also the list index of the shown camera.
     */
    private int currentPage = 0;
    private int camerasPerPage = 1;
    private int selectedCameraIndex = 0;
    private int globalCameraIndex = 0;
    private List<MediaPlayer> players;

    /**
     * Set last in onViewCreated and cleared first in destroyInternals; onEvent acts only while it
     * is true, so bus events never reach lists that are unbuilt or already nulled.
     */
    private volatile boolean viewCreated = false;

    /**
     * This layout builds no split segments, so the base class gets null here.
     */
    @Override
    protected List<LinearLayout> getSplitLayouts() {
        return null;
    }

    @Override
    protected List<LinearLayout> getCellLayouts() {
        return recordingLayouts;
    }

    @Override
    protected List<MediaPlayer> getPlayers() {
        return players;
    }

    @Override
    protected List<RelativeLayout> getVideoLayouts() {
        return cameraViews;
    }

    @Override
    protected void onCameraSelected(int page) {
        currentPage = page;
    }

    // Releases the views and players held by this fragment.
    private void destroyInternals() {
        // The null check makes a second call a no-op, so refreshLayout followed by onDestroy does
        // not release anything twice.
        if (cameraViews != null) {
            // Cleared before anything is torn down so onEvent stops touching the lists.
            viewCreated = false;
            for (int i = 0; i < cameraViews.size(); i++) {
                // Dropping the listener releases the click closure, which refers to this fragment.
                cameraViews.get(i).setOnClickListener(null);
                cameraViews.get(i).removeAllViews();
            }
            cameraViews.clear();
            cameraViews = null;

            headlineLayouts.clear();
            headlineLayouts = null;

            recordingLayouts.clear();
            recordingLayouts = null;

            clearWebViews();

            // Players are released and the list nulled only when it holds any; an empty list is
            // left in place.
            if (!players.isEmpty()) {
                for (int i = 0; i < players.size(); i++) {
                    players.get(i).release();
                }
                players.clear();
                players = null;
            }

            nameViews.clear();
            nameViews = null;

            // Both calls only ask the runtime to collect; neither guarantees when or whether
            // collection runs.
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
        return inflater.inflate(R.layout.cctv_one_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout cellOne = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_1cam);
        LinearLayout cellLayoutOne = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_1cam);
        RelativeLayout headLineOne = (RelativeLayout) view.findViewById(R.id.relative_with_headline_1cam);
        TextView nameOne = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_1cam);

        // The lists are filled before loadPage because it receives cameraViews and nameViews as
        // arguments.
        cameraViews = new ArrayList<>();
        cameraViews.add(cellOne);

        recordingLayouts = new ArrayList<>();
        recordingLayouts.add(cellLayoutOne);

        cellOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCameraIndex = 0;
                focusCell(selectedCameraIndex);
                // With camerasPerPage 1 this is the page number itself: on page 3 a tap yields 3 *
                // 1 + 0 = 3.
                globalCameraIndex = currentPage * camerasPerPage + selectedCameraIndex;
                postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", Integer.valueOf(globalCameraIndex));
            }
        });

        nameViews = new ArrayList<>();
        nameViews.add(nameOne);

        headlineLayouts = new ArrayList<>();
        headlineLayouts.add(headLineOne);

        players = new ArrayList<>();

        // The first argument is this layout's cell count, 1.
        loadPage(1, CameraList.getCameras(), cameraViews, nameViews);

        // Set only after every list exists, matching the guard in onEvent.
        viewCreated = true;
        Log.d(getClass().getSimpleName(), "onViewCreated()");
    }

    @Override
    public void onStart() {
        Log.d(getClass().getSimpleName(), "onStart()");
        super.onStart();
        // Pairs with unregister in onStop; greenrobot EventBus throws if the same subscriber
        // registers twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        Log.d(getClass().getSimpleName(), "onStop()");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN delivers on the UI thread, so the handler may change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CctvEvent event) {
        if (viewCreated) {
            switch (event.type) {
                case "CCTV_THE_LATEST_MODIFIED_CONFIG":
                    currentPage = 0;
                    // clearCaches empties EventBus's static cache of event-type hierarchies; every
                    // handled case ends with it.
                    EventBus.clearCaches();
                    break;
                case "CCTV_ACTUAL_CAMERA_CONFIG_CHANGED":
                    currentPage = 0;
                    EventBus.clearCaches();
                    break;
                case "CCTV_INFO_TO_MOVING_FORWARD_CAMERAS":
                    // Advances only while currentPage is below the camera count from CameraList,
                    // then asks the base to show that page.
                    if (currentPage < CameraList.getCameras().size()) {
                        currentPage = currentPage + 1;
                        selectCamera(CameraList.getCameras(), cameraViews, nameViews, currentPage);
                    }
                    EventBus.clearCaches();
                    break;
                case "CCTV_INFO_TO_MOVING_BACKWARD_CAMERAS":
                    if (currentPage > 0) {
                        currentPage = currentPage - 1;
                        selectCamera(CameraList.getCameras(), cameraViews, nameViews, currentPage);
                    }
                    EventBus.clearCaches();
                    break;
                case "CCTV_SELECTED_CAMERA_IN_LIST_OF_DEVICES_AND_SET_IN_VIEW":
                    // event.data must be an Integer or the cast throws; selectCamera gets the
                    // index before currentPage is updated, and with one camera per page the index
                    // becomes the page.
                    selectedCameraIndex = (Integer) event.data;
                    selectCamera(CameraList.getCameras(), cameraViews, nameViews, selectedCameraIndex);
                    currentPage = selectedCameraIndex;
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
