/*
 * Lets JavaScript open a drawing screen inside the same app and get the result back. execute
 * handles the "showDrawingBoard" action, startDrawingBoard builds an intent for the
 * "com.milera.drawingBoard" action carrying the caller's path and title, and onActivityResult
 * turns the returned extras into a JSON reply. The callback context saved by execute is the shared
 * state that lets the later result reach the JavaScript caller.
 */
package com.milera.plugins.drawingBoard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.hzw.graffiti.ak;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawingBoardPlugin extends CordovaPlugin {
    /**
     * Holds the context of the latest execute call. A second call made before a result arrives
     * replaces it, so only the newer caller is answered.
     */
    public CallbackContext callbackContext;

    private void startDrawingBoard(JSONObject jsonObj) {
        Intent intent = null;
        String boardName = "画板", imagePath = null;

        // If "path" is missing, the exception also skips reading "title", so imagePath stays null
        // and the default title is kept. If only "title" is missing, the path is still kept.
        try {
            imagePath = jsonObj.getString("path");
            boardName = jsonObj.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent = new Intent("com.milera.drawingBoard");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limiting the intent to this app's own package means the action resolves only to an
        // activity of this app.
        intent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
        ak params = new ak();

        params.b = imagePath;
        params.a = boardName;

        intent.putExtra("key_graffiti_params", params);
        // This request code must match the one checked in onActivityResult. Cordova's
        // AppCompatActivity takes only the lower 16 bits of a request code.
        cordova.startActivityForResult(this, intent, 195543261 & 0xffff);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        boolean flag = false;

        // Returning true even when the argument is missing sends only the "no param" error to
        // JavaScript. Any other action returns false, which Cordova reports as an invalid action.
        if (action.equals("showDrawingBoard")) {
            try {
                JSONObject jsonObj = args.getJSONObject(0);
                startDrawingBoard(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
                this.callbackContext.error("no param");
            }

            flag = true;
        }

        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is the same masked code used in startDrawingBoard, which works out to 49373.
        // Results for any other request code are ignored.
        if (requestCode == (195543261 & 0xffff)) {
            JSONObject jObj = new JSONObject();

            // A cancelled or failed edit is still reported through success, with status 1 and no
            // paths, so JavaScript must check status rather than rely on the error callback.
            if (resultCode == Activity.RESULT_OK) {

                Bundle bundle = data.getExtras();
                String out_path = (String) bundle.get("key_image_path");
                String input_path = (String) bundle.get("input_path");
                boolean isModified = bundle.getBoolean("is_Modified");

                // Status 0 marks a finished edit. "isEdit" copies the "is_Modified" flag, which
                // getBoolean reads as false when the extra is absent.
                try {
                    jObj.put("path", out_path);
                    jObj.put("srcPath", input_path);
                    jObj.put("isEdit", isModified);
                    jObj.put("status", 0);
                } catch (Exception e) {
                    // do nothing
                }
            } else {
                try {
                    jObj.put("status", 1);
                } catch (Exception e) {
                    // do nothing
                }
            }

            this.callbackContext.success(jObj);
        }
    }
}
