/*
 * Opens a Cordova web view on the URL passed in the "url" intent extra, after overriding the
 * splash screen preferences. When a page fails to load, the feedback depends on the web view's
 * history: a toast if it can go back, otherwise a cancelable dialog whose button closes both the
 * dialog and this activity.
 */
package com.milera.plugins.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.cordova.CordovaActivity;

public class AppBrowser extends CordovaActivity {
    @SuppressLint("NewApi")
    private AlertDialog.Builder createDialogBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The themed Builder constructor exists only from Honeycomb (API 11), so older devices
            // fall back to the default dialog theme.
            return new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        } else {
            return new AlertDialog.Builder(this);
        }
    }

    @SuppressLint("NewApi")
    private void showDialog(AlertDialog.Builder builder) {
        int api = Build.VERSION.SDK_INT;
        builder.create();

        AlertDialog dialog = builder.show();
        // setTextDirection exists only from API 17, so below that the message keeps its default
        // text direction.
        if (api >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            TextView tv = (TextView) dialog.findViewById(android.R.id.message);
            tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");
        // These preference writes come before loadUrl so the splash settings are in place when the
        // page starts loading.
        preferences.set("SplashScreen",null);
        preferences.set("SplashScreenDelay", -1);

        loadUrl(url);
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        //加载失败

        if (this.appView.canGoBack()) {
            // With history to return to, the user can stay in the browser, so only a long toast is
            // shown.
            Toast.makeText(this, "加载失败,请重试!", Toast.LENGTH_LONG).show();
        } else {
            // With nothing to go back to, the dialog's only button ends this activity through
            // DismissAndFinishListener.
            AlertDialog.Builder dlg = createDialogBuilder();
            dlg.setMessage("加载失败,请重试!");
            dlg.setTitle("提示");
            dlg.setCancelable(true);
            dlg.setNeutralButton("确定", new DismissAndFinishListener(this));
            showDialog(dlg);
        }
    }

}
