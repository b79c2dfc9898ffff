/*
 * Runs the camera monitoring screen: it restores saved server settings, shows a login dialog, and
 * once onSettingsReady is called it puts icon files in a private folder, loads them into the
 * toolbar image views and fills the device list. Camera grids of 1, 4, 6, 9 or 16 tiles are
 * swapped into one container as fragments. Web and modbus pages are layered on top and tracked in
 * currentFragment, so Back can navigate or close them. Fragments and dialogs are coordinated
 * through sticky EventBus CctvEvent messages keyed by a string type, and server settings live in
 * ServerSettingsStore and are written to the database whenever they are accepted.
 */
package ralbetix.ecv.ecvmonitoring.cctv;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ralbetix.ecv.ecvmonitoring.R;
import ralbetix.ecv.ecvmonitoring.events.CctvEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CctvMainActivity extends FragmentActivity {

    /**
     * The grid fragment now in R.id.container_for_cameras; showCameraLayout calls refreshLayout on
     * it before it is replaced.
     */
    public CctvMultiViewFragment cameraFragment;
    /**
     * Created once and reused; showDeviceList swaps its data rather than building a new adapter.
     */
    public DeviceListAdapter deviceAdapter = new DeviceListAdapter();
    /* Declarations of views */
    private ImageView oneCameraImageView, fourCamerasImageView, sixCamerasImageView, nineCamerasImageView,
            sixteenCamerasImageView, serverSettingsImageView, connectionTestImageView, modbusIconImageView;
    private ImageView nextCamerasImageView, previousCamerasImageView;
    private ListView deviceListView;
    private LinearLayout deviceListLayout, arrowsLayout;
    private TextView headlineTextView, timeTextView;
    private RelativeLayout mainContainer;
    private FrameLayout modbusFrameLayout;
    /**
     * The overlay fragment (LoadingWebFragment or CctvWebFragment) that Back acts on; null means
     * no overlay, so Back goes to showHiddenViewsOrExit.
     */
    private Fragment currentFragment;
    private FragmentTransaction fragmentTransaction;
    /**
     * Views hidden and shown together; entry 0, the arrows layout, is the one checked to tell
     * whether they are visible.
     */
    private ArrayList<View> mainViews = new ArrayList<>();
    boolean largeLayout;
    private int selectedCameraIndex = 0;
    private boolean viewsHidden = false;
    private ralbetix.ecv.ecvmonitoring.ui.MainLoginDialog mainDialog;
    private ralbetix.ecv.ecvmonitoring.database.CctvCfg savedSettings;
    private ServerSettings serverSettings;
    /**
     * Tile count of the last grid shown; it stays 0 until showCameraLayout succeeds, and while it
     * is 0 the arrow buttons post nothing.
     */
    private int cameraLayoutMode = 0;
    private ralbetix.ecv.ecvmonitoring.utils.ActionFilter clickFilter;
    /**
     * Static, so it can be reached outside this instance; onCreate replaces it each time the
     * activity is built, and showDeviceList dismisses it.
     */
    public static ProgressDialog progressDialog;
    public static String serverBaseUrl;
    /**
     * Paired by index with cameraImageViews; loadCameraImages gives file i to view i.
     */
    public static List<String> iconFileNames;
    public static List<ImageView> cameraImageViews;

    /**
     * Decodes path/fileName into a Bitmap; the result is null when the file can't be opened or
     * read (the error is only logged) and also when BitmapFactory can't decode the bytes.
     */
    public static Bitmap loadBitmap(String path, String fileName) {
        Bitmap bitmap = null;
        try {
            File file = new File(path + "/", fileName);
            FileInputStream in = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Every stored config row is deleted before this one is saved, so the repository holds only
     * the latest settings for loadConfig.
     */
    private void saveServerSettings(ServerSettings serverSettings) {
        ralbetix.ecv.ecvmonitoring.database.CctvConfigRepository.deleteAll();
        ralbetix.ecv.ecvmonitoring.database.CctvConfigRepository.saveConfig(ralbetix.ecv.ecvmonitoring.database.CctvConfigRepository.fromCctvConfig(serverSettings));
    }

    /**
     * Swaps the grid only when at least camsCount cameras are known. For example, asking for 9
     * tiles with 6 cameras in CameraList shows the not_enought_cams toast and leaves the grid and
     * cameraLayoutMode as they were. A count other than 1, 4, 6, 9 or 16 passes the check but
     * changes nothing beyond the refreshLayout call.
     */
    private void showCameraLayout(int camsCount) {
        if (camsCount <= ralbetix.ecv.ecvmonitoring.data.CameraList.getCameras().size()) {
            // Null on the first call, before any grid exists.
            if (cameraFragment != null) {
                cameraFragment.refreshLayout();
            }
            switch (camsCount) {
                case 1:
                    cameraFragment = new ralbetix.ecv.ecvmonitoring.fourcamera.OneCameraFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // commitAllowingStateLoss lets the swap go through even after the activity's
                    // state is saved; the change is then lost if that state is restored.
                    fragmentTransaction.replace(R.id.container_for_cameras, cameraFragment).commitAllowingStateLoss();
                    cameraLayoutMode = camsCount;
                    break;
                case 4:
                    cameraFragment = new ralbetix.ecv.ecvmonitoring.fourcamera.FourCameraFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container_for_cameras, cameraFragment).commitAllowingStateLoss();
                    cameraLayoutMode = camsCount;
                    break;
                case 6:
                    cameraFragment = new ralbetix.ecv.ecvmonitoring.fourcamera.SixCamerasFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container_for_cameras, cameraFragment).commitAllowingStateLoss();
                    cameraLayoutMode = camsCount;
                    break;
                case 9:
                    cameraFragment = new ralbetix.ecv.ecvmonitoring.fourcamera.NineCameraFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container_for_cameras, cameraFragment).commitAllowingStateLoss();
                    cameraLayoutMode = camsCount;
                    break;
                case 16:
                    cameraFragment = new ralbetix.ecv.ecvmonitoring.fourcamera.SixteenCamFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container_for_cameras, cameraFragment).commitAllowingStateLoss();
                    cameraLayoutMode = camsCount;
                    break;
            }
        } else {
            Toast.makeText(this, getString(R.string.not_enought_cams), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the host and port from ServerSettingsStore, which must already be set, to build the
     * icon folder URL and the logo URL, then fills or refreshes the private ecvMonitoring folder.
     * The download tasks get this activity as an argument; loadCameraImages is called from here
     * only when the folder already holds files.
     */
    private void downloadIcons() {
        ServerSettings serverSettings = ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.get();
        String iconsUrl = "http://" + serverSettings.host + ":" + serverSettings.port + "/ecv/skins/konsalnet/icons/";
        String logoPath = ralbetix.ecv.ecvmonitoring.store.SkinConfig.getInstance().getLogoPath();
        String url = "http://" + serverSettings.host + ":" + serverSettings.port + "/ecv/" + logoPath;
        Log.d(getLocalClassName(), " logo path : " + url);
        // getDir creates the folder when it is absent.
        File dir = getDir("ecvMonitoring", MODE_PRIVATE);
        if (dir.exists()) {
            String[] fileList = dir.getAbsoluteFile().list();
            for (String element : fileList) {
                Log.d(getLocalClassName(), " files in folder : " + element);
                // An existing logo.jpg is replaced only when the server's logo path differs from
                // the recorded one and is not an SVG; the new path is recorded only if the old
                // file was deleted.
                if (element.equals("logo.jpg")) {
                    if (!logoPath.equals(ralbetix.ecv.ecvmonitoring.database.LogoPreferences.getServerLogoPath(this))) {
                        if (!logoPath.toLowerCase().endsWith(".svg")) {
                            if (new File(dir, element).delete()) {
                                new ralbetix.ecv.ecvmonitoring.utils.FileDownloadTask(getApplicationContext(), url, "logo.jpg", dir, CctvMainActivity.this).execute();
                                ralbetix.ecv.ecvmonitoring.database.LogoPreferences.setServerLogoPath(this, logoPath);
                            }
                        }
                    }
                }
            }
            // An empty folder means nothing is cached: every name in iconFileNames is fetched,
            // logo.jpg from the logo URL and the rest from the icon folder. A non-empty folder is
            // taken as complete and loaded at once.
            if (fileList.length == 0) {
                for (int i = 0; i < iconFileNames.size(); i++) {
                    Log.d(getLocalClassName(), "downloading element: " + iconFileNames.get(i));
                    if (iconFileNames.get(i).equals("logo.jpg")) {
                        // An SVG logo is neither downloaded nor recorded.
                        if (!url.toLowerCase().endsWith(".svg")) {
                            ralbetix.ecv.ecvmonitoring.database.LogoPreferences.setServerLogoPath(this, logoPath);
                            new ralbetix.ecv.ecvmonitoring.utils.FileDownloadTask(getApplicationContext(), url, iconFileNames.get(i), dir, CctvMainActivity.this).execute();
                        }
                    } else {
                        new ralbetix.ecv.ecvmonitoring.utils.FileDownloadTask(getApplicationContext(), iconsUrl + iconFileNames.get(i), iconFileNames.get(i), dir, CctvMainActivity.this).execute();
                    }
                }
            } else
                loadCameraImages(dir.toString(), iconFileNames, cameraImageViews);
        }
    }

    /**
     * The store is filled only when a saved config exists and its serverIp is not empty; otherwise
     * it keeps what it held. serverIp, userName, password and httpPort map in that order to host,
     * user, password and port.
     */
    private void loadSavedSettings() {
        savedSettings = ralbetix.ecv.ecvmonitoring.database.CctvConfigRepository.loadConfig();
        if (savedSettings != null)
            if (!savedSettings.serverIp.equals(""))
                ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.set(new ServerSettings(savedSettings.serverIp, savedSettings.userName,
                        savedSettings.password, savedSettings.httpPort));
    }

    private void showDefaultLayout() {
        showCameraLayout(1);
    }

    /**
     * Last step of icon loading: it closes the progress dialog, fills the list with CameraList's
     * cameras using one shared row icon, opens the one-camera grid and stamps the current time. A
     * null icon leaves the rows with their layout's image.
     */
    public void showDeviceList(Bitmap cameraBitmap) {
        progressDialog.dismiss();
        deviceAdapter.setDevices(ralbetix.ecv.ecvmonitoring.data.CameraList.getCameras(), cameraBitmap);
        deviceListView.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();
        showDefaultLayout();
        updateTimeText();
        headlineTextView.setText(getString(R.string.device_list));
    }

    /**
     * The web page is added over the main container, not put in place of it, so the camera screen
     * stays underneath; the webviewFragment tag is what closeWebView looks up to remove it.
     */
    public void showWebView(String path) {
        if (mainDialog != null)
            mainDialog.dismiss();
        currentFragment = new ralbetix.ecv.ecvmonitoring.ui.LoadingWebFragment(path, CctvMainActivity.this);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.main_relative_container, currentFragment, "webviewFragment").commit();
    }

    /**
     * The event is posted sticky, and EventBus keeps only the last sticky event per class, so each
     * CctvEvent replaces the previous one whatever its type. clearCaches then empties EventBus's
     * static lookup caches.
     */
    public void postEvent(String key, Object value) {
        CctvEvent<Object> cctvEvent = new CctvEvent<>(key, value);
        EventBus.getDefault().postSticky(cctvEvent);
        EventBus.clearCaches();
    }

    /**
     * views.size() bounds the loop, so fileNames must be at least that long; a file that can't be
     * opened leaves its view unchanged and the other views still load. The shared list icon
     * mobile_camera_item.png is then read and handed to showDeviceList.
     */
    public void loadCameraImages(String path, List<String> fileNames, List<ImageView> views) {
        for (int i = 0; i < views.size(); i++) {
            try {
                File file = new File(path + "/", fileNames.get(i));
                FileInputStream in = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                views.get(i).setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap cameraBitmap = loadBitmap(path, "mobile_camera_item.png");
        showDeviceList(cameraBitmap);
    }

    /**
     * Builds a full-size frame at runtime and gives it R.id.modbus_id so the transaction can
     * target it. commit runs later on the main thread, and by then addView has attached the frame
     * to the main container. Back removes both the fragment and this frame.
     */
    public void showModbusFragment(List<HttpCookie> cookies, String path) {
        mainContainer = (RelativeLayout) findViewById(R.id.main_relative_container);
        modbusFrameLayout = new FrameLayout(this);
        modbusFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        modbusFrameLayout.setId(R.id.modbus_id);
        currentFragment = new ralbetix.ecv.ecvmonitoring.ui.CctvWebFragment(cookies, path);
        getSupportFragmentManager().beginTransaction().add(modbusFrameLayout.getId(), currentFragment, "modbus").commit();
        mainContainer.addView(modbusFrameLayout);
    }

    public void startNetworkScan() {
        new ralbetix.ecv.ecvmonitoring.scanner.NetworkScanner(this).scan();
    }

    /**
     * Builds the login dialog with a listener that saves changed settings and starts a login,
     * publishes any stored settings, then shows it under the mainDialog tag.
     */
    public void showMainDialog() {
        mainDialog = new ralbetix.ecv.ecvmonitoring.ui.MainLoginDialog(new ralbetix.ecv.ecvmonitoring.callbacks.CameraActionListener() {
            @Override
            public void onCameraAction(ServerSettings serverSettings, String button) {
                // Settings that differ from the store in host, user, password or port are stored,
                // written to the database and turned into a new serverBaseUrl; identical ones skip
                // all three.
                if (!(serverSettings.host.equals(ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.get().host) && serverSettings.user.equals(ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.get().user) &&
                        serverSettings.password.equals(ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.get().password) && serverSettings.port.equals(ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.get().port))) {
                    ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.set(serverSettings);
                    saveServerSettings(ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.get());
                    serverBaseUrl = "http://" + serverSettings.host + ":" + serverSettings.port + "/smarthls/";
                }
                // Both known buttons start the same LoginTask with the button name passed through;
                // any other value does nothing.
                switch (button) {
                    case "mobile":
                        new ralbetix.ecv.ecvmonitoring.network.LoginTask(progressDialog, getApplicationContext(), CctvMainActivity.this, button).execute();
                        break;
                    case "www":
                        new ralbetix.ecv.ecvmonitoring.network.LoginTask(progressDialog, getApplicationContext(), CctvMainActivity.this, button).execute();
                        break;
                }
            }
        });

        // The stored settings are posted before the dialog is shown, and only when the host or the
        // user is non-empty.
        if (ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.get() != null) {
            if (!"".equals(ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.get().host) || !"".equals(ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.get().user))
                postEvent("CCTV_SERVER_SETTINGS", ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.get());
        }

        // A login dialog that the system re-created has no listener, so this one takes its place.
        Fragment recreated = getSupportFragmentManager().findFragmentByTag("mainDialog");
        if (recreated != null)
            getSupportFragmentManager().beginTransaction().remove(recreated).commit();
        mainDialog.show(getSupportFragmentManager(), "mainDialog");
    }

    /**
     * The dismiss is skipped when the login dialog was never created or is not added, then icon
     * loading starts.
     */
    public void onSettingsReady() {
        if (mainDialog != null && mainDialog.isAdded())
            mainDialog.dismiss();
        downloadIcons();
    }

    /**
     * Does nothing unless an overlay is tracked; otherwise it removes the fragment tagged
     * webviewFragment, calls its onDestroy directly, clears currentFragment and opens the login
     * dialog again.
     */
    public void closeWebView() {
        if (currentFragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(getSupportFragmentManager().findFragmentByTag("webviewFragment")).commit();
            if (currentFragment != null) {
                currentFragment.onDestroy();
                currentFragment = null;
            }
            showMainDialog();
        }
    }

    /**
     * Looks the view up again on each call, so this works before bindViews has stored any views.
     */
    public void updateTimeText() {
        timeTextView = (TextView) findViewById(R.id.time_and_data_textview);
        String formattedDate = ralbetix.ecv.ecvmonitoring.utils.DateFormatter.format(new Date());
        timeTextView.setText("" + formattedDate);
    }

    /**
     * Must run after setContentView and before setClickListeners, which attaches listeners to the
     * views found here.
     */
    public void bindViews() {
        headlineTextView = (TextView) findViewById(R.id.headline_of_list_of_devices);
        arrowsLayout = (LinearLayout) findViewById(R.id.linearlayout_with_arrows_and_all_types_of_views);
        deviceListLayout = (LinearLayout) findViewById(R.id.linear_layout_with_list_of_devices_and_three_buttons);
        deviceListView = (ListView) findViewById(R.id.list_with_name_of_devices);
        oneCameraImageView = (ImageView) findViewById(R.id.one_camera_imageview);
        fourCamerasImageView = (ImageView) findViewById(R.id.four_cameras_imageview);
        sixCamerasImageView = (ImageView) findViewById(R.id.six_cameras_imageview);
        nineCamerasImageView = (ImageView) findViewById(R.id.nine_cameras_imageview);
        sixteenCamerasImageView = (ImageView) findViewById(R.id.sixteen_cameras_imageview);
        serverSettingsImageView = (ImageView) findViewById(R.id.server_settings_imageview);
        connectionTestImageView = (ImageView) findViewById(R.id.connecion_test_imageview);
        modbusIconImageView = (ImageView) findViewById(R.id.modbus_icon_imageview);
        nextCamerasImageView = (ImageView) findViewById(R.id.imageview_to_add_next_cameras_to_views);
        previousCamerasImageView = (ImageView) findViewById(R.id.imageview_to_add_previous_cameras_to_views);
        /*Arrays needed to control GONE or VISIBLE*/
        mainViews.add(arrowsLayout);
        mainViews.add(deviceListLayout);
        /*Filenames needed to download*/
        iconFileNames = new ArrayList<>();
        iconFileNames.add("grid-1.png");
        iconFileNames.add("grid-2.png");
        iconFileNames.add("mobile_grid_6.png");
        iconFileNames.add("grid-3.png");
        iconFileNames.add("grid-4.png");
        iconFileNames.add("mobile_settings.png");
        iconFileNames.add("mobile_right_arrow.png");
        iconFileNames.add("mobile_left_arrow.png");
        iconFileNames.add("mobile_cameras_list.png");
        iconFileNames.add("mobile_modbus.png");
        // With logoHidden set, logo.jpg is left out of the list and is never fetched on an empty
        // folder.
        if (!CctvFlags.logoHidden)
            iconFileNames.add("logo.jpg");
        iconFileNames.add("mobile_camera_item.png");
        /*Views needed for downloaded images*/
        cameraImageViews = new ArrayList<>();
        cameraImageViews.add(oneCameraImageView);
        cameraImageViews.add(fourCamerasImageView);
        cameraImageViews.add(sixCamerasImageView);
        cameraImageViews.add(nineCamerasImageView);
        cameraImageViews.add(sixteenCamerasImageView);
        cameraImageViews.add(serverSettingsImageView);
        cameraImageViews.add(nextCamerasImageView);
        cameraImageViews.add(previousCamerasImageView);
        cameraImageViews.add(connectionTestImageView);
        cameraImageViews.add(modbusIconImageView);
    }

    /**
     * Grid and arrow buttons go through clickFilter; the settings, connection-test and modbus
     * buttons and list taps act at once.
     */
    public void setClickListeners() {
        oneCameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFilter.run(new Runnable() {
                    @Override
                    public void run() {
                        showCameraLayout(1);
                    }
                });
            }
        });

        fourCamerasImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFilter.run(new Runnable() {
                    @Override
                    public void run() {
                        showCameraLayout(4);
                    }
                });
            }
        });

        sixCamerasImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFilter.run(new Runnable() {
                    @Override
                    public void run() {
                        showCameraLayout(6);
                    }
                });
            }
        });

        nineCamerasImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFilter.run(new Runnable() {
                    @Override
                    public void run() {
                        showCameraLayout(9);
                    }
                });
            }
        });

        sixteenCamerasImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFilter.run(new Runnable() {
                    @Override
                    public void run() {
                        showCameraLayout(16);
                    }
                });
            }
        });

        serverSettingsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current settings are posted just before the settings dialog opens.
                serverSettings = ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.get();
                postEvent("CCTV_SERVER_SETTINGS", serverSettings);
                showServerSettingsDialog();
            }
        });

        connectionTestImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same login as the login dialog's mobile button; other code calls
                // performClick on this view to log in again.
                new ralbetix.ecv.ecvmonitoring.network.LoginTask(progressDialog, getApplicationContext(), CctvMainActivity.this, "mobile").execute();
            }
        });

        modbusIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login, with "modbus" as the target.
                new ralbetix.ecv.ecvmonitoring.network.LoginTask(progressDialog, getApplicationContext(), CctvMainActivity.this, "modbus").execute();
            }
        });

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembers the tapped row and posts its position.
                selectedCameraIndex = position;
                postEvent("CCTV_SELECTED_CAMERA_IN_LIST_OF_DEVICES_AND_SET_IN_VIEW", selectedCameraIndex);
            }
        });

        nextCamerasImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFilter.run(new Runnable() {
                    @Override
                    public void run() {
                        // The event carries the current tile count.
                        if (cameraLayoutMode > 0) postEvent("CCTV_INFO_TO_MOVING_FORWARD_CAMERAS", cameraLayoutMode);
                    }
                });
            }
        });

        previousCamerasImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFilter.run(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraLayoutMode > 0) postEvent("CCTV_INFO_TO_MOVING_BACKWARD_CAMERAS", cameraLayoutMode);
                    }
                });
            }
        });
    }

    /**
     * Uses the framework FragmentManager, not the support one. Unlike the login dialog, confirming
     * always stores the settings, writes them to the database and rebuilds serverBaseUrl, even
     * when nothing changed, then logs in again through the connection-test button.
     */
    public void showServerSettingsDialog() {
        ralbetix.ecv.ecvmonitoring.ui.CctvSettingsDialog cctvSettingsDialog = new ralbetix.ecv.ecvmonitoring.ui.CctvSettingsDialog();
        cctvSettingsDialog.show(this.getFragmentManager(), "dialog");
        cctvSettingsDialog.setListener(new ralbetix.ecv.ecvmonitoring.callbacks.CameraActionListener() {
            @Override
            public void onCameraAction(ServerSettings serverSettings, String button) {
                ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.set(serverSettings);
                saveServerSettings(ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore.get());
                serverBaseUrl = "http://" + serverSettings.host + ":" + serverSettings.port + "/smarthls/";
                connectionTestImageView.performClick();
            }
        });
    }

    /**
     * A page with history goes back one step. A LoadingWebFragment on its first page is cleared,
     * streams are cleaned and the default Back runs. A CctvWebFragment on its first page is
     * destroyed and removed together with its frame, and a new mobile login starts. With no
     * overlay, hidden views are shown again or the activity exits.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            if (currentFragment instanceof ralbetix.ecv.ecvmonitoring.ui.LoadingWebFragment) {
                if (((ralbetix.ecv.ecvmonitoring.ui.LoadingWebFragment) currentFragment).canGoBack()) {
                    ((ralbetix.ecv.ecvmonitoring.ui.LoadingWebFragment) currentFragment).goBack();
                } else {
                    ((ralbetix.ecv.ecvmonitoring.ui.LoadingWebFragment) currentFragment).clearAndDestroy();
                    ralbetix.ecv.ecvmonitoring.utils.StreamCleaner.clean();
                    super.onBackPressed();
                }
            } else if (currentFragment instanceof ralbetix.ecv.ecvmonitoring.ui.CctvWebFragment) {
                if (((ralbetix.ecv.ecvmonitoring.ui.CctvWebFragment) currentFragment).canGoBack()) {
                    ((ralbetix.ecv.ecvmonitoring.ui.CctvWebFragment) currentFragment).goBack();
                } else {
                    ((ralbetix.ecv.ecvmonitoring.ui.CctvWebFragment) currentFragment).destroyWebView();
                    if (currentFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
                        mainContainer.removeView(modbusFrameLayout);
                    }
                    currentFragment = null;
                    connectionTestImageView.performClick();
                }
            }
        } else
            showHiddenViewsOrExit();
    }

    /**
     * The activity exits only when the views are already visible; otherwise this press shows them
     * again and posts CCTV_ON_BACK_PRESSED_INFO with false.
     */
    private void showHiddenViewsOrExit() {
        if (mainViews.get(0).getVisibility() == View.VISIBLE)
            super.onBackPressed();
        else {
            for (int i = 0; i < mainViews.size(); i++)
                mainViews.get(i).setVisibility(View.VISIBLE);
            viewsHidden = false;
            postEvent("CCTV_ON_BACK_PRESSED_INFO", viewsHidden);
        }
    }

    /**
     * bindViews must come before setClickListeners. The screen is kept on while this activity's
     * window is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cctv_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        /*clickFilter needed to prevent clicking for avoid many click at one time*/
        clickFilter = new ralbetix.ecv.ecvmonitoring.utils.ActionFilter(800L);
        largeLayout = getResources().getBoolean(R.bool.large_layout);
        // Made before any LoginTask is built, since every LoginTask is handed this dialog.
        progressDialog = new ProgressDialog(this);
        bindViews();
        loadSavedSettings();
        setClickListeners();
        startNetworkScan();
        // The filter's listener only logs.
        clickFilter.setListener(new ralbetix.ecv.ecvmonitoring.utils.ActionFilter.ActionFilterListener() {
            @Override
            public void onFilterLocked() {
                Log.d(CctvMainActivity.class.getSimpleName(), "onFilterLocked()");
            }

            @Override
            public void onFilterUnlocked() {
                Log.d(CctvMainActivity.class.getSimpleName(), "onFilterUnlocked()");
            }

            @Override
            public void onActionRun() {
                Log.d(CctvMainActivity.class.getSimpleName(), "onActionRun()");
            }
        });
    }

    /**
     * Runs on the main thread because the handler changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CctvEvent cctvEvent) {
        switch (cctvEvent.type) {
            case "CCTV_SELECTED_CAMERA_IN_VIEWS_AND_SET_IN_LIST_OF_DEVICES":
                break;

            case "CCTV_INFO_TO_GONE_OR_VISIBLE_VIEWS":
                // data must be a Boolean or the cast fails; true hides every view in mainViews and
                // false shows them.
                viewsHidden = (Boolean) cctvEvent.data;
                for (int i = 0; i < mainViews.size(); i++) {
                    if (viewsHidden)
                        mainViews.get(i).setVisibility(View.GONE);
                    else
                        mainViews.get(i).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
