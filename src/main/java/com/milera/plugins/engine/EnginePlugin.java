/*
 * Lets JavaScript change the user agent of the running web view through the "setUserAgent" action.
 * The string is read from the first argument and applied on the UI thread. The setter is chosen by
 * the view's exact class name, because the two supported view types expose it differently.
 */
package com.milera.plugins.engine;

import android.view.View;

import org.a.a.i;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class EnginePlugin extends CordovaPlugin {
    public CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        boolean flag = false;

        if (action.equals("setUserAgent")) {
            setUserAgentString(args);
            flag = true;
        }

        return flag;
    }


    public void setUserAgentString(JSONArray args) {
        try {
            final String agent = args.getString(0);
            // Captured locally so the runnable answers this call even if a later execute replaces
            // the field before the runnable runs.
            final CallbackContext callback = this.callbackContext;

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = webView.getView();

                    // This is an exact class-name comparison, so subclasses of either type fall
                    // through. A view of any other type is left unchanged, but success is still
                    // reported.
                    if (view.getClass().getName().equals(i.class.getName())) {
                        ((i) view).setUserAgentString(agent);
                    } else if (view.getClass().getName().equals(SystemWebView.class.getName())) {
                        ((SystemWebView) view).getSettings().setUserAgentString(agent);
                    }
                    callback.success();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

}
