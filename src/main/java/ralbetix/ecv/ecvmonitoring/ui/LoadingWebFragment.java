package ralbetix.ecv.ecvmonitoring.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import ralbetix.ecv.ecvmonitoring.R;
import ralbetix.ecv.ecvmonitoring.cctv.CctvMainActivity;

/**
 * Loads url behind a progress dialog. Once a page ending in "index.php" starts, it clears and
 * destroys the WebView and asks the activity to close it.
 */
public class LoadingWebFragment extends Fragment {

    /**
     * Static, so it refers to the WebView of the last instance whose view was created; onDestroy
     * clears it.
     */
    public static WebView webView;

    public View fullscreenView;
    private FrameLayout container;
    private String url;

    /**
     * Used when the system re-creates the fragment: the url comes back from the arguments.
     */
    public LoadingWebFragment() {
    }

    public LoadingWebFragment(String url, CctvMainActivity activity) {
        this.url = url;
        setArguments(new Bundle());
        getArguments().putString("url", url);
    }

    public void clearAndDestroy() {
        if (webView != null) {
            // Child views are removed first so none stay attached to the destroyed WebView.
            container.removeAllViews();
            webView.removeAllViews();
            webView.destroy();
        }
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
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            //For devices that do not support hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //Set Properties and client
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setWebChromeClient(new LoadingFullscreenClient());
        webView.setWebViewClient(new LoadingWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage, overview mode and wide viewport let the page lay out at its declared width
        // and then zoom out to fit the screen.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void clearCache() {
        // true also deletes cached files on disk, not just in memory.
        webView.clearCache(true);
        webView.clearHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView = null;
    }

    public class LoadingWebViewClient extends WebViewClient {

        /**
         * Created on the first onPageStarted and then kept, so it is shown only once per client;
         * later page starts reuse the dismissed dialog without showing it again.
         */
        ProgressDialog loadingDialog;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (loadingDialog.isShowing()) loadingDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (loadingDialog == null)
                loadingDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.loading_data), true);

            // once the index page starts loading, tear down the web view and let the activity close it
            if (url.endsWith("index.php")) {
                loadingDialog.dismiss();
                // Order matters: clearCache uses webView, so it must run before clearAndDestroy
                // destroys it. The activity is told last.
                clearCache();
                clearAndDestroy();
                ((CctvMainActivity) getActivity()).closeWebView();
            }

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, so each new page passes through
            // onPageStarted and its "index.php" check.
            view.loadUrl(url);
            return true;
        }

    }

    /**
     * A View to view Fullscreen Video on Web Site
     */
    public class LoadingFullscreenClient extends WebChromeClient {

        @Override
        public void onHideCustomView() {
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


}
