/*
 * Cordova plugin whose execute maps action names from JavaScript to helpers for launching apps and
 * activities, checking installs and the SIM, reading launch extras, broadcasting, shortcuts,
 * clearing the web view cache and tinting the status bar. Each execute call stores its callback in
 * a shared field, which sendResult and sendError answer with a {"status", "msg"} object, so a
 * reply always goes to the most recent call. Work that touches views is posted to the UI thread
 * through small runnables. Some actions send nothing when they succeed.
 */
package com.milera.plugins.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilsPlugin extends CordovaPlugin {
    /**
     * Overwritten at the start of every execute. Helpers that reply later must capture it first,
     * as StatusBarColorRunnable does.
     */
    public CallbackContext callbackContext;

    public UtilsPlugin() {
    }

    /**
     * 更新状态栏背景颜色
     *
     * @param activity activity
     * @param on       是否更新状态栏背景颜色
     * @param color    状态栏背景颜色
     */
    @TargetApi(19)
    public static void setStatusBarColor(Activity activity, boolean on, String color) {
        // The window flag is set or cleared according to on, then the tint is enabled and
        // coloured. Color.parseColor takes forms such as "#3F51B5" or "#803F51B5" and throws
        // IllegalArgumentException for text it cannot read.
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
        SystemBarTintManager systemBarTintManager = new SystemBarTintManager(activity);
        systemBarTintManager.setStatusBarTintEnabled(true);
        systemBarTintManager.setTintColor(Color.parseColor(color));
    }

    /**
     * Matches by substring, so "example" finds "com.example.app". A null or empty substr never
     * matches, which makes the result false. An empty package list also gives false.
     */
    public static boolean hasPackageContaining(Context context, String substr) {
        PackageManager pm = context.getPackageManager();
        // 获取手机内所有应用
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        boolean exists = false;
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if (substr != null && substr.length() > 0 && packageInfo.packageName.contains(substr)) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    /**
     * Every outcome goes through the success callback. Status 0 means ready, 1 means no SIM, and 2
     * covers any other state, such as a locked or unknown SIM.
     */
    private void checkSim() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) this.cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = mTelephonyMgr.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            sendResult(0, "sim卡可用");
        } else if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            sendResult(1, "未检测到sim卡");
        } else {
            sendResult(2, "sim卡不可用");
        }
    }

    private void clearCache() {
        this.cordova.getActivity().runOnUiThread(new ClearCacheRunnable(this));
    }

    /**
     * Success-channel reply. The JavaScript side tells outcomes apart by the status number, not by
     * the channel alone.
     */
    private void sendResult(int status, String msg) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", status);
            o.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContext.success(o);
    }

    /**
     * Same {"status", "msg"} shape as sendResult, but delivered through the error callback.
     */
    private void sendError(int status, String msg) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", status);
            o.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContext.error(o);
    }

    /**
     * Looks up a resource of this app by type and name at run time. It gives 0 when no such
     * resource exists.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * args[0] is the broadcast action and args[1] a boolean. Only the argument-error path sends a
     * reply.
     */
    private void sendBroadcastAction(JSONArray args) {
        try {
            String action = args.getString(0);
            boolean flag = args.getBoolean(1);
            Intent i = new Intent(action);
            if (flag) {
                // This flag lets the broadcast also reach apps that are in the stopped state.
                i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            this.cordova.getActivity().sendBroadcast(i);
        } catch (JSONException e) {
            e.printStackTrace();
            sendError(1, "参数错误");
        }
    }

    /**
     * Hands args[0] to AppBrowser, which reads it back from the "url" extra.
     */
    private void openUrl(JSONArray args) {
        try {
            String url = args.getString(0);

            Intent intent = new Intent(this.cordova.getActivity(), AppBrowser.class);
            intent.putExtra("url", url);
            this.cordova.getActivity().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            sendError(1, "参数错误");
        }
    }

    /**
     * args[0] must be an object with "packageName" and an optional "data" string. Possible
     * outcomes are status 1 if the app is not installed or has no launcher activity, status 2 for
     * any thrown exception, and no reply after a successful launch.
     */
    private void startApp(JSONArray args) {
        try {
            JSONObject obj = args.getJSONObject(0);
            String packageName = obj.getString("packageName");
            String data = null;
            if (obj.has("data")) {
                data = obj.getString("data");
            }
            if (isAppInstalled(this.cordova.getActivity(), packageName)) {
                PackageManager packageManager = this.cordova.getActivity().getPackageManager();
                // This can still throw NameNotFoundException if the package disappears after the
                // install check. The generic catch turns that into status 2.
                PackageInfo pi = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.setPackage(pi.packageName);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

                if (apps == null || apps.size() == 0) {
                    sendError(1, "未找到启动程序");
                } else {
                    // When several launcher activities match, the first one returned is used.
                    ResolveInfo ri = apps.get(0);
                    String className = ri.activityInfo.name;

                    ComponentName cn = new ComponentName(packageName, className);

                    Intent i = new Intent();
                    // Without a "data" field this puts a null string extra.
                    i.putExtra("data", data);
                    i.setComponent(cn);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    this.cordova.getActivity().startActivity(i);
                }
            } else {
                sendError(1, "未安装此应用");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendError(2, "未知错误");
        }
    }

    /**
     * 检测某个应用是否安装
     */
    private void checkAppInstall(JSONArray args) {
        // args[1] picks the test: true needs an exact package name, false accepts any installed
        // package whose name contains args[0]. Both results go through success with status 0 or 1.
        try {
            String package_name = args.getString(0);
            boolean exactly = args.getBoolean(1);
            if (exactly) {
                if (isAppInstalled(this.cordova.getActivity(), package_name)) {
                    sendResult(0, "应用已安装");
                } else {
                    sendResult(1, "应用未安装");
                }
            } else {
                if (hasPackageContaining(this.cordova.getActivity(), package_name)) {
                    sendResult(0, "应用已安装");
                } else {
                    sendResult(1, "应用未安装");
                }
            }
        } catch (JSONException e) {
            sendError(1, "参数错误");
        }
    }

    /**
     * Works only on KitKat (API 19) or later, matching setStatusBarColor's target. Earlier
     * versions get no tint and no reply.
     */
    public void setStatusBarTintColor(final String colorPrimaryDark) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            this.cordova.getActivity().runOnUiThread(new StatusBarColorRunnable(this, colorPrimaryDark));
        }
    }

    /**
     * args lists extra names. A string is used as it is, and an integer becomes its decimal text,
     * so 5 looks up "5"; other types are skipped. Missing extras are left out. An extra that is
     * not a String reads as null, and putting null into a JSONObject removes the key, so it is
     * left out too.
     */
    public void getExtra(JSONArray args) {
        Intent intent = this.cordova.getActivity().getIntent();
        JSONObject res = new JSONObject();
        try {
            for (int index = 0; index < args.length(); index++) {
                Object name = args.get(index);
                if (name instanceof String) {
                    String strName = (String) name;
                    if (intent.hasExtra(strName)) {
                        String value = intent.getStringExtra(strName);
                        res.put(strName, value);
                    }
                } else if (name instanceof Integer) {
                    String strName = String.valueOf(name);
                    if (intent.hasExtra(strName)) {
                        String value = intent.getStringExtra(strName);
                        res.put(strName, value);
                    }
                }
            }
            callbackContext.success(res);
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure, the names collected so far are returned through the error callback.
            callbackContext.error(res);
        }
    }

    /**
     * Null or empty names give false. GET_UNINSTALLED_PACKAGES also counts apps that were removed
     * but kept their data.
     */
    public boolean isAppInstalled(Context context, String packagename) {
        if (packagename == null || "".equals(packagename)) {
            return false;
        }

        try {
            context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * "packageName", "className" and "data" are required, and any missing one gives status 2. A
     * non-boolean "clearTask" also gives status 2. A non-boolean "newTask" is ignored by the inner
     * catch, so it stays false.
     */
    public void openActivity(JSONArray args) {
        try {
            JSONObject obj = args.getJSONObject(0);
            String packageName = obj.getString("packageName");
            String className = obj.getString("className");
            String data = obj.getString("data");
            boolean clearTask = false;
            if (obj.has("clearTask")) {
                clearTask = obj.getBoolean("clearTask");
            }

            if (isAppInstalled(this.cordova.getActivity(), packageName)) {
                boolean newTask = false;
                if (obj.has("newTask")) {
                    try {
                        newTask = obj.getBoolean("newTask");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                startComponent(packageName, className, data, newTask, clearTask);
            } else {
                sendError(1, "未安装此应用");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendError(2, "未知错误");
        }
    }

    /**
     * CLEAR_TASK is added only together with NEW_TASK. A clearTask request without newTask
     * launches with no flags.
     */
    private void startComponent(String pkg, String cls, String data, boolean newTask, boolean clearTask) {
        Intent i = new Intent();
        if (newTask && clearTask) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (newTask) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.setComponent(new ComponentName(pkg, cls));
        i.putExtra("data", data);
        this.cordova.getActivity().startActivity(i);
        // Status 0 is sent only after startActivity returns without throwing.
        sendResult(0, "成功启动");
    }

    /**
     * Asks the launcher through a broadcast to add a home-screen shortcut without duplicates. The
     * label comes from the "app_name" string and the icon from the "icon" drawable. The shortcut
     * relaunches this activity's class as a MAIN/LAUNCHER intent. No reply is sent.
     */
    private void addShortcut() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.cordova.getActivity().getString(getResourceId(this.cordova.getActivity(), "string", "app_name")));
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this.cordova.getActivity(), getResourceId(this.cordova.getActivity(), "drawable", "icon"));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(this.cordova.getActivity(), this.cordova.getActivity().getClass());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        this.cordova.getActivity().sendBroadcast(shortcut);
    }

    /**
     * The callback is stored before dispatch so every helper can reply. The method returns false
     * only for an unknown action name; it returns true even when a helper has already reported an
     * error.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
        this.callbackContext = callbackContext;

        boolean ret = true;

        if (action.equals("getExtra")) {
            getExtra(args);
        } else if (action.equals("startActivity")) {
            openActivity(args);
        } else if (action.equals("startApp")) {
            startApp(args);
        } else if (action.equals("checkAppInstall")) {
            checkAppInstall(args);
        } else if (action.equals("addShortcut")) {
            addShortcut();
        } else if (action.equals("clearCache")) {
            clearCache();
        } else if (action.equals("openUrl")) {
            openUrl(args);
        } else if (action.equals("sendBroadcast")) {
            sendBroadcastAction(args);
        } else if (action.equals("checkSim")) {
            checkSim();
        } else if (action.equals("setStatusBarTintColor")) {
            try {
                this.setStatusBarTintColor(args.getString(0));
            } catch (JSONException e) {
                sendError(1, "参数错误");
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Reloads a failed local file:// page into the web view.
     */
    @Override
    public Object onMessage(String id, Object data) {
        if ("onReceivedError".equals(id)) {
            JSONObject obj = (JSONObject) data;
            try {
                if (obj.getString("url").startsWith("file://")) {
                    webView.loadUrlIntoView(obj.getString("url"), false);
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
