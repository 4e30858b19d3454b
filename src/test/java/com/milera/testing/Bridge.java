package com.milera.testing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.milera.plugins.activity.MainActivity;

import java.lang.reflect.Field;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the launcher activity as Android does and talks to its plug-ins through the page's
 * _cordovaNative interface, the way cordova.js does.
 */
public class Bridge {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final ExposedJsApi js;
    /**
     * The bridge secret from gap_init. Every exec and every message retrieval must present it.
     */
    private final int secret;
    /**
     * Makes callback ids unique within one Bridge.
     */
    private int nextCallback;
    /** Messages that came back as exec's own answer, as they do for a synchronous result. */
    private String pending = "";

    public Bridge() {
        this(Robolectric.buildActivity(MainActivity.class));
    }

    public Bridge(ActivityController<MainActivity> controller) {
        // setup takes the activity through create, start, resume and visible, so the web view and
        // plug-ins exist before the bridge is reached.
        this.controller = controller.setup();
        this.activity = this.controller.get();
        WebView view = (WebView) appView().getView();
        // The object the engine added to the web view under the name that cordova.js calls.
        js = (ExposedJsApi) Shadows.shadowOf(view).getJavascriptInterface("_cordovaNative");
        try {
            // The engine's CordovaBridge is in a private field, so it is read by reflection.
            Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
            field.setAccessible(true);
            CordovaBridge bridge = (CordovaBridge) field.get(engineOf(appView()));
            // What cordova.js's prompt('', 'gap_init:0') does: picks polling and gets the secret.
            secret = Integer.parseInt(bridge.promptOnJsPrompt(appView().getUrl(), "", "gap_init:0"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public CordovaWebView appView() {
        return appView(activity);
    }

    /** The activity's Cordova web view. */
    public static CordovaWebView appView(org.apache.cordova.CordovaActivity activity) {
        try {
            // appView is not public on CordovaActivity, so it is read by reflection.
            Field field = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The engine that SharedEngine chose. */
    public static Object engineOf(CordovaWebView appView) throws ReflectiveOperationException {
        Object shared = appView.getEngine();
        // The shared engine keeps the chosen engine in a field named "engine"; renaming that field
        // breaks this lookup.
        Field field = shared.getClass().getDeclaredField("engine");
        field.setAccessible(true);
        return field.get(shared);
    }

    /** Runs a plug-in action as cordova.exec does and returns its callback id. */
    public String exec(String service, String action, String argsJson) throws Exception {
        // For example, the first UtilsPlugin call gets "UtilsPlugin1".
        String callbackId = service + (++nextCallback);
        String answer = js.exec(secret, service, action, callbackId, argsJson);
        // A synchronous result comes back as exec's return value. It is kept so that awaitMessages
        // returns it too; null adds nothing.
        pending += answer == null ? "" : answer;
        return callbackId;
    }

    /** The activity that the last plug-in call started for a result. */
    public ShadowActivity.IntentForResult startedForResult() {
        return Shadows.shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Launches the activity that Android resolves for the intent, as Android would. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // If no activity matches the intent, resolveActivity gives null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // The launched activity gets a copy of the intent, not the started one itself.
        return Robolectric.buildActivity(type, new Intent(intent)).setup().get();
    }

    /** Hands a finished activity's result back to the main activity, as Android would. */
    public void deliver(ShadowActivity.IntentForResult started, Activity finished) {
        ShadowActivity shadow = Shadows.shadowOf(finished);
        deliver(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    public void deliver(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        // The original intent is passed so the result is matched to the request the plug-in made.
        Shadows.shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    /** Runs the main looper until a native-to-JS message arrives or the timeout passes. */
    public String awaitMessages(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            // Idling each round lets posted plug-in work run, and the sleep gives other threads
            // time to answer.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            String retrieved = js.retrieveJsMessages(secret, false);
            String messages = pending + (retrieved == null ? "" : retrieved);
            // pending is cleared once it is read, so no message is returned twice.
            pending = "";
            if (messages != null && !messages.isEmpty()) {
                return messages;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // "" means no message arrived within the timeout.
        return "";
    }
}
