/*
 * Builds a sixteen-cell camera grid from the inflated layout and keeps its cells, cell containers,
 * name labels, headlines and four hideable segments in lists that share one cell order. The
 * inherited paging and layout code reaches those lists through the overridden getters.
 * onViewCreated fills the lists, gives every cell one shared click listener and calls loadPage. A
 * click turns the cell index into an absolute camera number, pageIndex * camerasPerPage + index,
 * and posts it. Bus events received between onStart and onStop move pageIndex forward, back or to
 * the page holding a given camera, and they are ignored while viewCreated is false.
 * destroyInternals runs from refreshLayout and from onDestroy; it releases players and nulls the
 * lists, and after the first call it does nothing until onViewCreated rebuilds them, because it
 * checks cameraViews first.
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
 * Monitoring screen that shows 16 cameras at once.
 */
public class SixteenCamFragment extends CctvMultiViewFragment {

    /*This list needs to remember positions and 'schedule', what cameras have to be on each certain
    position in LinearLayout/RelativeLayout of monitoring*/
    private List<RelativeLayout> cameraViews;
    /**
     * Index-aligned with cameraViews, so entry i is the container of cell i + 1. Handed out
     * through getCellLayouts; null before onViewCreated and after destroyInternals.
     */
    private List<LinearLayout> cameraContainers;

    //players shown in the cells
    private List<MediaPlayer> players;

    /**
     * Headline layout of each cell, in the same cell order as cameraViews; filled in
     * onViewCreated, then cleared and nulled in destroyInternals.
     */
    private List<RelativeLayout> headlineLayouts;
    /**
     * Name label of each cell, in cell order. It is passed together with cameraViews to loadPage
     * and selectCamera, so both lists must keep the same length and order.
     */
    private List<TextView> viewLabels;
    /**
     * Holds exactly four entries, returned by getSplitLayouts.
     */
    private List<LinearLayout> hideSegments; //segments of the grid that can be hidden


    //Parameters related to selecting view, camera
    private int camerasPerPage = 16;
    /**
     * Zero-based page of cameras on screen. Set by onCameraSelected and by the paging events, and
     * reset to 0 by either config event; with 16 cameras per page, page 2 starts at camera 32.
     */
    private int pageIndex;

    /**
     * Holds a cell index from 0 to 15 after a click, but the list-selection event stores an
     * absolute camera number here instead, which can exceed 15.
     */
    private int selectedIndex = 0;//just default view item
    /**
     * Absolute camera number from the last click, pageIndex * camerasPerPage + selectedIndex; for
     * example, page 1 and cell 3 (index 2) give 16 + 2 = 18.
     */
    private int selectedCamera = 0;

    /**
     * Set in onViewCreated, cleared by destroyInternals and read in onEvent.
     */
    private volatile boolean viewCreated = false;

