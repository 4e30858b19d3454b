/*
 * Hosts the Cordova web view, loads the configured launch URL on creation and passes back presses
 * to the web page instead of closing the activity.
 */
package com.milera.plugins.activity;

import android.os.Bundle;

import java.lang.reflect.Method;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;

public class MainActivity extends CordovaActivity
{
    /**
     * Forwards the back button to the web content as a "backbutton" event.
     */
    @Override
    public void onBackPressed() {
        System.out.println("onBackPressed---");
        // super.onBackPressed is never called, so back never finishes the activity here; with no
        // web view it does nothing, and reflection errors are only printed.
        if (this.appView != null) {
            CordovaPlugin coreAndroid = this.appView.getPluginManager().getPlugin("CoreAndroid");
            try {
                Class<?> coreAndroidClass = Class.forName("org.apache.cordova.CoreAndroid");
                Method method = coreAndroidClass.getMethod("fireJavascriptEvent", String.class);
                method.invoke(coreAndroid, "backbutton");
                System.out.println("fireJavascriptEvent backbutton---");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
