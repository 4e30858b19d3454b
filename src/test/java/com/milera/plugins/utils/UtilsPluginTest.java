/*
 * Exercises the UtilsPlugin actions from the page side. A Bridge sends each call through the
 * page's _cordovaNative interface. The test then reads either the reply gathered by awaitMessages,
 * or the side effect left in Robolectric's shadows: started intents, broadcasts, web view and
 * window flags, toasts and dialogs. Other apps are faked by registering packages and intent
 * filters in the shadow package manager before the Bridge is built. Callback ids count up per
 * Bridge and replies hold more than the result, so checks look for fragments with contains.
 */
package com.milera.plugins.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milera.plugins.activity.MainActivity;
import com.milera.testing.Bridge;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsPluginTest {

    /**
     * Returns the shadow of the application's package manager; packages and activities registered
     * here are what the plug-in sees as installed.
     */
    private static ShadowPackageManager packages() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * Registers a package with no activities or intent filters, so it counts as installed but has
     * nothing to launch.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages().installPackage(info);
    }

    /**
     * Sends one action and waits up to five seconds for its reply. It returns an empty string if
     * nothing arrives, and then every contains check on it fails.
     */
    private static String call(Bridge bridge, String action, String args) throws Exception {
        bridge.exec("UtilsPlugin", action, args);
        return bridge.awaitMessages(5000);
    }

    @Test
    public void getExtraAnswersLaunchExtras() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("token", "t-1").putExtra("other", "x");
        Bridge bridge = new Bridge(Robolectric.buildActivity(MainActivity.class, launch));

        String messages = call(bridge, "getExtra", "[\"token\",\"missing\"]");
        // The reply holds only the requested keys that the launch intent carries. The key
        // "missing" is dropped, and "other" is not asked for, so the object is exactly
        // {"token":"t-1"}.
        assertTrue(messages, messages.contains("{\"token\":\"t-1\"}"));
    }

    @Test
    public void startActivityStartsInstalledComponentWithFlagsOrAnswersErrors() throws Exception {
        install("com.other.app");
        Bridge bridge = new Bridge();

        String messages = call(bridge, "startActivity",
                "[{\"packageName\":\"com.other.app\",\"className\":\"com.other.app.Main\",\"data\":\"d1\",\"newTask\":true,\"clearTask\":true}]");
        assertTrue(messages, messages.contains("\"status\":0"));
        Intent started = Shadows.shadowOf(bridge.activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.other.app", "com.other.app.Main"), started.getComponent());
        assertEquals("d1", started.getStringExtra("data"));
        // The check is equality, so the started intent must carry exactly these two flags and no
        // others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());

        messages = call(bridge, "startActivity",
                "[{\"packageName\":\"com.absent.app\",\"className\":\"A\",\"data\":\"\"}]");
        // For a package that is not registered, the reply is status 1 with a fixed message.
        assertTrue(messages, messages.contains("{\"status\":1,\"msg\":\"未安装此应用\"}"));
        messages = call(bridge, "startActivity", "[{\"packageName\":\"com.other.app\"}]");
        // The package is installed but no className is given, and that answers status 2.
        assertTrue(messages, messages.contains("\"status\":2"));
    }

    @Test
    public void startAppLaunchesLauncherActivityOrAnswersError() throws Exception {
        // A main-action activity that the launcher does not show comes first.
        ComponentName alarm = new ComponentName("com.launch.app", "com.launch.app.Alarm");
        // This activity has the main action but no launcher category and is registered first.
        // Picking Home proves the lookup needs the launcher category, not just the main action.
        packages().addActivityIfNotPresent(alarm);
        packages().addIntentFilterForActivity(alarm, new IntentFilter(Intent.ACTION_MAIN));
        ComponentName main = new ComponentName("com.launch.app", "com.launch.app.Home");
        packages().addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(main, filter);
        install("com.quiet.app");
        Bridge bridge = new Bridge();

        call(bridge, "startApp", "[{\"packageName\":\"com.launch.app\",\"data\":\"d2\"}]");
        Intent started = Shadows.shadowOf(bridge.activity).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        assertEquals("d2", started.getStringExtra("data"));
        // Only the new-task bit is checked, so other flags on the launch intent are allowed.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        String messages = call(bridge, "startApp", "[{\"packageName\":\"com.quiet.app\"}]");
        // An installed package with no launcher activity also answers status 1, but its message is
        // not checked.
        assertTrue(messages, messages.contains("\"status\":1"));
        messages = call(bridge, "startApp", "[{\"packageName\":\"com.absent.app\"}]");
        assertTrue(messages, messages.contains("{\"status\":1,\"msg\":\"未安装此应用\"}"));
    }

    @Test
    public void checkAppInstallExactlyOrBySubstring() throws Exception {
        install("com.tencent.mm");
        Bridge bridge = new Bridge();

        // A second argument of true asks for an exact package-name match: the full name gives 0,
        // while the fragment "tencent" gives 1.
        assertTrue(call(bridge, "checkAppInstall", "[\"com.tencent.mm\",true]").contains("\"status\":0"));
        assertTrue(call(bridge, "checkAppInstall", "[\"tencent\",true]").contains("\"status\":1"));
        // With false, any installed package whose name contains the text counts. "tencent" matches
        // com.tencent.mm and gives 0, while "absent" matches nothing and gives 1.
        assertTrue(call(bridge, "checkAppInstall", "[\"tencent\",false]").contains("\"status\":0"));
        assertTrue(call(bridge, "checkAppInstall", "[\"absent\",false]").contains("\"status\":1"));
    }

    @Test
    public void addShortcutBroadcastsNameAndIcon() throws Exception {
        Bridge bridge = new Bridge();
        bridge.exec("UtilsPlugin", "addShortcut", "[]");

        List<Intent> broadcasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is taken because the application may already have sent others during
        // setup.
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("byketang", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is passed as a resource reference in the app's own package, not as a bitmap.
        assertEquals("com.milera.byketang:drawable/icon", icon.resourceName);
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void clearCacheClearsHistoryAndCache() throws Exception {
        Bridge bridge = new Bridge();
        bridge.exec("UtilsPlugin", "clearCache", "[]");
        // Idling the main looper runs any web view work that the action posted to the UI thread
        // before the shadow flags are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        WebView view = (WebView) bridge.appView().getView();
        assertTrue(Shadows.shadowOf(view).wasClearCacheCalled());
        assertTrue(Shadows.shadowOf(view).wasClearHistoryCalled());
    }

    @Test
    public void openUrlOpensAppBrowserWhoseLoadErrorShowsToastOrClosingDialog() throws Exception {
        Bridge bridge = new Bridge();
        bridge.exec("UtilsPlugin", "openUrl", "[\"https://localhost/help.html\"]");
        Intent started = Shadows.shadowOf(bridge.activity).getNextStartedActivity();
        // openUrl does not load the page itself; it starts AppBrowser, and the URL travels in the
        // intent.
        assertEquals(AppBrowser.class.getName(), started.getComponent().getClassName());

        // Building AppBrowser from the started intent, as Android would, is what makes it load the
        // URL checked on the next line.
        AppBrowser browser = Robolectric.buildActivity(AppBrowser.class, started).setup().get();
        assertEquals("https://localhost/help.html", Bridge.appView(browser).getUrl());

        WebView view = (WebView) Bridge.appView(browser).getView();
        Shadows.shadowOf(view).setCanGoBack(true);
        // -2 is WebViewClient's host-lookup error. While the browser can go back, a load error
        // shows only a toast and leaves the activity open.
        browser.onReceivedError(-2, "offline", "https://localhost/help.html");
        assertEquals("加载失败,请重试!", ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(view).setCanGoBack(false);
        // With no history to go back to, the same error opens a dialog instead. Its neutral button
        // finishes the browser, after the main looper has run the click.
        browser.onReceivedError(-2, "offline", "https://localhost/help.html");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void sendBroadcastWithIncludeStoppedFlag() throws Exception {
        Bridge bridge = new Bridge();
        bridge.exec("UtilsPlugin", "sendBroadcast", "[\"com.milera.REFRESH\",true]");
        bridge.exec("UtilsPlugin", "sendBroadcast", "[\"com.milera.PLAIN\",false]");

        List<Intent> broadcasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Two broadcasts were sent in order, so the second-to-last one is the REFRESH call.
        Intent refresh = broadcasts.get(broadcasts.size() - 2);
        assertEquals("com.milera.REFRESH", refresh.getAction());
        // A true second argument adds exactly FLAG_INCLUDE_STOPPED_PACKAGES; false leaves the
        // flags at 0.
        assertEquals(Intent.FLAG_INCLUDE_STOPPED_PACKAGES, refresh.getFlags());
        assertEquals(0, broadcasts.get(broadcasts.size() - 1).getFlags());
    }

    @Test
    public void checkSimAnswersByState() throws Exception {
        Bridge bridge = new Bridge();
        // The shadow's SIM state is changed between calls, so each reply reflects the state set
        // just before it.
        TelephonyManager telephony = bridge.activity.getSystemService(TelephonyManager.class);

        Shadows.shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(call(bridge, "checkSim", "[]").contains("\"status\":0"));
        Shadows.shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertTrue(call(bridge, "checkSim", "[]").contains("\"status\":1"));
        Shadows.shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        // A state other than ready or absent answers status 2; here that is PIN-required.
        assertTrue(call(bridge, "checkSim", "[]").contains("\"status\":2"));
    }

    @Test
    public void setStatusBarTintColorTintsViewBehindTranslucentBar() throws Exception {
        Bridge bridge = new Bridge();
        bridge.exec("UtilsPlugin", "setStatusBarTintColor", "[\"#3366cc\"]");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Window flags are checked as a bit mask, so any other flags the window has do not matter.
        assertNotEquals(0, bridge.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decor = (ViewGroup) bridge.activity.getWindow().getDecorView();
        // The tint view is expected as the decor view's last child, drawn behind the translucent
        // status bar.
        View tint = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(View.VISIBLE, tint.getVisibility());
        // A six-digit colour is parsed with full alpha, so "#3366cc" becomes 0xff3366cc.
        assertEquals(0xff3366cc, ((ColorDrawable) tint.getBackground()).getColor());

        // As on a device, the call comes on the bridge's thread and the colour is set on the UI thread.
        Thread script = new Thread(() -> {
            try {
                bridge.exec("UtilsPlugin", "setStatusBarTintColor", "[\"notacolor\"]");
            } catch (Exception e) {
                // The checked exception is wrapped because a Runnable cannot throw it. An
                // exception on this thread does not fail the test by itself; the assertion below
                // does.
                throw new IllegalStateException(e);
            }
        });
        script.start();
        // join waits until the exec call has returned on the other thread. awaitMessages then
        // idles the main looper, which runs the UI-thread step that fails.
        script.join();
        // This is the second exec on this Bridge, so the callback id is UtilsPlugin2. F09 marks a
        // failed call with status ERROR, and the s prefix marks a string payload holding the
        // colour parser's message.
        assertTrue(bridge.awaitMessages(5000).contains("F09 UtilsPlugin2 sUnknown color"));
    }

    @Test
    public void failedFilePageIsLoadedAgainOtherUrlsAreLeft() throws Exception {
        Bridge bridge = new Bridge();
        WebView view = (WebView) bridge.appView().getView();
        // The test drives the web view's client directly, since Robolectric's WebView loads
        // nothing and never calls it by itself.
        WebViewClient client = Shadows.shadowOf(view).getWebViewClient();

        // The web view starts each page before it can fail.
        client.onPageStarted(view, "file:///android_asset/www/page.html", null);
        client.onReceivedError(view, -2, "offline", "file:///android_asset/www/page.html");
        // After a load error, a file page is loaded again, so the web view's URL stays on that
        // page.
        assertEquals("file:///android_asset/www/page.html", bridge.appView().getUrl());

        client.onPageStarted(view, "https://remote.example/page.html", null);
        client.onReceivedError(view, -2, "offline", "https://remote.example/page.html");
        // A remote URL that fails is not loaded again, so it never becomes the web view's URL.
        assertFalse("https://remote.example/page.html".equals(bridge.appView().getUrl()));
    }
}
