/*
 * Shows a URL in a modal WebView dialog and lets the page control the dialog through a JavaScript
 * bridge named TrainhelperBridge. create stores the URL, and onViewCreated sets the minimum size
 * and calls initWebView, which sets up the settings and the bridge before loading the page.
 * Navigation that stays on the starting URL's scheme, host and port keeps the bridge; any other
 * destination has it removed. Through the bridge a page can close the dialog, close it and open a
 * host web activity, or resize it within three quarters of the screen.
 */
package com.sybefen.plugin.trainhelper.business.Operation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mibetra.fs.common_utils.FSScreen;
import com.mibetra.fs.pluginapi.HostInterfaceManager;
import com.sybefen.cmviews.WebViewEx;
import com.sybefen.plugin.trainhelper.R;

/**
 * 打开培训界面的一个webview弹窗
 */
public class TrainhelperWebViewModalDialogFragment extends BaseV4DialogFragment {
    /**
     * The name under which pages see the bridge object; the same name is used both to add and to
     * remove it.
     */
    private static final String JS_BRIDGE_NAME = "TrainhelperBridge";
    /**
     * Empty by default, and an empty URL makes isSameOrigin return false for every target.
     */
    private String url = "";
    Activity hostActivity;
    WebViewEx webView;

    /**
     * The URL must be set before the view is created, because initWebView reads it then.
     */
    public static TrainhelperWebViewModalDialogFragment create(String url) {
        TrainhelperWebViewModalDialogFragment frag = new TrainhelperWebViewModalDialogFragment();
        frag.setUrl(url);
        return frag;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trainhelper_dialog_fragment, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The minimum size is a square 60dp narrower than the screen; for example, 1080px wide at
        // density 3 gives 1080 - 180 = 900px each way.
        int width = FSScreen.getScreenWidth() - FSScreen.dip2px(60.0F);
        int height = width;
        view.setMinimumWidth(width);
        view.setMinimumHeight(height);
        // Overrides the base class's setting, so touching outside no longer closes this dialog.
        getDialog().setCanceledOnTouchOutside(false);
        initWebView(view);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = getActivity();
    }


    private void initWebView(View view) {
        webView = (WebViewEx) view.findViewById(R.id.wv_content);
        // Settings and the bridge must be in place before loadUrl, so the first page runs with
        // JavaScript and can reach the bridge.
        configureWebSettings();
        webView.loadUrl(url);
    }


    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);//支持缩放


        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Every load skips the HTTP cache, so each opening fetches the page afresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许加载http 和 https
            webSettings.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        webView.setHorizontalScrollBarEnabled(false);
        webView.setInitialScale(15);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
                // Each link is loaded by this WebView itself, which is why it returns true, after
                // a fresh bridge is added for a same-origin target or the bridge is removed for
                // any other.
                if (isSameOrigin(urlStr)) {
                    addJsBridge();
                } else {
                    view.removeJavascriptInterface(JS_BRIDGE_NAME);
                }
                view.loadUrl(urlStr);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);

            }

            // 6.0以下
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // The first page gets the bridge here, because it never passes through
        // shouldOverrideUrlLoading.
        addJsBridge();
    }


    /**
     * Registering under the same name replaces any previous bridge object.
     */
    private void addJsBridge() {
        TrainhelperJsBridge jsBridge = new TrainhelperJsBridge();
        webView.addJavascriptInterface(jsBridge, JS_BRIDGE_NAME);
    }

    private boolean isSameOrigin(String target) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(target)) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri dest = Uri.parse(target);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(dest.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(dest.getScheme())
                && base.getPort() == dest.getPort();
    }

    private class TrainhelperJsBridge {
        final String closeAction = "closeDialog";
        final String openAction = "openWebView";
        final String setSizeAction = "setWebContentSize";

        /**
         * Runs on a WebView background thread rather than the UI thread, which is why resizing is
         * posted to the view; path names the action, matched ignoring case, and an unknown path
         * does nothing.
         */
        @JavascriptInterface
        public void handle(final String path, final String data, final String callbackId) {
            if (!TextUtils.isEmpty(path)) {
                if (path.equalsIgnoreCase(closeAction)) {
                    dismiss();
                }
                else if (path.equalsIgnoreCase(openAction)) {
                    // 关闭当前窗口，打开一个新的web窗口
                    dismiss();
                    // data is handed unchanged to the host's JS API web activity.
                    HostInterfaceManager.getHostInterface().getJsApiWebActivity().startActivity(getContext(), data);
                }
                // 修改弹窗大小
                else if (path.equalsIgnoreCase(setSizeAction) && !TextUtils.isEmpty(data) && !TextUtils.isEmpty(callbackId)) {
                    // For resizing, data carries the width and callbackId carries the height, both
                    // in dp.
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            // Input that is not a number is ignored.
                            int width;
                            int height;
                            try {
                                width = Integer.parseInt(data);
                                height = Integer.parseInt(callbackId);
                            } catch (NumberFormatException e) {
                                return;
                            }

                            // Converts dp to pixels: at density 2, 400 x 300 dp becomes 800 x 600
                            // px.
                            int target_height = FSScreen.dip2px(getContext(), height);
                            int target_width = FSScreen.dip2px(getContext(), width);

                            // Caps the size at three quarters of the screen; on a 1080 x 1920
                            // screen the limits are 810 x 1440, so 800 x 600 stays while 1200 x
                            // 900 becomes 810 x 900.
                            int max_height = FSScreen.getScreenHeight() * 3 / 4;
                            int max_width = FSScreen.getScreenWidth() * 3 / 4;

                            // 不能超过屏幕宽高的3/4
                            target_height = Math.min(target_height, max_height);
                            target_width = Math.min(target_width, max_width);

                            // Writes the new size into the root view's existing layout params and
                            // sets them again, so the view is laid out anew.
                            ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
                            layoutParams.width = target_width;
                            layoutParams.height = target_height;

                            getView().setLayoutParams(layoutParams);
                        }
                    });
                }
            }
        }


    }


}
