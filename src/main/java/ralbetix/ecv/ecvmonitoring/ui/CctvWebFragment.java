package ralbetix.ecv.ecvmonitoring.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import ralbetix.ecv.ecvmonitoring.R;
import ralbetix.ecv.ecvmonitoring.network.ServerClient;

import java.net.HttpCookie;
import java.util.List;

/**
 * Loads url in a WebView after copying the given cookies into the shared CookieManager. Fullscreen
 * video is shown in a separate container.
 */
public class CctvWebFragment extends Fragment {

    /**
     * Static, so every instance shares the WebView of the last fragment whose view was created;
     * onDestroy clears it.
     */
    public static WebView webView;

    public View fullscreenView;
    private FrameLayout container;
    private List<HttpCookie> cookies;
    private String url;


    /**
     * Used when the system re-creates the fragment: the url comes back from the arguments, the
     * cookies from ServerClient.
     */
    public CctvWebFragment() {
        cookies = ServerClient.getCookies();
    }

    /**
     * cookies must not be null; an empty list simply sets no cookies.
     */
    public CctvWebFragment(List<HttpCookie> cookies, String url){
        this.cookies = cookies;
        this.url = url;
        setArguments(new Bundle());
        getArguments().putString("url", url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        url = getArguments().getString("url");
        webView = (WebView) view.findViewById(R.id.web_view);
        container = (FrameLayout) view.findViewById(R.id.frame_view);
        //Build Version Validation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KITKAT and newer render in hardware; older releases fall back to software.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            //For devices that do not support hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //Properties
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets video start without a tap, from JELLY_BEAN_MR1 onward.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setWebChromeClient(new FullscreenChromeClient());

        webView.setWebViewClient(new UrlWebViewClient());


        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (int i = 0; i < cookies.size(); i++) {
            // Every cookie is stored against this.url. They are set before loadUrl so the first
            // request carries them.
            cookieManager.setCookie(url, cookies.get(i).toString());
        }

        webView.loadUrl(this.url);
    }


    public boolean canGoBack() {
        // Returns false until a WebView has been bound.
        return webView != null && webView.canGoBack();
    }


    public void goBack() {
        // Call only after canGoBack() returned true, since that also guarantees webView exists.
        webView.goBack();
    }

    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView = null;
    }

    /**
     * A View to view Fullscreen Video on Web Site
     */
    public class FullscreenChromeClient extends WebChromeClient {

        @Override
        public void onHideCustomView() {
            Log.i(getTag(), " onHideCustomView");
            //Show Webview
            webView.setVisibility(View.VISIBLE);
            //Hide Video View Container
            container.setVisibility(View.GONE);
            //Removevideo View from Video View Container
            container.removeView(fullscreenView);
            super.onHideCustomView();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // fullscreenView keeps the passed view so onHideCustomView removes that same view from
            // the container.
            Log.i(getTag(), " onShowCustomView");
            //Set Custom View as view from onShowCustomView Method
            fullscreenView = view;
            //Add Video view to the Video view Container
            container.addView(fullscreenView);
            //Show Video View Container
            container.setVisibility(View.VISIBLE);
            //Hide Webview
            webView.setVisibility(View.GONE);
        }
    }


    public class UrlWebViewClient extends WebViewClient {


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this WebView, and true stops it from being handed
            // elsewhere.
            view.loadUrl(url);
            return true;
        }
    }

}
