/*
 * A Tencent X5 WebView that applies fixed settings and reports page titles and HTTP errors on the
 * main page to a single OnCallbackListener. The one- and two-argument constructors call
 * initWebView, which enables JavaScript and DOM storage, turns off caching, turns on zoom without
 * controls, and installs the chrome and view clients. Both clients read the listener field when an
 * event arrives, so setListener can be called after construction.
 */
package com.sybefen.plugin.trainhelper.components;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.sybefen.cmviews.X5WebViewEx;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewWithTitle extends X5WebViewEx {

  /**
   * onTitleReceived gets the page title; onLoadError fires for an HTTP error on the request for
   * the current page URL.
   */
  public interface OnCallbackListener{
    void onTitleReceived(String title);
    void onLoadError();
  }

  public WebViewWithTitle(Context context) {
    super(context);
    initWebView();
  }

  public WebViewWithTitle(Context context, AttributeSet attrs) {
    super(context, attrs);
    initWebView();
  }

  public WebViewWithTitle(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Wide viewport and overview mode together let the page fit the screen width, with pinch zoom
   * still enabled.
   */
  private void initWebView(){
    final WebSettings settings = getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setBlockNetworkImage(false);
    settings.setBlockNetworkLoads(false);
    settings.setLoadsImagesAutomatically(true);
    settings.setDomStorageEnabled(true);
    settings.setDisplayZoomControls(false);
    settings.setBuiltInZoomControls(true);
    settings.setSupportZoom(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    // no cache
    settings.setCacheMode(2);
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
      // allow passive mixed content (e.g. images) only, block active mixed content such as scripts
      getSettings().setMixedContentMode(2);
    }
    setHorizontalScrollBarEnabled(false);
    // The initial scale is given as a percentage.
    setInitialScale(15);
    setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    setWebChromeClient(new WebChromeClient(){

      @Override
      public void onReceivedTitle(WebView view, String title) {
        // The listener is read here at event time; while it is null, titles are dropped.
        super.onReceivedTitle(view, title);
        if(listener != null){
          listener.onTitleReceived(title);
        }
      }
    });
    setWebViewClient(new WebViewClient(){

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Each navigation is loaded in this same view, and returning true stops the default
        // handling.
        view.loadUrl(url);
        return true;
      }

      @Override
      public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only an error whose request URL equals the page's current URL is reported, so a failed
        // image or script on the page does not call onLoadError.
        if(listener != null && request.getUrl() != null &&
                request.getUrl().toString().equals(webView.getUrl())){
          listener.onLoadError();
        }
        super.onReceivedHttpError(webView, request, errorResponse);
      }
    });
  }
  /**
   * A null value turns both callbacks into no-ops.
   */
  private OnCallbackListener listener;
  public void setListener(OnCallbackListener listener) {
    this.listener = listener;
  }
}
