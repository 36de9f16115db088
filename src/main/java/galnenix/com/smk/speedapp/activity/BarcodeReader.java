/*
 * Photographs a barcode with the camera app and returns the text read from it. onCreate checks the
 * camera permission on API 23 and above, and openCamera then creates a temporary JPEG and starts
 * the camera app to write into it. onActivityResult decodes that file, deletes it, and ends
 * through setResult or cancel. photoPath is the only state shared between starting the camera and
 * reading its result, so it is kept in the saved instance state.
 */
package galnenix.com.smk.speedapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Takes a photo with the camera app and reads the barcode in it. Finishes with RESULT_OK and the
 * text in Config.BARCODE_READER_RESULT, or RESULT_CANCELED when the camera is cancelled or
 * nothing is found.
 */
public class BarcodeReader extends Activity {

    /**
     * The camera permission request and the camera intent both use this code; onActivityResult
     * ignores any other request code.
     */
    private static final int REQUEST_CAMERA_TAG = 1;
    /**
     * Passed to Utilities.calculateInSampleSize as both the width and the height bound.
     */
    private static final int MAX_PHOTO_SIZE = 1600;
    private static final String STATE_PHOTO_PATH = "photoPath";

    /**
     * Path of the temporary photo; it stays null until openCamera has created the file.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the camera was open: only wait for its result.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
            // Returning here keeps a recreated activity from asking for permission or starting a
            // second camera while the first is still open.
            return;
        }
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_TAG);
            return;
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, such as from an interrupted request, is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            cancel(Config.TEXT_CAMERA_NOT_AVAILABLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO_PATH, photoPath);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String packageName = ((SharedDataObject) getApplicationContext()).cameraPackageName;
        // A configured camera package pins the intent to that app; a null or empty value lets the
        // system pick one.
        if (packageName != null && !"".equals(packageName)) {
            intent.setPackage(packageName);
        }
        File photoFile = null;
        try {
            File folder = new File(Config.APP_FILE_DIRECTORY);
            if (!folder.exists()) {
                // If the folder cannot be made, createTempFile fails, the exception is caught and
                // photoFile stays null, which the check below turns into a cancel.
                folder.mkdir();
            }
            photoFile = File.createTempFile("BARCODE_", ".jpg", folder);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Without a file or an app that handles ACTION_IMAGE_CAPTURE there is nothing to start, so
        // the user sees the camera-not-available message.
        if (photoFile == null || intent.resolveActivity(getPackageManager()) == null) {
            cancel(Config.TEXT_CAMERA_NOT_AVAILABLE);
            return;
        }
        photoPath = photoFile.getPath();
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 the camera gets a content URI from the FileProvider registered under the
            // package name plus ".provider"; older versions get a plain file URI.
            photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
        } else {
            photoURI = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(intent, REQUEST_CAMERA_TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA_TAG) {
            return;
        }
        // Without a recorded path there is no file to read, so this ends as a silent cancel.
        if (photoPath == null) {
            cancel(null);
            return;
        }
        // Decoding happens before the delete below, and the temporary file is removed whether the
        // camera succeeded or not.
        String text = (resultCode == RESULT_OK) ? decode(photoPath) : null;
        new File(photoPath).delete();
        if (resultCode != RESULT_OK) {
            cancel(null);
        } else if (text == null) {
            cancel(Config.TEXT_NO_DATA_FOUND);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(Config.BARCODE_READER_RESULT, text));
            finish();
        }
    }

    /**
     * Returns the text of the first barcode found in the photo, upright as EXIF says, or null.
     */
    private String decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass only fills in the image size, which the sample size is then computed
        // from.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Utilities.calculateInSampleSize(options, MAX_PHOTO_SIZE, MAX_PHOTO_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        if (bm == null) {
            return null;
        }
        int orientation = Utilities.getCameraPhotoOrientation(path);
        // Rotates by the EXIF angle in degrees so the barcode is read upright.
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        int[] pixels = new int[width * height];
        bm.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels have already been copied, so the bitmap can be freed before decoding.
        bm.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER makes ZXing spend more time searching, in exchange for better accuracy.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (NotFoundException e) {
            // Only NotFoundException is caught here; a null result tells onActivityResult to show
            // the no-data message.
            return null;
        }
    }

    /**
     * A null message finishes without a toast, as when the user backs out of the camera.
     */
    private void cancel(String message) {
        if (message != null) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
