/*
 * Wraps one of two Cordova web view engines and forwards every interface call to it unchanged. The
 * choice is made once, in the constructor, based on whether the "org.xwalk.core" package is
 * present on the device, and is kept in the engine field for the object's lifetime. isXWalk
 * records which branch was taken so that subclasses can read it. Because the engine is fixed at
 * construction, init and all later calls go to the same instance.
 */
package com.milera.plugins.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.ValueCallback;

import com.milera.plugins.engine.systemenginecode.SystemWebViewEngine;

import org.a.a.k;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.xwalk.core.XWalkPreferences;

public class SharedEngine implements CordovaWebViewEngine {
    /**
     * Set in the constructor and never reassigned. Every overridden method delegates here.
     */
    private CordovaWebViewEngine engine;

    protected boolean isXWalk = false;

    /**
     * If the package "org.xwalk.core" is installed, k is used and remote debugging is switched on
     * for a debuggable build only. Otherwise SystemWebViewEngine is used. Remote debugging is set
     * only in the k branch.
     */
    public SharedEngine(Context context, CordovaPreferences cordovaPreferences) {

        String apkPkgName = "org.xwalk.core";
        boolean flag = this.checkApkInstall(context, apkPkgName);
        if (flag) this.isXWalk = true;

        if (this.isXWalk) {
            engine = new k(context, cordovaPreferences);
            // XWalkPreferences.setValue is static, so this setting applies to the whole process,
            // not just this engine instance.
            XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING,
                    (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } else engine = new SystemWebViewEngine(context, cordovaPreferences);
    }

    @Override
    public boolean canGoBack() {
        return engine.canGoBack();
    }

    /**
     * Returns false for a null or empty name without querying the package manager. Otherwise, a
     * successful lookup is the answer.
     */
    public boolean checkApkInstall(Context context, String pkgName) {
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }

        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed while keeping their
            // data, so such a package can still count as installed here.
            context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    @Override
    public void clearCache() {
        engine.clearCache();
    }

    @Override
    public void clearHistory() {
        engine.clearHistory();
    }

    @Override
    public void destroy() {
        engine.destroy();
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> callback) {
        engine.evaluateJavascript(js, callback);
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        return engine.getCookieManager();
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return engine.getCordovaWebView();
    }

    @Override
    public String getUrl() {
        return engine.getUrl();
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public boolean goBack() {
        return engine.goBack();
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cb, CordovaWebViewEngine.Client client,
                     CordovaResourceApi resourceApi, PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        // The wrapper keeps no state of its own, so these arguments go straight to the engine
        // chosen in the constructor.
        engine.init(parentWebView, cb, client, resourceApi, pluginManager, nativeToJsMessageQueue);
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationHistory) {
        engine.loadUrl(url, clearNavigationHistory);
    }

    @Override
    public void setPaused(boolean value) {
        engine.setPaused(value);
    }

    @Override
    public void stopLoading() {
        engine.stopLoading();
    }
}
