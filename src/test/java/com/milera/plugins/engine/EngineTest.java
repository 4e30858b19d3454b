/*
 * Checks the engine layer through a running launcher activity: the cookie manager it hands out,
 * the EnginePlugin setUserAgent action on the system WebView, and which engine is chosen once a
 * package named org.xwalk.core is installed.
 */
package com.milera.plugins.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.milera.plugins.activity.MainActivity;
import com.milera.testing.Bridge;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ICordovaCookieManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.xwalk.core.XWalkPreferences;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    @Test
    public void systemCookieManagerSetsAndReadsCookie() throws Exception {
        CordovaWebView appView = new Bridge().appView();
        ICordovaCookieManager cookies = appView.getCookieManager();
        // The check compares the class name as a string, so moving or renaming the cookie manager
        // class fails this test even if its behaviour is unchanged.
        assertEquals("com.milera.plugins.engine.systemenginecode.SystemCookieManager", cookies.getClass().getName());

        cookies.setCookie("https://localhost/", "ssk=abc");
        // The check uses contains rather than equals because getCookie returns all cookies for the
        // URL joined into one string.
        assertTrue(cookies.getCookie("https://localhost/").contains("ssk=abc"));
    }

    @Test
    public void setUserAgentOnSystemWebView() throws Exception {
        Bridge bridge = new Bridge();
        bridge.exec("EnginePlugin", "setUserAgent", "[\"agent/1\"]");
        // The first exec on a new Bridge gets callback id EnginePlugin1. In Cordova's message
        // format, S01 marks a success with status OK and no kept callback.
        assertTrue(bridge.awaitMessages(5000).contains("S01 EnginePlugin1"));

        assertEquals("agent/1", ((WebView) bridge.appView().getView()).getSettings().getUserAgentString());
    }

    @Test
    public void crosswalkIsChosenWhenInstalledAndTakesUserAgentWithoutRemoteDebuggingInRelease() throws Exception {
        PackageInfo xwalk = new PackageInfo();
        xwalk.packageName = "org.xwalk.core";
        // The package is registered before the activity is set up, so it is already visible when
        // the activity creates its web view and engine.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(xwalk);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = Bridge.appView(activity);
        assertEquals("org.a.a.k", Bridge.engineOf(appView).getClass().getName());
        assertFalse(XWalkPreferences.getValue(XWalkPreferences.REMOTE_DEBUGGING));

        // The call goes through the plug-in manager with its own callback id cb1, because this
        // activity was not built by a Bridge. Idling the main looper then runs whatever the action
        // posted to the UI thread.
        appView.getPluginManager().exec("EnginePlugin", "setUserAgent", "cb1", "[\"agent/2\"]");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("org.a.a.i", appView.getView().getClass().getName());
        // This cast succeeds only because the view class checked above is a WebView subclass.
        assertEquals("agent/2", ((WebView) appView.getView()).getSettings().getUserAgentString());
    }
}
