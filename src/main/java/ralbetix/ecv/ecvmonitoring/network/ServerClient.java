/*
 * Talks to the server over HTTP: a login POST whose Set-Cookie headers fill a static
 * CookieManager, then GET requests that send those cookies back. Both constructors run their
 * requests synchronously and report through the PositionListener, so they have to be built off the
 * main thread, as LoginTask does. The mobile/www constructor chains the login, the monitor list
 * (which fills CameraList through MonitorItem) and the logo (stored in SkinConfig), and stops at
 * the first 401. Every failure, including network and parse exceptions, is reported as 401.
 */
package ralbetix.ecv.ecvmonitoring.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import ralbetix.ecv.ecvmonitoring.callbacks.PositionListener;
import ralbetix.ecv.ecvmonitoring.model.MonitorListResponse;
import ralbetix.ecv.ecvmonitoring.model.ServerLogo;
import ralbetix.ecv.ecvmonitoring.store.SkinConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class handle all request to server
 */
public class ServerClient {
    private  String monitorsUrl;
    /**
     * Static, so cookies from any login are shared by every instance and by getCookies, and they
     * build up across logins within the process.
     */
    public static CookieManager cookieManager = new CookieManager();
    private  String loginUrl;
    /**
     * Written only by logResponse, with the latest GET status; the login status is returned rather
     * than stored here.
     */
    private int responseCode;
    private PositionListener callback;


    /**
     * Return all cookies stored, or an empty list when there are none
     */
    public static List<HttpCookie> getCookies() {
        // Returns the store's own list when it is non-empty and a fresh empty ArrayList otherwise,
        // so callers never get null.
        List<HttpCookie> list = new ArrayList<>();

        if (!cookieManager.getCookieStore().getCookies().isEmpty()) {
            list = cookieManager.getCookieStore().getCookies();
        }
        return list;
    }


    //constructor used for modbus login
    public ServerClient(String url, PositionListener listener) {
        callback = listener;
        // Only 401 is reported. For any other status the listener is not called.
        int status = login(url);
        if (status == 401) {
            Log.e(this.getClass().getName(), " status unauthorized in login server");
            callback.onPositionChanged(401);
        }
    }


    //constructor used for mobile and www login
    public ServerClient(String username, String password, String serverIp, String httpPort, PositionListener listener) {
        loginUrl = "http://" + serverIp + ":" + httpPort + "/ecv/?username=" + Uri.encode(username) + "&password=" + Uri.encode(password)  +  "&action=login&view=console";
        monitorsUrl = "http://" + serverIp + ":" + httpPort + "/ecv/index.php?view=app&module=montage&controller=montage&action=json-monitors";
        callback = listener;
        // Each stage runs only if the previous one did not return 401. The listener is called
        // exactly once: with 401 at the first failing stage, otherwise with 200.
        if (login(loginUrl) == 401) {
            Log.e(this.getClass().getName(), " status unauthorized in login server");
            callback.onPositionChanged(401);
        } else {
            int monitorsStatus = loadMonitors(monitorsUrl);

            if (monitorsStatus == 401) {
                Log.e(this.getClass().getName(), " status unauthorized in catchServerResponse");
                callback.onPositionChanged(401);
            } else {
                String logoUrl = "http://" + serverIp + ":" + httpPort + "/ecv/index.php?view=app&module=android&controller=index&action=get-info&what=logo";
                int logoStatus = loadIndividual(logoUrl, new ServerLogo());
                if (logoStatus == 401) {
                    Log.e(this.getClass().getName(), " status in individual response");
                    callback.onPositionChanged(401);
                } else {
                    callback.onPositionChanged(200);
                }
            }
        }
    }


    /**
     * Http POST request to the given url, storing all returned cookies
     */