    //releases the players and clears the cells and layout lists
    private void destroyInternals() {
        // The null check makes a second call a no-op: once refreshLayout has run, the later
        // onDestroy call skips everything here until onViewCreated builds the lists again.
        if (cameraViews != null) {
            // Cleared before the lists are nulled, so onEvent, which reads cameraViews and
            // viewLabels, ignores every event until onViewCreated sets the flag again.
            viewCreated = false;
            //Need to destroy relative layout cells with cameras and release MediaPlayer, etc.
            for (int i = 0; i < cameraViews.size(); i++) {
                cameraViews.get(i).setOnClickListener(null);//release all clicks on cells
                // Drops every child of the cell, including anything added to it after inflation.
                cameraViews.get(i).removeAllViews();//remove child views
            }
            // Each list is cleared and then nulled. The getters hand out these same list objects,
            // so clearing first also empties the list for any caller still holding a reference,
            // and from here on the getters return null.
            cameraViews.clear();
            cameraViews = null;
            headlineLayouts.clear();
            headlineLayouts = null;
            cameraContainers.clear();
            cameraContainers = null;
            // clearWebViews is inherited; it runs after the cell lists are gone and before the
            // players are released.
            clearWebViews();
            // An empty players list is neither cleared nor nulled, so in that case getPlayers
            // still returns an empty list rather than null after this method.
            if (!players.isEmpty()) {
                //release players
                for (int i = 0; i < players.size(); i++) {
                    // Releases each player in list order; clearing afterwards drops this
                    // fragment's references to them.
                    players.get(i).release();
                }
                players.clear();
                players = null;
            }
            // hideSegments and viewLabels are cleared whether or not players held any entries.
            hideSegments.clear();
            hideSegments = null;
            viewLabels.clear();
            viewLabels = null;
            // Both calls only request a collection, which the runtime may ignore; System.gc() is
            // itself a call to Runtime.getRuntime().gc().
            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Returns the live list, not a copy; it is null after destroyInternals.
     */
    @Override
    protected List<RelativeLayout> getVideoLayouts() {
        return cameraViews;
    }

    /**
     * Tears the grid down without building it again. onViewCreated is the only place that refills
     * the lists, so the grid stays empty and onEvent stays inactive until the view is created
     * anew.
     */
    @Override
    public void refreshLayout() {
        Log.d(getClass().getSimpleName(), "destroyInternals()");
        // Because destroyInternals also clears viewCreated, bus events are dropped from this call
        // onward.
        destroyInternals();//destroying internals, releasing mediaplayers, etc.
    }

    /**
     * Inflates cctv_sixteen_cameras without attaching it to the container; the fragment framework
     * attaches the returned view, and onViewCreated then looks up the cells inside it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cctv_sixteen_cameras, container, false);
    }

    /**
     * Returns the live players list: null before the first onViewCreated, empty after it, and null
     * after destroyInternals only if the list held players.
     */
    @Override
    protected List<MediaPlayer> getPlayers() {
        return players;
    }

    /**
     * Order matters here. All five lists are built and the click listener is set before loadPage
     * runs, and viewCreated is set only after loadPage returns, so onEvent never sees half-filled
     * lists. Each lookup must find a view of the cast type, or the cast throws ClassCastException;
     * a missing id yields null, which fails at setOnClickListener or wherever that list entry is
     * later used.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class runs its own onViewCreated before any list here is built, so on the first
        // creation the getters still return null at that point.
        super.onViewCreated(view, savedInstanceState);

        //Defining cells
        final RelativeLayout cell1 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_1);
        final RelativeLayout cell2 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_2);
        final RelativeLayout cell3 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_3);
        final RelativeLayout cell4 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_4);
        final RelativeLayout cell5 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_5);
        final RelativeLayout cell6 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_6);
        final RelativeLayout cell7 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_7);
        final RelativeLayout cell8 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_8);
        final RelativeLayout cell9 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_9);
        final RelativeLayout cell10 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_10);
        final RelativeLayout cell11 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_11);
        final RelativeLayout cell12 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_12);
        final RelativeLayout cell13 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_13);
        final RelativeLayout cell14 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_14);
        final RelativeLayout cell15 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_15);
        final RelativeLayout cell16 = (RelativeLayout) view.findViewById(R.id.relative_to_open_video_from_url_16cams_16);

        //container of cell
        final LinearLayout cellContainer1 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_1);
        final LinearLayout cellContainer2 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_2);
        final LinearLayout cellContainer3 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_3);
        final LinearLayout cellContainer4 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_4);
        final LinearLayout cellContainer5 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_5);
        final LinearLayout cellContainer6 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_6);
        final LinearLayout cellContainer7 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_7);
        final LinearLayout cellContainer8 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_8);
        final LinearLayout cellContainer9 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_9);
        final LinearLayout cellContainer10 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_10);
        final LinearLayout cellContainer11 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_11);
        final LinearLayout cellContainer12 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_12);
        final LinearLayout cellContainer13 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_13);
        final LinearLayout cellContainer14 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_14);
        final LinearLayout cellContainer15 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_15);
        final LinearLayout cellContainer16 = (LinearLayout) view.findViewById(R.id.linearlayout_with_recording_and_view_from_camera_to_resize_16cam_16);

        //headline layouts holding the camera names
        final RelativeLayout mHeadLine1 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_first);
        final RelativeLayout mHeadLine2 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_second);
        final RelativeLayout mHeadLine3 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_third);
        final RelativeLayout mHeadLine4 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_fourth);
        final RelativeLayout mHeadLine5 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_fifth);
        final RelativeLayout mHeadLine6 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_sixth);
        final RelativeLayout mHeadLine7 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_seventh);
        final RelativeLayout mHeadLine8 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_eighth);
        final RelativeLayout mHeadLine9 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_ninth);
        final RelativeLayout mHeadLine10 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_tenth);
        final RelativeLayout mHeadLine11 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_eleventh);
        final RelativeLayout mHeadLine12 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_twelfth);
        final RelativeLayout mHeadLine13 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_thirteenth);
        final RelativeLayout mHeadLine14 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_fourteenth);
        final RelativeLayout mHeadLine15 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_fifteenth);
        final RelativeLayout mHeadLine16 = (RelativeLayout) view.findViewById(R.id.relative_with_headline_sixteencam_sixteenth);

        //TextViews displaying the camera names
        TextView nameOfCamera1 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteen_first);
        TextView nameOfCamera2 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_second);
        TextView nameOfCamera3 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_third);
        TextView nameOfCamera4 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_fourth);
        TextView nameOfCamera5 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_fifth);
        TextView nameOfCamera6 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_sixth);
        TextView nameOfCamera7 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_seventh);
        TextView nameOfCamera8 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_eighth);
        TextView nameOfCamera9 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_ninth);
        TextView nameOfCamera10 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_tenth);
        TextView nameOfCamera11 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_eleventh);
        TextView nameOfCamera12 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_twelfth);
        TextView nameOfCamera13 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_thirteenth);
        TextView nameOfCamera14 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_fourteenth);
        TextView nameOfCamera15 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_fifteenth);
        TextView nameOfCamera16 = (TextView) view.findViewById(R.id.name_of_camera_in_headline_textview_sixteencam_sixteenth);

        //segments of the grid that can be hidden
        LinearLayout firstSegment = (LinearLayout) view.findViewById(R.id.first_segment_with_linearlayouts_to_hide_16cam);
        LinearLayout secondSegment = (LinearLayout) view.findViewById(R.id.second_segment_with_linearlayouts_to_hide_16cam);
        LinearLayout thirdSegment = (LinearLayout) view.findViewById(R.id.third_segment_with_linearlayouts_to_hide_16cam);
        LinearLayout fourthSegment = (LinearLayout) view.findViewById(R.id.fourth_segment_with_linearlayouts_to_hide_16cam);

        // cameraViews order holds for the whole class: index 0 is cell1 and index 15 is cell16,
        // matching the selectedIndex values 0 to 15 set in the click cases, and the inherited
        // loadPage and selectCamera receive the list in this order.
        cameraViews = new ArrayList<RelativeLayout>();
        cameraViews.add(cell1);
        cameraViews.add(cell2);
        cameraViews.add(cell3);
        cameraViews.add(cell4);
        cameraViews.add(cell5);
        cameraViews.add(cell6);
        cameraViews.add(cell7);
        cameraViews.add(cell8);
        cameraViews.add(cell9);
        cameraViews.add(cell10);
        cameraViews.add(cell11);
        cameraViews.add(cell12);
        cameraViews.add(cell13);
        cameraViews.add(cell14);
        cameraViews.add(cell15);
        cameraViews.add(cell16);

        // Same order as cameraViews, so index i of either list refers to the same grid position.
        cameraContainers = new ArrayList<>();
        cameraContainers.add(cellContainer1);
        cameraContainers.add(cellContainer2);
        cameraContainers.add(cellContainer3);
        cameraContainers.add(cellContainer4);
        cameraContainers.add(cellContainer5);
        cameraContainers.add(cellContainer6);
        cameraContainers.add(cellContainer7);
        cameraContainers.add(cellContainer8);
        cameraContainers.add(cellContainer9);
        cameraContainers.add(cellContainer10);
        cameraContainers.add(cellContainer11);
        cameraContainers.add(cellContainer12);
        cameraContainers.add(cellContainer13);
        cameraContainers.add(cellContainer14);
        cameraContainers.add(cellContainer15);
        cameraContainers.add(cellContainer16);


        // One listener is shared by all cells. It captures the sixteen final cell locals and the
        // fragment, which is why destroyInternals clears each cell's click listener.
        View.OnClickListener listener = new View.OnClickListener() {
            // Runs on the main thread for a click on any of the sixteen cells.
            @Override
            public void onClick(View v) {
                // Dispatches on the clicked view's id. Only the cells get this listener, so each
                // click matches exactly one case; an id that matches no case does nothing.
                switch (v.getId()) {
                    //1 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_1: {
                        //deselect the other cells
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        // Cell 1 maps to index 0. The other cases differ only in which cells they
                        // deselect and in this index, which runs up to 15 for cell 16.
                        selectedIndex = 0;
                        // Highlighting and focusing are inherited calls, and both receive the cell
                        // index rather than the absolute camera number.
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        // With pageIndex 0 this gives 0; on page 3 it gives 3 * 16 + 0 = 48. The
                        // product uses the page last stored by onCameraSelected or by the paging
                        // events.
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        // Posts the absolute number, not the cell index. onEvent here has no case
                        // for this name, so receiving it does nothing in this fragment.
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //2 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_2: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        selectedIndex = 1;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        // Cell 2 is index 1, so the posted number is 1 on page 0 and 17 on page 1.
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //3 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_3: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        selectedIndex = 2;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //4 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_4: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        selectedIndex = 3;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //5 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_5: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        selectedIndex = 4;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //6 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_6: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        selectedIndex = 5;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //7 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_7: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        selectedIndex = 6;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //8 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_8: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        // Cell 8 is index 7; on page 1 the posted number is 16 + 7 = 23.
                        selectedIndex = 7;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //9 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_9: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        selectedIndex = 8;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //10 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_10: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        // Cell 10 is index 9; on page 0 the posted number equals the index, 9.
                        selectedIndex = 9;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //11 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_11: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        selectedIndex = 10;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //12 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_12: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        selectedIndex = 11;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //13 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_13: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        selectedIndex = 12;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //14 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_14: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell15.setSelected(false);
                        cell16.setSelected(false);
                        selectedIndex = 13;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //15 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_15: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell16.setSelected(false);
                        selectedIndex = 14;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                    //16 cell clicked
                    case R.id.relative_to_open_video_from_url_16cams_16: {
                        //deselect the other cells
                        cell1.setSelected(false);
                        cell2.setSelected(false);
                        cell3.setSelected(false);
                        cell4.setSelected(false);
                        cell5.setSelected(false);
                        cell6.setSelected(false);
                        cell7.setSelected(false);
                        cell8.setSelected(false);
                        cell9.setSelected(false);
                        cell10.setSelected(false);
                        cell11.setSelected(false);
                        cell12.setSelected(false);
                        cell13.setSelected(false);
                        cell14.setSelected(false);
                        cell15.setSelected(false);
                        selectedIndex = 15;
                        onCellHighlighted(selectedIndex);
                        focusCell(selectedIndex);
                        // For the last cell, page 2 gives 2 * 16 + 15 = 47, the highest number on
                        // that page; page 3 starts at 48.
                        selectedCamera = pageIndex * camerasPerPage + selectedIndex;
                        postEvent("CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES", selectedCamera);
                        break;
                    }
                }
            }
        };

        // Every cell shares the same listener object, so the switch on view id is what tells the
        // cells apart.
        cell1.setOnClickListener(listener);
        cell2.setOnClickListener(listener);
        cell3.setOnClickListener(listener);
        cell4.setOnClickListener(listener);
        cell5.setOnClickListener(listener);
        cell6.setOnClickListener(listener);
        cell7.setOnClickListener(listener);
        cell8.setOnClickListener(listener);
        cell9.setOnClickListener(listener);
        cell10.setOnClickListener(listener);
        cell11.setOnClickListener(listener);
        cell12.setOnClickListener(listener);
        cell13.setOnClickListener(listener);
        cell14.setOnClickListener(listener);
        cell15.setOnClickListener(listener);
        cell16.setOnClickListener(listener);

        // Labels use the same cell order, because loadPage and selectCamera receive viewLabels
        // alongside cameraViews.
        viewLabels = new ArrayList<TextView>();
        viewLabels.add(nameOfCamera1);
        viewLabels.add(nameOfCamera2);
        viewLabels.add(nameOfCamera3);
        viewLabels.add(nameOfCamera4);
        viewLabels.add(nameOfCamera5);
        viewLabels.add(nameOfCamera6);
        viewLabels.add(nameOfCamera7);
        viewLabels.add(nameOfCamera8);
        viewLabels.add(nameOfCamera9);
        viewLabels.add(nameOfCamera10);
        viewLabels.add(nameOfCamera11);
        viewLabels.add(nameOfCamera12);
        viewLabels.add(nameOfCamera13);
        viewLabels.add(nameOfCamera14);
        viewLabels.add(nameOfCamera15);
        viewLabels.add(nameOfCamera16);

        // Headlines follow the same cell order as the other lists.
        headlineLayouts = new ArrayList<RelativeLayout>();
        headlineLayouts.add(mHeadLine1);
        headlineLayouts.add(mHeadLine2);
        headlineLayouts.add(mHeadLine3);
        headlineLayouts.add(mHeadLine4);
        headlineLayouts.add(mHeadLine5);
        headlineLayouts.add(mHeadLine6);
        headlineLayouts.add(mHeadLine7);
        headlineLayouts.add(mHeadLine8);
        headlineLayouts.add(mHeadLine9);
        headlineLayouts.add(mHeadLine10);
        headlineLayouts.add(mHeadLine11);
        headlineLayouts.add(mHeadLine12);
        headlineLayouts.add(mHeadLine13);
        headlineLayouts.add(mHeadLine14);
        headlineLayouts.add(mHeadLine15);
        headlineLayouts.add(mHeadLine16);

        // Four segments, not sixteen; getSplitLayouts returns them from first to fourth.
        hideSegments = new ArrayList<>();
        hideSegments.add(firstSegment);
        hideSegments.add(secondSegment);
        hideSegments.add(thirdSegment);
        hideSegments.add(fourthSegment);

        // Starts empty and this class never adds to it. Whatever ends up in it is released in
        // destroyInternals.
        players = new ArrayList<>();

        //load the cameras into the 16 cells
        loadPage(16, CameraList.getCameras(), cameraViews, viewLabels);
        // Set only after loadPage returns and every list is in place, which is what lets onEvent
        // act.
        viewCreated = true;
        Log.d(getClass().getSimpleName(), "onViewCreated()");
    }

    /**
     * Index-aligned with getVideoLayouts; null before onViewCreated and after destroyInternals.
     */
    @Override
    protected List<LinearLayout> getCellLayouts() {
        return cameraContainers;
    }

    /**
     * Returns the four-entry segment list, or null once destroyInternals has run.
     */
    @Override
    protected List<LinearLayout> getSplitLayouts() {
        return hideSegments;
    }

    /**
     * Only records the page and reloads nothing. The stored value feeds the selectedCamera product
     * in the click cases and the next forward or backward page step.
     */
    @Override
    protected void onCameraSelected(int page) {
        pageIndex = page;
    }

    /**
     * The super call runs first, then this fragment is handed to the default bus. onStop does the
     * same two steps in reverse order.
     */
    @Override
    public void onStart() {
        Log.d(getClass().getSimpleName(), "onStart()");
        super.onStart();
        // Registering after super.onStart means the base class has finished its own start work
        // before any CctvEvent can reach onEvent; events posted while stopped never reach this
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        Log.d(getClass().getSimpleName(), "onStop()");
        // The bus call comes before the super call, the reverse of onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread, the same thread that runs the click listener and the lifecycle
     * methods, so those never change the fields read here while a handler is running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CctvEvent event) {
        // False before onViewCreated finishes and after destroyInternals, so events arriving then
        // are dropped, not queued.
        if (viewCreated) {
            // switch on a String throws NullPointerException if event.type is null. Names that
            // match no case are ignored.
            switch (event.type) {
                // Both config events only reset the page to 0. They do not call selectCamera, so
                // the cells keep their current cameras until the next paging event or list
                // selection.
                case "CCTV_THE_LATEST_MODIFIED_CONFIG": {
                    pageIndex = 0;
                    // clearCaches is a static EventBus call, so it clears caches shared by every
                    // bus instance, not only the default one; each handled case calls it once
                    // before breaking.
                    EventBus.clearCaches();
                    break;
                }
                // Handled exactly like the previous config event.
                case "CCTV_ACTUAL_CAMERA_CONFIG_CHANGED": {
                    pageIndex = 0;
                    EventBus.clearCaches();
                    break;
                }
                // Example: with 40 cameras and pageIndex 1, the check 1 <= 40 passes, and the
                // pre-increment makes pageIndex 2 before selectCamera receives it.
                case "CCTV_INFO_TO_MOVING_FORWARD_CAMERAS": {
                    if (pageIndex <= CameraList.getCameras().size()) {
                        // ++pageIndex stores the new page before the call, so pageIndex already
                        // holds the page passed to selectCamera.
                        selectCamera(CameraList.getCameras(), cameraViews, viewLabels, ++pageIndex);
                    }
                    EventBus.clearCaches();
                    break;
                }
                case "CCTV_INFO_TO_MOVING_BACKWARD_CAMERAS": {
                    // The guard keeps pageIndex from going below 0; at page 0 this event only
                    // clears the caches.
                    if (pageIndex > 0) {
                        // --pageIndex passes the decremented value, so page 2 becomes 1 both in
                        // the field and in the call.
                        selectCamera(CameraList.getCameras(), cameraViews, viewLabels, --pageIndex);
                    }
                    EventBus.clearCaches();
                    break;
                }
                case "CCTV_SELECTED_CAMERA_IN_LIST_OF_DEVICES_AND_SET_IN_VIEW": {
                    // event.data must be a non-null Integer: any other type throws
                    // ClassCastException, and null throws NullPointerException on unboxing. The
                    // value is an absolute camera number, unlike the cell index a click stores.
                    selectedIndex = (Integer) event.data;
                    //calculating page relative to list of devices
                    int page = selectedIndex / cameraViews.size();
                    // The page is the absolute number divided by the cell count of 16, so camera
                    // 37 gives page 2, which covers cameras 32 to 47. Cells are reloaded only when
                    // that page differs from the current one.
                    if (pageIndex != page) {
                        // The assignment inside the argument stores page in pageIndex and passes
                        // that same value to selectCamera.
                        selectCamera(CameraList.getCameras(), cameraViews, viewLabels, pageIndex = page);
                    }
                    // Runs even when the page was unchanged and nothing was reloaded.
                    EventBus.clearCaches();
                    break;
                }
                case "CCTV_ON_BACK_PRESSED_INFO": {
                    // Only reapplies layout weights through the inherited applyLayoutWeights; the
                    // page and the selection stay as they are.
                    applyLayoutWeights();
                    EventBus.clearCaches();
                    break;
                }
            }
        }
    }

    /**
     * destroyInternals runs before super.onDestroy, so this class's players and lists are released
     * before the base class's own onDestroy runs; if refreshLayout already emptied them, the null
     * check turns the call into a no-op.
     */
    @Override
    public void onDestroy() {
        Log.d(getClass().getSimpleName(), "onDestroy()");
        destroyInternals();
        super.onDestroy();
    }
}
