/*
 * Fills a grid of camera cells from a list of MonitorItems and resizes that grid when one cell is
 * focused. Smart Watch and Smart Recording items get a MediaPlayer reading an HLS stream, and
 * Intrusion Trace items get a WebView showing a preview page. Both URLs point at the item's own
 * server when it has one, and otherwise at the stored server settings. Subclasses own the player
 * list and the split, cell and video layouts, and this class adds to them, releases them and
 * re-weights them. Old players and web views are torn down before a page is filled, and
 * applyLayoutWeights restores the even grid after focusCell has enlarged one cell.
 */
package ralbetix.ecv.ecvmonitoring.cctv;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbetix.ecv.sdk.model.QualityConfig;
import com.ralbetix.ecv.sdk.player.MediaPlayer;

import ralbetix.ecv.ecvmonitoring.R;
import ralbetix.ecv.ecvmonitoring.callbacks.CompletionListener;
import ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore;
import ralbetix.ecv.ecvmonitoring.events.CctvEvent;
import ralbetix.ecv.ecvmonitoring.network.MonitorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment that shows camera streams and intrusion previews
 * in a grid of cells.
 */
public abstract class CctvMultiViewFragment extends Fragment {

    /**
     * Holds the last player built by fillViews or arrangeGrid. Every player built is also added to
     * getPlayers(), so this field only ever refers to the most recent one.
     */
    private MediaPlayer currentPlayer;

    /**
     * Web views made for Intrusion Trace cells. Unlike the players, this list belongs to the base
     * class, and clearWebViews destroys each entry and empties it.
     */
    private List<WebView> webViews = new ArrayList<>();
    /**
     * One builder is reused for every player in this fragment, so a setting changed on it carries
     * into every later build.
     */
    private MediaPlayer.MediaPlayerBuilder playerOptions = new MediaPlayer.MediaPlayerBuilder(QualityConfig.QualityLevel.QUALITY_HIGH, 300L);

    /**
     * Returns the live list rather than a copy, so callers that add or clear through it change
     * what clearWebViews tears down.
     */
    public List<WebView> getWebViews() {
        return webViews;
    }

    /**
     * Uses the application context, so the fragment must be attached when this runs; getActivity()
     * returns null otherwise.
     */
    private MediaPlayer createPlayer(MediaPlayer.MediaPlayerBuilder builder) {
        return builder.build(getActivity().getApplicationContext());
    }

    /**
     * Sets the decoder mode on the shared builder each time it is fetched, so every player built
     * through createDefaultPlayer uses EXPERIMENTAL_LOCAL.
     */
    public MediaPlayer.MediaPlayerBuilder getPlayerOptions() {
        playerOptions.setDecoderMode(MediaPlayer.MediaPlayerBuilder.DecoderMode.EXPERIMENTAL_LOCAL);
        return playerOptions;
    }

    public abstract void refreshLayout();

    private String buildLiveUrl(MonitorItem item, ServerSettings settings) {
        String url = null;
        if (item.serverId != 0)
            url = "http://" + item.serverIp + ":" + item.serverPort + "/smarthls/" + item.serverMonitorId + "/live.m3u8";
        else
            url = "http://" + settings.host + ":" + settings.port + "/smarthls/" + item.id + "/live.m3u8";
        return url;
    }

    /**
     * Subclasses must return the same mutable list on every call, because this class adds to it,
     * indexes into it and clears it through repeated calls.
     */
    protected abstract List<MediaPlayer> getPlayers();