    public int login(String url) {
        // Starts at 401 so that any exception, such as a timeout, comes back as 401.
        int responseCode = 401;

        try {

            URL loginUrl = new URL(url);
            HttpURLConnection loginCon = (HttpURLConnection) loginUrl.openConnection();
            // Read and connect timeouts are 10 seconds each, given in milliseconds.
            loginCon.setReadTimeout(10000);
            loginCon.setConnectTimeout(10000);
            loginCon.setRequestMethod("POST");
            loginCon.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            loginCon.setDoInput(true);
            loginCon.setDoOutput(true);


            //saving cookies in CookieManager
            Map<String, List<String>> headerCookies = loginCon.getHeaderFields();
            List<String> cookiesHeader = headerCookies.get("Set-Cookie");
            if (cookiesHeader != null) {
                for (String cookie : cookiesHeader) {
                    List<HttpCookie> someCookies = HttpCookie.parse(cookie);
                    // Only the first cookie parsed from each header is kept. Cookies are added
                    // with a null URI, so they are not tied to a host.
                    cookieManager.getCookieStore().add(null, someCookies.get(0));
                }

            }

            //getting responseCode and log for debug
            responseCode = loginCon.getResponseCode();


            if (loginCon != null) {
                loginCon.disconnect();
            }
            Log.d(this.getClass().getName(), " Login to serwer OK");
        } catch (Exception e) {
            Log.e(this.getClass().getName(), " error when login to server !!!");
            e.printStackTrace();
        }
        return responseCode;


    }

    /**
     * Put return JSON on model object
     */
    public int loadIndividual(String urlAddress, Object logo) {
        int replySuccess = 200;

        Gson gson = new Gson();

        try {
            // Only a ServerLogo argument triggers a request. Any other object returns 200 without
            // touching the network.
            if (logo instanceof ServerLogo) {
                // fetchUrl throws IOException on an error status, and a malformed body makes
                // fromJson throw. Both land in the catch below and become 401.
                ServerLogo logoClass = gson.fromJson(fetchUrl(urlAddress), ServerLogo.class);
                SkinConfig.getInstance().setLogo(logoClass);
            }


        } catch (Exception e) {
            Log.e(this.getClass().getName(), "error when response on get individual response");
            replySuccess = 401;
            e.printStackTrace();
        }

        return replySuccess;
    }

    /**
     * displaying log
     */
    public void logResponse(int responseCode, String requestMethod) {

        // Keeps the status in the instance field as well as logging it.
        this.responseCode = responseCode;
        Log.d("DataFromServer", requestMethod + ": =============responseCode========= " + responseCode);


    }


    /**
     * Put return JSON on model object
     */
    public int loadMonitors(String urlAddress) {

        int replySuccess = 200;

        Gson gson = new Gson();

        try {
            MonitorListResponse monitorsResponse = gson.fromJson(fetchUrl(urlAddress), MonitorListResponse.class);

            // A null monitors list throws NullPointerException here, and the method returns 401.
            // An empty list succeeds and adds nothing.
            for (int i = 0; i < monitorsResponse.getMonitors().size(); i++) {
                new MonitorItem(monitorsResponse.getMonitors().get(i));
            }

            Log.d(this.getClass().getName(), " catchServerResponse OK");

        } catch (Exception e) {
            Log.e(this.getClass().getName(), " error when reading response on catch server response");
            replySuccess = 401;
            e.printStackTrace();
        }

        return replySuccess;
    }


    /**
     * Http GET request with return result (response as String) and log result
     */
    public String fetchUrl(String urlAddress) throws IOException {

        URL url = new URL(urlAddress);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");

        connection.setRequestProperty("User-Agent", "Mozilla");

        //adding cookies to request
        if (cookieManager.getCookieStore().getCookies().size() > 0) {
            // Cookies are joined with ; using HttpCookie.toString, so a plain cookie appears as
            // name=value.
            connection.setRequestProperty("Cookie", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
        }

        // getResponseCode sends the request. If the status is an error, the following
        // getInputStream throws IOException, which propagates to the caller.
        logResponse(connection.getResponseCode(), "GET");


        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuffer response = new StringBuffer();
        String line;
        // readLine drops line breaks, so the returned body is the lines joined together, which
        // JSON parsing does not need.
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }

        reader.close();


        if (connection != null) {
            connection.disconnect();
        }

        return response.toString();
    }
}
