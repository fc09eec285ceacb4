// Stand-in for the host's JS-API web fragment (com.mibetra.fs.js.views): a support Fragment holding an
// android.webkit.WebView and the JavaScript bridge; plug-in's callers only.
package com.mibetra.fs.js.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mibetra.fs.js.BaseActionHandler;
import com.mibetra.fs.js.BaseJavascriptBridge;

public class JsApiWebViewFragmentEx extends Fragment {
    private final BaseJavascriptBridge mBridge = new BaseJavascriptBridge(this);
    private WebView mWebView;
    private Runnable mInitFinishedListener;
    private Runnable mPageFinishedListener;
    private String mBusinessType;
    private String mJsApiName;
    private String mPendingUrl;

    /** The page's business tag, kept for the host's statistics. */
    public void setBusinessType(String businessType) {
        mBusinessType = businessType;
    }

    /** Runs once the web view exists (from onViewCreated). */
    public void setFragmentInitFinishedListener(Runnable listener) {
        mInitFinishedListener = listener;
    }

    /** Runs each time a page finishes loading. */
    public void setOnPageFinishedListener(Runnable listener) {
        mPageFinishedListener = listener;
    }

    /** Exposes the bridge to the page under the name (DEFAULT_NAME when null). */
    public void initJsApi(String name) {
        mJsApiName = name != null ? name : BaseJavascriptBridge.DEFAULT_NAME;
        if (mWebView != null) {
            mWebView.addJavascriptInterface(mBridge, mJsApiName);
        }
    }

    public void registerActionHandler(String action, BaseActionHandler handler) {
        mBridge.registerActionHandler(action, handler);
    }

    public void callHandler(String name, String json) {
        mBridge.callHandler(name, json);
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        } else {
            mPendingUrl = url;
        }
    }

    public boolean canGoBack() {
        return mWebView != null && mWebView.canGoBack();
    }

    public void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mPageFinishedListener != null) {
                    mPageFinishedListener.run();
                }
            }
        });
        mBridge.attach(mWebView);
        if (mJsApiName != null) {
            mWebView.addJavascriptInterface(mBridge, mJsApiName);
        }
        return mWebView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mInitFinishedListener != null) {
            mInitFinishedListener.run();
        }
        if (mPendingUrl != null) {
            String url = mPendingUrl;
            mPendingUrl = null;
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mBridge.onActivityResult(requestCode, resultCode, data);
    }

    /** Safe to call more than once (a parent fragment calls it directly too). */
    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mBridge.attach(null);
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
