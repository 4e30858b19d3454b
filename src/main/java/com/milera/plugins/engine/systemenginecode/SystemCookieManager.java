/*
 * Adapts Android's process-wide CookieManager singleton to Cordova's cookie interface for a given
 * WebView. Reading, setting and enabling cookies pass straight through. Third-party cookie
 * acceptance and flushing are applied only on API 21 and later, where those calls exist.
 */
package com.milera.plugins.engine.systemenginecode;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.apache.cordova.ICordovaCookieManager;

class SystemCookieManager implements ICordovaCookieManager {
    protected final WebView webView;
    private final CookieManager cookieManager;

    @TargetApi(21)
    public SystemCookieManager(WebView webview) {
        webView = webview;
        cookieManager = CookieManager.getInstance();
        // Third-party cookies are enabled per WebView, which is why the WebView is stored. Older
        // versions skip this and keep the platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    @SuppressWarnings("deprecation")
    public void clearCookies() {
            // Clears cookies for every site, because the manager is shared by the whole process,
            // not just this WebView.
            cookieManager.removeAllCookie();
    }

    @Override
    public void flush() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21 nothing is written out here.
            cookieManager.flush();
        }
    }

    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    public void setCookie(final String url, final String value) {
            cookieManager.setCookie(url, value);
    }

    public void setCookiesEnabled(boolean accept) {
        // Applies to all WebViews in the process, because the manager is a singleton.
        cookieManager.setAcceptCookie(accept);
    }
}
