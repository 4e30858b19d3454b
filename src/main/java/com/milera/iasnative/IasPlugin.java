/*
 * Connects JavaScript to native card recognition, scanning and dialogs. execute dispatches on the
 * action name. recognize runs on the thread pool and answers its own call. startScan opens
 * ScanActivity and keeps scanCallback, which later receives repeated keep-open messages from the
 * EventBus handlers: type 1 for a recognized card, type 2 for a click. The plugin listens on
 * EventBus from initialize until onDestroy, and it takes the Context for its dialogs from a posted
 * event.
 */
package com.milera.iasnative;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.milera.iasnative.entity.ClickEvent;
import com.milera.iasnative.entity.Result;
import com.milera.iasnative.entity.ScanEvent;
import com.milera.iasnative.impl.ImageProcessorImpl;
import com.milera.iasnative.impl.WorkerCountProvider;
import com.milera.iasnative.scan.ScanActivity;
import com.milera.iasnative.sheet.CardRecognizer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.OpenCVLoader;

public class IasPlugin extends CordovaPlugin {
    static {
        // Runs once, when the class loads. On success it also loads the opencv_java native
        // library; on failure it only prints a message and continues.
        if (!OpenCVLoader.initDebug()) {
            // Handle initialization error
            System.out.println("OpenCVLoader.initDebug() 失败");
        } else {
            System.loadLibrary("opencv_java");
        }
    }
    /**
     * Replaced on every execute call; recognize answers the callback that its own call brought.
     */
    public CallbackContext callbackContext;
    /**
     * Set only by the startScan action; sendResult writes every scan message to it.
     */
    public CallbackContext scanCallback;
    /**
     * Holds only the newest dialog, so after a second show dismissProgressDialog can no longer
     * reach the first one.
     */
    private ProgressDialog progressDialog;

    private void dismissProgressDialog(){
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * The dialog is shown before its message view is looked up, because AlertDialog builds its
     * content when shown. Locale text direction is applied only on API 17 and later.
     */
    @SuppressLint("NewApi")
    void showDialog(AlertDialog.Builder builder){
        final int sdkVersion = Build.VERSION.SDK_INT;
        AlertDialog dialog = builder.create();
        dialog.show();
        if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            final TextView msgText = ((TextView)dialog.findViewById(android.R.id.message));
            msgText.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }
    }

    private void showProgressDialog(String msg){
        // The dialog is indeterminate and not cancelable, so only hideProgressDialog closes it. It
        // is built with the Context received through EventBus.
        progressDialog = ProgressDialog.show(context, "", msg, true, false);
    }

    private void sendResult(JSONObject jsonObject, boolean keepCallback){
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
        // Keeping the callback open lets one startScan call receive many messages.
        pluginResult.setKeepCallback(keepCallback);
        scanCallback.sendPluginResult(pluginResult);
    }

    public synchronized void showConfirmDialog(
            String message, String title, JSONArray buttons, boolean cancelable, CallbackContext callback) {
        // The callback travels inside the task, so each confirm answers its own call even if
        // execute runs again.
        ConfirmDialogTask task =
                new ConfirmDialogTask(this, message, title, cancelable, buttons, callback);
        cordova.getActivity().runOnUiThread(task);
    }

    /**
     * Runs on the Cordova thread pool. Arguments are [base64, ssk, host, category]. Reading
     * stops at the first bad index, so the values after it keep their defaults.
     */
    protected void recognize(JSONArray data, CallbackContext callbackContext) {
        String base64Data = "";
        String ssk = "";
        String host = "http://classroom.example";
        int category = 1;

        // Indices are read in the order 0, 1, 3, 2, so a failure at index 3 also leaves host at
        // its default.
        try {
            base64Data = data.getString(0);
            ssk = data.getString(1);
            category = data.getInt(3);
            host = data.getString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImageProcessorImpl imageProcessor = new ImageProcessorImpl();
        // The WorkerCountProvider sets the worker count from the number of CPU cores.
        CardRecognizer recognizer = new CardRecognizer(imageProcessor, null, ssk, host, category, new WorkerCountProvider(cordova.getActivity()));
        Result result = recognizer.recognize(Base64.decode(base64Data, Base64.DEFAULT));

        // Status 0 counts as success; any other status sends resultJson through the error path.
        if (result.status == 0) {
            callbackContext.success(result.resultJson);
        } else {
            callbackContext.error(result.resultJson);
        }
    }

    protected void startScan(JSONArray args) {
        String ssk = "";
        String host = "http://classroom.example";
        int from = 1;

        // The read order is 0, 2, 1, so a bad index 2 stops before host, which keeps its default.
        try {
            ssk = args.getString(0);
            from = args.getInt(2);
            host = args.getString(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(cordova.getActivity(), ScanActivity.class);
        intent.putExtra("ssk",ssk);
        intent.putExtra("host",host);
        intent.putExtra("from",from);
        // Scan output reaches JavaScript later, through the EventBus handlers below that write to
        // scanCallback.
        cordova.startActivityForResult(this, intent, 109);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        boolean result = false;
        if (action.equals("recognize")) {
            // RecognizeTask copies callbackContext in its constructor, on this thread. A later
            // execute that replaces the field therefore does not redirect this result.
            cordova.getThreadPool().execute(new RecognizeTask(this, args));
            result = true;
        }else if(action.equals("startScan")){
            // Only this action replaces scanCallback; every other action leaves scan messages
            // going to the last scan.
            scanCallback = callbackContext;
            startScan(args);
            result = true;
        }else if(action.equals("sendEvent")){
            try {
				// Expects two ints, a string and a long. A bad argument drops the event, and the
				// callback gets no answer.
				EventBus.getDefault().post(new ScanEvent(args.getInt(0),args.getInt(1),args.getString(2),args.getLong(3)));
			} catch (JSONException e) {}
            result = true;
        }else if(action.equals("confirm")){
            try{
                // A bad argument shows no dialog and leaves the callback unanswered, yet true is
                // still returned.
                showConfirmDialog(args.getString(0), args.getString(1), args.getJSONArray(2) , args.getBoolean(3), callbackContext);
            }catch (JSONException e){}
            result = true;
        }else if(action.equals("showProgressDialog")){
            String msg = null;
            try {
                msg = args.getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog(msg);
            result = true;
        }else if(action.equals("hideProgressDialog")){
            dismissProgressDialog();
            result = true;
        }

        return result;
    }

    /**
     * Assigned only in onEvent(Context). showProgressDialog and ConfirmDialogTask build their
     * dialogs with it.
     */
    Context context;
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Registering lets the @Subscribe methods receive posts on the default bus. onDestroy
        // unregisters, so the destroyed plugin stops receiving them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Context context){
        this.context = context;
        System.out.println("onEvent context");
    }

    @Subscribe
    public void onEvent(ClickEvent event) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 2);
            json.put("action", event.action);
        } catch (JSONException e) {}
        sendResult(json, true);
    }

    @Subscribe
    public void onEvent(Result result) {
        // Results with a nonzero status are dropped. Status 0 is forwarded as type 1 together with
        // the card.
        if (result.status == 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", 1);
                json.put("card", result.resultJson);
            } catch (JSONException e) {}
            sendResult(json, true);
        }
    }
}
