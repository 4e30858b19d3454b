// Stand-in for the Crosswalk engine: Crosswalk is a web engine and is not rebuilt, so this plain
// engine only loads pages into its view i and has no JS bridge.
package org.a.a;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;

public class k implements CordovaWebViewEngine {
    private final i view;
    private CordovaWebView parentWebView;

    public k(Context context, CordovaPreferences preferences) {
        view = new i(context);
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client,
                     CordovaResourceApi resourceApi, PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        this.parentWebView = parentWebView;
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return parentWebView;
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        // This stub gives Cordova no cookie manager, unlike the Crosswalk engine, which returns
        // one that works on cookies of its own view.
        return null;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationHistory) {
        view.loadUrl(url);
    }

    @Override
    public void stopLoading() {
        view.stopLoading();
    }

    @Override
    public String getUrl() {
        return view.getUrl();
    }

    @Override
    public void clearCache() {
        view.clearCache(true);
    }

    @Override
    public void clearHistory() {
        view.clearHistory();
    }

    @Override
    public boolean canGoBack() {
        return view.canGoBack();
    }

    @Override
    public boolean goBack() {
        if (view.canGoBack()) {
            view.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void setPaused(boolean value) {
        if (value) {
            view.onPause();
        } else {
            view.onResume();
        }
    }

    @Override
    public void destroy() {
        view.destroy();
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> callback) {
        view.evaluateJavascript(js, callback);
    }
}
