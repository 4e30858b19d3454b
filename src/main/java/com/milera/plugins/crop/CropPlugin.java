/*
 * Lets web code pick an image from the gallery or take a photo, then crops it and returns the
 * cropped file's URI. execute stores the callback and output sizes and starts the gallery, camera
 * or crop activity. onActivityResult passes gallery (9162) and camera (101) results to startCrop
 * and the crop result (6709) to handleCropResult. These steps share the stored fields, so each
 * execute call replaces the values from the previous one.
 */
package com.milera.plugins.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.soundcloud.android.crop.Crop;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CropPlugin extends CordovaPlugin {
    /**
     * Replaced on every execute call, so all later results and errors go to the most recent
     * caller.
     */
    public CallbackContext callbackContext;
    /**
     * Set by startCamera and read in onActivityResult when request 101 succeeds, so the saved
     * photo can be cropped.
     */
    private Uri captureUri;
    private int source = 1;
    private int outputWidth;
    private int outputHeight;

    private void startCamera() {
        // The photo is always saved as .pic.jpg in the cache directory, so each capture overwrites
        // the previous one.
        File file = new File(this.getCacheDirPath(), ".pic.jpg");
        captureUri = Uri.fromFile(file);
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        // Test if there is an app to handle the intent
        if (intentFromCapture.resolveActivity(this.cordova.getActivity().getPackageManager()) != null) {
            // Start the image capture intent to take photo
            this.cordova.startActivityForResult(this, intentFromCapture, 101);
        } else {
            this.callbackContext.error("No camera app.");
        }
    }

    private void handleCropResult(int resultCode, Intent result) {
        System.out.println("handleCrop--");
        // Only OK, 404 and cancelled codes answer the callback; any other code leaves it
        // unanswered.
        if (resultCode == Activity.RESULT_OK) {
            System.out.println(Crop.getOutput(result));
            this.callbackContext.success(Crop.getOutput(result).toString() + "?" + System.currentTimeMillis());
        } else if (resultCode == 404) {
            System.out.println(Crop.getError(result).getMessage());
            this.callbackContext.error(Crop.getError(result).getMessage());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            this.callbackContext.error("Selection cancelled.");
        }
    }

    private void startCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(cordova.getActivity().getCacheDir(), "cropped.jpg"));
        Intent intent = null;
        // The sizes are used only when both are positive, e.g. 300x300 goes to a and 400x300 goes
        // to b; zero or negative sizes give a square crop.
        if (outputWidth > 0 && outputHeight > 0) {
            if (outputWidth == outputHeight) {
                intent = Crop.of(source, destination).a(outputWidth, outputHeight)
                        .getIntent(cordova.getActivity());
            }else{
                intent = Crop.of(source, destination).b(outputWidth, outputHeight)
                        .getIntent(cordova.getActivity());
            }
        }else{
            intent = Crop.of(source, destination).asSquare()
                    .getIntent(cordova.getActivity());
        }

        this.cordova.startActivityForResult(this, intent, 6709);

    }

    private void startGallery(){
        // Lists openable images; the choice comes back under request code 9162.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        this.cordova.startActivityForResult(this, Intent.createChooser(intent, "选择图片"), 9162);
    }
    private String getCacheDirPath() {
        File dir;
        // Prefer the app's directory on external storage when it is mounted
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // With external storage mounted this is <external root>/Android/data/<package>/cache/;
            // otherwise it is the internal cache directory.
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                    + this.cordova.getActivity().getPackageName() + "/cache/");
        }
        else {
            dir = cordova.getActivity().getCacheDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
    {
        this.callbackContext = callbackContext;
        if (action.equals("crop"))
        {

            try {
                String uri = args.getString(0);
                if (uri.indexOf("://") > 0) {
                    uri = uri.substring(uri.indexOf("://") + 3);
                }

                outputWidth = args.getInt(1);
                outputHeight = args.getInt(2);
                startCrop(Uri.fromFile(new File(uri)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }else if (action.equals("getPicture"))
        {
            try {
                source = args.getInt(0);
                outputWidth = args.getInt(1);
                outputHeight = args.getInt(2);
                // Source 0 opens the gallery and any other value opens the camera; the sizes are
                // kept for the later crop.
                if(source == 0){
                    startGallery();
                }else{
                    startCamera();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Picked or captured images are passed on to cropping
        if (requestCode == 9162 && resultCode == Activity.RESULT_OK) {
                startCrop(result.getData());
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            startCrop(this.captureUri);
        } else if (requestCode == 6709) {
            handleCropResult(resultCode, result);
        }else if(resultCode == Activity.RESULT_CANCELED){
            this.callbackContext.error("Selection cancelled.");
        }
    }


}
