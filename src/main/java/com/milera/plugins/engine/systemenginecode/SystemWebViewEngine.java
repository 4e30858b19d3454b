/*
 * Subclasses Cordova's system web view engine so that its WebView gets this package's
 * SystemCookieManager. Once Cordova's init has run, it also gets a SystemExposedJsApi bound to the
 * engine's bridge, registered as _cordovaNative. Construction must come before init, which Cordova
 * calls, and the JS interface is added only after super.init, because super.init is where Cordova
 * builds the bridge.
 */
package com.milera.plugins.engine.systemenginecode;

import android.content.Context;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;

/**
 * Cordova's system engine, with this package's cookie manager and JS bridge in place of its own.
 */
public class SystemWebViewEngine extends org.apache.cordova.engine.SystemWebViewEngine {
    private final SystemCookieManager systemCookieManager;

    public SystemWebViewEngine(Context context, CordovaPreferences preferences) {
        super(context, preferences);
        // webView is the field that the superclass constructor fills, so the cookie manager wraps
        // the same WebView that the engine drives.
        systemCookieManager = new SystemCookieManager(webView);
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client,
                     CordovaResourceApi resourceApi, PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        super.init(parentWebView, cordova, client, resourceApi, pluginManager, nativeToJsMessageQueue);
        // Replaces the interface that Cordova's engine registered under the same name.
        webView.addJavascriptInterface(new SystemExposedJsApi(bridge), "_cordovaNative");
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        // Every call returns the one cookie manager built in the constructor.
        return systemCookieManager;
    }
}