    /**
     * Releases every player, empties the list and then destroys the web views, all before the
     * listener is called.
     */
    private void releasePlayers(final CompletionListener listener) {
        if (getPlayers() != null && !getPlayers().isEmpty()) {
            for (int i = 0; i < getPlayers().size(); i++) {
                getPlayers().get(i).release();
            }
            getPlayers().clear();
        }
        // After the clear above the list is empty, so the listener runs at once on the calling
        // thread, before this method returns.
        if (getPlayers().isEmpty())
        {
            clearWebViews();
            listener.onComplete();
        }

        // Both calls only ask the VM to collect the released players and views; neither call
        // guarantees that a collection happens.
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Empties the subclass's video layouts and the given titles, then releases all players and web
     * views. arrangeGrid calls this once, before it fills its first cell.
     */
    private void clearViews(final List<TextView> titles) {
        for (int i = 0; i < getVideoLayouts().size(); i++) {
            getVideoLayouts().get(i).removeAllViews();
        }
        for (int i = 0; i < titles.size(); i++) {
            titles.get(i).setText("");
        }
        clearPlayers();
        clearWebViews();
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * fillViews reads the item, layout and title at the same index for every layout, so list and
     * titles need at least as many entries as layouts.
     */
    public void loadPage(final int page, final List<MonitorItem> list, final List<RelativeLayout> layouts, final List<TextView> titles) {
        // With no current players the old web views are released and the views filled at once.
        // Otherwise they are filled only from the release callback.
        if (!getPlayers().isEmpty()) {

            // releasePlayers calls this synchronously after it has emptied the player list, so
            // fillViews starts with no players.
            releasePlayers(new CompletionListener() {
                @Override
                public void onComplete() {
                    fillViews(list, layouts, page, titles);
                }
            });
        } else {
            // With no players there may still be web views from the previous page, so they are
            // destroyed before the cells are filled again.
            clearWebViews();
            fillViews(list, layouts, page, titles);
        }
    }

    /**
     * Clears each cell and its title, then puts a web view or a player into it according to the
     * item's function. A null function throws, and a list shorter than the layouts throws
     * IndexOutOfBoundsException.
     */
    private void fillViews(List<MonitorItem> list, List<RelativeLayout> layouts, int page, List<TextView> titles) {
        ServerSettings settings = ServerSettingsStore.get();
        for (int i = 0; i < layouts.size(); i++) {
            MonitorItem item = list.get(i);
            RelativeLayout layout = layouts.get(i);
            TextView title = titles.get(i);
            layout.removeAllViews();
            title.setText("");
            // Any function other than Smart Watch or Smart Recording takes this branch, but only
            // Intrusion Trace gets a web view; other functions leave the cell empty. Smart Watch
            // and Smart Recording get a player, but only when CctvMainActivity.serverBaseUrl is
            // not empty.
            if (!item.function.equals("Smart Watch") && !item.function.equals("Smart Recording")) {
                if (item.function.equals("Intrusion Trace")) {
                    WebView webView = createWebView();
                    webView.loadUrl(buildIntrusionUrl(item, settings));
                    getWebViews().add(webView);
                    layout.addView(webView);
                }
            } else if (!"".equals(CctvMainActivity.serverBaseUrl)) {
                currentPlayer = createDefaultPlayer();
                currentPlayer.setDataSource(buildLiveUrl(item, settings));
                getPlayers().add(currentPlayer);
                layout.addView(currentPlayer.getView());
            }
            // The title is set for every cell, including cells that were left empty.
            title.setText(item.name);
        }
        // Every player is paused and stopped right after its data source is set, so a freshly
        // loaded page shows stopped players.
        for (int i = 0; i < getPlayers().size(); i++) {
            getPlayers().get(i).pause();
            getPlayers().get(i).stop();
        }
    }

    /**
     * Posts a keyed event on the event bus.
     */
    public void postEvent(String key, Object value) {
        CctvEvent event = new CctvEvent<>(key, value);
        // postSticky keeps the event as the latest of its class, so subscribers that register
        // later still receive it. clearCaches then drops EventBus's cached event-type lookups.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
        org.greenrobot.eventbus.EventBus.clearCaches();
    }

    /**
     * The position is passed to arrangeGrid as a page number, but it is checked against the item
     * count. With 4 cells and position 2, arrangeGrid shows items 8 to 11.
     */
    public void selectCamera(final List<MonitorItem> list, final List<RelativeLayout> layouts, final List<TextView> titles, int position) {

        if (position < list.size() && position >= 0) {
            int pageSize = 0;
            // For 16, 9, 6, 4 and 1 cells the page size equals the cell count. Any other count
            // leaves it at 0, so arrangeGrid maps cell i to item i whatever the page.
            switch (layouts.size()) {
                case 16:
                    pageSize = 16;
                    break;
                case 9:
                    pageSize = 9;
                    break;
                case 6:
                    pageSize = 6;
                    break;
                case 4:
                    pageSize = 4;
                    break;
                case 1:
                    pageSize = 1;
                    break;
            }
            arrangeGrid(layouts, titles, list, position, pageSize);


        } else {
            // An out-of-range position passes position - 1 to the subclass. For example, a
            // position equal to a list size of 10 gives onCameraSelected(9).
            onCameraSelected(position - 1);
        }
    }

    private MediaPlayer createDefaultPlayer() {
        return createPlayer(getPlayerOptions());
    }

    /**
     * Cell i shows item i + pageNumber * pageSize. With 9 cells, page 1 and 12 items, cells 0 to 2
     * show items 9 to 11 and cells 3 to 8 fall past the end. playerCreated records whether this
     * call has built a player or web view yet.
     */
    public void arrangeGrid(final List<RelativeLayout> layoutsTargetGrid, final List<TextView> targetTextviews, final List<MonitorItem> list, int pageNumber, int pageSize) {
        boolean clearedViews = false;
        boolean playerCreated = false;
        ServerSettings settings = ServerSettingsStore.get();
        for (int i = 0; i < layoutsTargetGrid.size(); i++) {
            int index = (i + pageNumber * pageSize);
            if (index >= list.size()) {
                // A placeholder goes only into a cell with no children, so repeated calls do not
                // stack placeholders. The disabled flag is set back to true once the cell gets an
                // item.
                if (layoutsTargetGrid.get(i).getChildCount() == 0) {
                    RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                    layoutsTargetGrid.get(i).addView(relativeLayout, layoutParams);
                    layoutsTargetGrid.get(i).setEnabled(false);
                }
                // If a cell runs past the list before anything has been built in this call, the
                // user sees a toast and the subclass gets pageNumber - 1. A page that starts past
                // the end hits this at cell 0, before clearViews has run, so the old page's views
                // stay in place.
                if (!playerCreated) {
                    Toast.makeText(getActivity(), getString(R.string.cannot_change_forward), Toast.LENGTH_SHORT).show();
                    onCameraSelected(pageNumber - 1);
                    return;
                }
            }

            // clearViews runs once per call, just before the first in-range cell is filled, so the
            // previous players and web views are released before new ones are added.
            if (index < list.size()) {
                layoutsTargetGrid.get(i).setEnabled(true);
                if (!clearedViews) {
                    clearViews(targetTextviews);
                    clearedViews = true;
                }
                // The same function rules as fillViews apply here. The difference is that the
                // title is set only when a view is actually built, so items with other functions
                // leave both the cell and its title blank.
                if (!list.get(index).function.equals("Smart Watch") && !list.get(index).function.equals("Smart Recording")) {
                    if (list.get(index).function.equals("Intrusion Trace")) {
                        playerCreated = true;
                        WebView webView = createWebView();
                        webView.loadUrl(buildIntrusionUrl(list.get(index), settings));
                        getWebViews().add(webView);
                        layoutsTargetGrid.get(i).addView(webView);
                        targetTextviews.get(i).setText(list.get(index).name);
                    }
                } else {
                    if (!"".equals(CctvMainActivity.serverBaseUrl))
                    {
                        playerCreated = true;

                        currentPlayer = createDefaultPlayer();
                        currentPlayer.setDataSource(buildLiveUrl(list.get(index), settings));
                        getPlayers().add(currentPlayer);
                        layoutsTargetGrid.get(i).addView(currentPlayer.getView());
                        targetTextviews.get(i).setText(list.get(index).name);
                    }
                }

            }
        }

        // Only players that report they are not playing are paused and stopped; a player that is
        // already playing is left running.
        for (int i = 0; i < getPlayers().size(); i++) {
            if (!getPlayers().get(i).isPlaying()) {
                getPlayers().get(i).pause();
                getPlayers().get(i).stop();
            }

        }
    }

    /**
     * Releases each player and then empties the list. The null check covers a subclass that
     * returns no list.
     */
    private void clearPlayers() {
        if(getPlayers()!=null && !getPlayers().isEmpty())
        {
            for (int i = 0; i < getPlayers().size(); i++) {
                getPlayers().get(i).release();
            }
            getPlayers().clear();
        }
    }

    /**
     * Tears each web view down in order: history and cache cleared, about:blank loaded, paused,
     * children removed and then destroyed. Each slot is set to null before the list is cleared.
     * The views stay attached to their cells until clearViews or fillViews calls removeAllViews on
     * those cells.
     */
    public void clearWebViews() {
        for (int i = 0; i < getWebViews().size(); i++) {
            if (getWebViews().get(i) != null) {
                getWebViews().get(i).clearHistory();
                getWebViews().get(i).clearCache(true);
                getWebViews().get(i).loadUrl("about:blank");
                getWebViews().get(i).onPause();
                getWebViews().get(i).removeAllViews();
                getWebViews().get(i).destroyDrawingCache();
                getWebViews().get(i).destroy();
                getWebViews().set(i, null);
            }
        }
        if (!getWebViews().isEmpty())
            getWebViews().clear();
    }

    /**
     * Builds a full-size black web view on the application context, with JavaScript enabled and
     * caching turned off.
     */
    private WebView createWebView() {
        WebView webView = new WebView(getActivity().getApplicationContext());
        // A plain WebViewClient makes navigation load inside this view instead of handing the URL
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // LOAD_NO_CACHE makes every load of the preview page go to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The first event of a touch on the web view is passed to the parent as one click, so the
        // cell still responds to selection. Returning false lets the WebView handle the same touch
        // as well.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The cast assumes the view already has a parent. That holds because each web view
                // is added to a cell right after it is created.
                View parent = (View) view.getParent();
                if (event.getAction() == MotionEvent.ACTION_DOWN) parent.performClick();
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, so the call is guarded.
        // Turning it off lets media on the page start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setPadding(0, 0, 0, 0);
        webView.setBackgroundColor(Color.BLACK);
        webView.setLayoutParams(layoutParams);
        return webView;
    }

    /**
     * Uses the same server choice as buildLiveUrl: the id parameter is serverMonitorId when
     * serverId is non-zero, and item.id otherwise.
     */
    private String buildIntrusionUrl(MonitorItem item, ServerSettings settings) {
        String url = "";
        if (item.serverId != 0)
            url = "http://" + item.serverIp + ":" + item.serverPort + "/ecv/index.php?view=app&module=android&controller=observer&action=intrusion-preview&id=" + item.serverMonitorId;
        else
            url = "http://" + settings.host + ":" + settings.port + "/ecv/index.php?view=app&module=android&controller=observer&action=intrusion-preview&id=" + item.id;
        return url;
    }

    /**
     * One video layout per cell, index-aligned with getCellLayouts. Their parents must be
     * LinearLayouts, because their params are cast to LinearLayout.LayoutParams.
     */
    protected abstract List<RelativeLayout> getVideoLayouts();

    /**
     * Undoes focusCell by resetting split and cell weights and giving every video layout
     * MATCH_PARENT size. Grids of 16 and 9 cells get weight 1 everywhere, and 4 cells get 0.5
     * everywhere. The 6-cell grid gets its own mix of weights, and any other count, such as 1, is
     * left unchanged.
     */
    protected void applyLayoutWeights()
    {

        for (int i = 0; i < getCellLayouts().size(); i++) {
            switch (getCellLayouts().size()) {
                case 16: {
                    // There are fewer splits than cells, so only the first splits.size() passes
                    // touch a split.
                    if(i< getSplitLayouts().size()) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getSplitLayouts().get(i).getLayoutParams();
                        params.weight = 1;
                        getSplitLayouts().get(i).setLayoutParams(params);
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCellLayouts().get(i).getLayoutParams();
                    params.weight = 1;
                    getCellLayouts().get(i).setLayoutParams(params);
                    LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) getVideoLayouts().get(i).getLayoutParams();
                    videoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    videoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    getVideoLayouts().get(i).setLayoutParams(videoParams);
                    break;
                }
                case 9: {
                    if(i< getSplitLayouts().size()) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getSplitLayouts().get(i).getLayoutParams();
                        params.weight = 1;
                        getSplitLayouts().get(i).setLayoutParams(params);
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCellLayouts().get(i).getLayoutParams();
                    params.weight = 1;
                    getCellLayouts().get(i).setLayoutParams(params);
                    LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) getVideoLayouts().get(i).getLayoutParams();
                    videoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    videoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    getVideoLayouts().get(i).setLayoutParams(videoParams);
                    break;
                }
                case 6: {

                    // The same three split weights are written on each of the six passes, so the
                    // result equals a single write. At least three splits must exist.
                    LinearLayout.LayoutParams splitParams = (LinearLayout.LayoutParams) getSplitLayouts().get(0).getLayoutParams();
                    splitParams.weight = 0.8f;
                    getSplitLayouts().get(0).setLayoutParams(splitParams);

                    splitParams = (LinearLayout.LayoutParams) getSplitLayouts().get(2).getLayoutParams();
                    splitParams.weight = 0.4f;
                    getSplitLayouts().get(2).setLayoutParams(splitParams);

                    splitParams = (LinearLayout.LayoutParams) getSplitLayouts().get(1).getLayoutParams();
                    splitParams.weight = 0.4f;
                    getSplitLayouts().get(1).setLayoutParams(splitParams);

                    LinearLayout.LayoutParams cellParams = (LinearLayout.LayoutParams) getCellLayouts().get(i).getLayoutParams();

                    LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) getVideoLayouts().get(i).getLayoutParams();
                    videoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    videoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    getVideoLayouts().get(i).setLayoutParams(videoParams);

                    // Cell 0 gets 0.8 and cells 1 and 2 get 0.4, matching their splits; cells 3 to
                    // 5 get 1. Weights only compare against siblings in the same LinearLayout.
                    if(i == 0) {
                        cellParams.weight = 0.8f;
                    }
                    else if(i == 1 || i==2)
                        cellParams.weight = 0.4f;
                    else
                        cellParams.weight = 1;

                    getCellLayouts().get(i).setLayoutParams(cellParams);

                    break;
                }
                case 4: {
                    if(i< getSplitLayouts().size()) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getSplitLayouts().get(i).getLayoutParams();
                        params.weight = 0.5f;
                        getSplitLayouts().get(i).setLayoutParams(params);
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCellLayouts().get(i).getLayoutParams();

                    LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) getVideoLayouts().get(i).getLayoutParams();
                    videoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    videoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    getVideoLayouts().get(i).setLayoutParams(videoParams);

                    params.weight = 0.5f;
                    getCellLayouts().get(i).setLayoutParams(params);
                    break;
                }

            }
        }
    }

    /**
     * focusCell expects 2 splits for 4 cells, 3 for 6 and 9 cells, and 4 for 16 cells; fewer
     * throws IndexOutOfBoundsException.
     */
    protected abstract List<LinearLayout> getSplitLayouts();

    protected abstract List<LinearLayout>  getCellLayouts();

    /**
     * Receives position - 1 from selectCamera or pageNumber - 1 from arrangeGrid.
     */
    protected abstract void onCameraSelected(int pageNum);

    protected void onCellHighlighted(int cell){};

    /**
     * arrange selected cell to be bigger based on number of cells and cell position
     *
     * @param cell index of the cell to enlarge
     */
    protected void focusCell(int cell) {

        // The cell count chooses which split-weight rules apply. Counts other than 4, 6, 9 and 16
        // only shrink the other cells.
        List<LinearLayout> cellList = getCellLayouts();
        int count = cellList.size();

        for (int i = 0; i < count; i++) {
            // Only the split that holds the focused cell keeps a positive weight, so it takes the
            // whole height. For example, with 9 cells and cell 4, splits 0 and 2 get 0 and split 1
            // gets 3. The focused cell keeps whatever weight it already had.
            if (i == cell) {
                List<LinearLayout> splitLayouts = getSplitLayouts();

                switch (count) {
                    case 4:
                        // cells 0 and 2: expand the first split
                        if (i == 0 || i == 2) {

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitLayouts.get(1).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(1).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(0).getLayoutParams();
                            params.weight = 1;
                            splitLayouts.get(0).setLayoutParams(params);


                        }
                        // cells 1 and 3: expand the second split
                        else {

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitLayouts.get(0).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(0).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(1).getLayoutParams();
                            params.weight = 1;
                            splitLayouts.get(1).setLayoutParams(params);
                        }
                        break;
                    // Cell 0 zeroes both splits 1 and 2, but cells 1 and 2 zero only split 1, so
                    // split 2 keeps its earlier weight and still shares space with split 0.
                    case 6:
                        // cell 0: expand the first split
                        if (i == 0) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitLayouts.get(1).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(1).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(2).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(2).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(0).getLayoutParams();
                            params.weight = 1;
                            splitLayouts.get(0).setLayoutParams(params);

                        }
                        // cells 1 and 2: expand the first split
                        else if (i == 1 || i == 2) {

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitLayouts.get(1).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(1).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(0).getLayoutParams();
                            params.weight = 1;
                            splitLayouts.get(0).setLayoutParams(params);
                        }
                        // cells 3 to 5: expand the second split
                        else {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitLayouts.get(0).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(0).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(1).getLayoutParams();
                            params.weight = 1;
                            splitLayouts.get(1).setLayoutParams(params);
                        }
                        break;
                    case 9:
                        // cells 0 to 2: expand the first split
                        if (i < 3) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitLayouts.get(1).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(1).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(2).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(2).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(0).getLayoutParams();
                            // With every other split at 0, any positive value gives this split all
                            // of the space.
                            params.weight = 3;
                            splitLayouts.get(0).setLayoutParams(params);
                        }

                        // cells 3 to 5: expand the second split
                        else if (i >= 3 && i < 6) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitLayouts.get(0).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(0).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(2).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(2).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(1).getLayoutParams();
                            params.weight = 3;
                            splitLayouts.get(1).setLayoutParams(params);

                        }
                        // cells 6 to 8: expand the third split
                        else {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitLayouts.get(0).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(0).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(1).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(1).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(2).getLayoutParams();
                            params.weight = 3;
                            splitLayouts.get(2).setLayoutParams(params);
                        }
                        break;

                    case 16:
                        // cells 0 to 3: expand the first split
                        if (i < 4) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitLayouts.get(1).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(1).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(2).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(2).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(3).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(3).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(0).getLayoutParams();
                            params.weight = 4;
                            splitLayouts.get(0).setLayoutParams(params);
                        }

                        // cells 4 to 7: expand the second split
                        else if (i >= 4 && i < 8) {

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitLayouts.get(0).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(0).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(2).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(2).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(3).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(3).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(1).getLayoutParams();
                            params.weight = 4;
                            splitLayouts.get(1).setLayoutParams(params);
                        }
                        // cells 8 to 11: expand the third split
                        else if (i >= 8 && i < 12) {

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitLayouts.get(0).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(0).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(1).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(1).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(3).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(3).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(2).getLayoutParams();
                            params.weight = 4;
                            splitLayouts.get(2).setLayoutParams(params);
                        }
                        // cells 12 to 15: expand the fourth split
                        else {

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splitLayouts.get(0).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(0).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(1).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(1).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(2).getLayoutParams();
                            params.weight = 0;
                            splitLayouts.get(2).setLayoutParams(params);

                            params = (LinearLayout.LayoutParams) splitLayouts.get(3).getLayoutParams();
                            params.weight = 4;
                            splitLayouts.get(3).setLayoutParams(params);
                        }
                        break;
                }
            }


            // Every cell other than the focused one gets weight 0, and its video layout shrinks to
            // a 4dp square, which leaves the focused cell filling its split. The video params are
            // changed in place without a setLayoutParams call.
            if (i != cell) {
                List<RelativeLayout> videoLayouts = getVideoLayouts();

                // applyDimension converts 4dp to pixels using the screen density, and the int cast
                // truncates. At density 2.0 this gives 8px, and at 1.5 it gives 6px.
                videoLayouts.get(i).getLayoutParams().height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
                videoLayouts.get(i).getLayoutParams().width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cellList.get(i).getLayoutParams();
                params.weight = 0;
                cellList.get(i).setLayoutParams(params);
            }
        }
        // notify listeners to toggle the info views
        postEvent("CCTV_INFO_TO_GONE_OR_VISIBLE_VIEWS", true);
    }

    /**
     * Each player is resumed and then released, and the list is not cleared afterwards.
     */
    @Override
    public void onDestroy() {
        if(getPlayers()!=null && !getPlayers().isEmpty())
        {
            for (int i = 0; i < getPlayers().size(); i++) {
                getPlayers().get(i).resume();
                getPlayers().get(i).release();
            }
        }

        super.onDestroy();
    }


}
