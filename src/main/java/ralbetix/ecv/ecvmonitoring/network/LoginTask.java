/*
 * Runs a server login on a background thread, then switches the activity to the view chosen by
 * loginType. onPreExecute empties CameraList and shows a spinner the user cannot cancel.
 * doInBackground builds a ServerClient, whose constructor makes the network calls and reports a
 * status through the PositionListener into the shared resultCode field. onPostExecute reads that
 * code: 401 shows an error toast, and anything else opens the mobile camera view, the www web view
 * or the modbus fragment.
 */
package ralbetix.ecv.ecvmonitoring.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import ralbetix.ecv.ecvmonitoring.R;
import ralbetix.ecv.ecvmonitoring.cctv.CctvMainActivity;
import ralbetix.ecv.ecvmonitoring.cctv.ServerSettings;
import ralbetix.ecv.ecvmonitoring.callbacks.PositionListener;
import ralbetix.ecv.ecvmonitoring.data.CameraList;
import ralbetix.ecv.ecvmonitoring.store.ServerSettingsStore;

/**
 * Async class for loginning
 */
public class LoginTask extends AsyncTask<Void, Integer, Integer> {

    private ProgressDialog progressDialog;
    private Context context;
    private CctvMainActivity activity;
    /**
     * Written by the listener on the background thread and returned to onPostExecute; it starts at
     * 0.
     */
    protected int resultCode;
    private String loginType;
    /**
     * Assigned only for modbus logins; handleResult checks it to know the modbus client was built.
     */
    private ServerClient loginClient;


    public LoginTask(ProgressDialog progressDialog, Context context, CctvMainActivity activity, String loginType) {
        this.progressDialog = progressDialog;
        this.context = context;
        this.activity = activity;
        this.loginType = loginType;
    }

    /**
     * in background function return response code and start process for
     * get data from Url associated with login type (mobile/www/modbus)
     */
    protected Integer login(Void... params) {

        try {
            ServerSettings settings = ServerSettingsStore.get();

            // loginType is compared with equals, so it must not be null. Both mobile and www take
            // the else branch.
            if (this.loginType.equals("modbus")) {
                // User and password go through Uri.encode so that characters such as & or spaces
                // do not break the query string.
                String loginUrl = "http://" + settings.host + ":" + settings.port + "/ecv/?username=" + Uri.encode(settings.user) + "&password=" + Uri.encode(settings.password)  +  "&action=login&view=console";
                // The modbus constructor calls the listener only on 401. After a successful login,
                // resultCode keeps its initial 0, which handleResult still routes to the modbus
                // branch.
                loginClient = new ServerClient(loginUrl, new PositionListener() {
                    @Override
                    public void onPositionChanged(int statusCode) {
                        if (statusCode == 401) {
                            resultCode = statusCode;
                        } else {
                            resultCode = 200;
                        }
                    }
                });

            } else {
                // This constructor runs the login, monitor list and logo requests and calls the
                // listener once, with 401 or 200, before it returns. So resultCode is already set
                // when login returns.
                new ServerClient(settings.user, settings.password, settings.host, settings.port, new PositionListener() {
                    @Override
                    public void onPositionChanged(int statusCode) {
                        Log.d(this.getClass().getName(), "onUnauthorized callback value : " + statusCode);
                        if (statusCode == 401) {
                            resultCode = statusCode;
                        } else {
                            resultCode = 200;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return resultCode;
    }

    /**
     * Handle async results
     */
    protected void handleResult(Integer result) {
        Log.d(this.getClass().getName(), "response from post execute: " + result);
        ServerSettings settings = ServerSettingsStore.get();

        if (result == 401) {

            if (activity.cameraFragment != null) {
                activity.onSettingsReady();
            }
            Toast.makeText(context, context.getString(R.string.wrongData), Toast.LENGTH_SHORT).show();


            progressDialog.dismiss();

        } else {
            // The mobile branch does not dismiss the progress dialog here, unlike the www and
            // modbus branches.
            if (loginType.equals("mobile")) {
                activity.onSettingsReady();
            } else if (loginType.equals("www")) {
                progressDialog.dismiss();
                // The web view URL targets index3.php and carries its own credentials in the query
                // string.
                String loginUrl = "http://" + settings.host + ":" + settings.port + "/ecv/index3.php?username=" + Uri.encode(settings.user) + "&password=" + Uri.encode(settings.password) +"&action=login&view=console";
                activity.showWebView(loginUrl);
            } else if (loginType.equals("modbus")) {
                if (loginClient != null) {
                    progressDialog.dismiss();
                    // This URL has no credentials, so the fragment gets the cookies collected by
                    // the earlier login POST.
                    String modbusUrl = "http://" + settings.host + ":" + settings.port + "/ecv/index.php?view=app&module=modbus-io";
                    activity.showModbusFragment(ServerClient.getCookies(), modbusUrl);

                }
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // CameraList is cleared first because loadMonitors appends each matching MonitorItem to
        // it, so a repeated login would otherwise list cameras twice.
        if (CameraList.getCameras().size() > 0) {
            CameraList.getCameras().clear();
        }
        progressDialog.setMessage(context.getString(R.string.getting_data));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The user cannot dismiss the spinner while the request runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return login(voids);
    }
}
