/*
 * Shows a captured photo from a file path and lets the user accept or reject it. onCreate reads
 * the path from the "urlImagen" intent extra, draws it through loadBitmapFromFile and wires the
 * two image buttons. Accepting returns RESULT_OK with the same path under the same key; rejecting
 * returns RESULT_CANCELED. Either way the activity finishes. A non-cancelable progress dialog is
 * built up front and shown or hidden through the helper methods. Of the LoadBitmapInterface
 * loaders, only the two-argument file overload does anything here.
 */
package app.velvelio.cameraX;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.velvelio.R;
import app.velvelio.helpers.LoadBitmapInterface;

import java.io.File;
import java.util.List;

public class PreviewCameraXPhoto extends AppCompatActivity implements LoadBitmapInterface {

    ImageView buttonYes;
    ImageView buttonNo;
    ImageView preview;
    String urlImagen;

    /**
     * Created in onCreate and rebuilt by getLoadingShow if it has been cleared.
     */
    protected ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_camerax_photo);

        buttonYes = (ImageView) findViewById(R.id.button_yes_preview_camera_x);
        buttonNo = (ImageView) findViewById(R.id.button_no_preview_camera_x);
        preview = (ImageView) findViewById(R.id.photo_camera_x_preview);
        this.loading = new ProgressDialog(this);
        this.loading.setMessage(getString(R.string.please_wait_txt));
        this.loading.setCancelable(false);

        // May be null if the launching intent carries no such extra. loadBitmapFromFile then fails
        // inside its catch and leaves the preview blank.
        this.urlImagen = getIntent().getStringExtra("urlImagen");

        // The button animation starts and then aceptar finishes the activity right away, handing
        // back the path unchanged.
        buttonYes.setOnClickListener(v -> {
            CameraXPreviewJava.animateButtonClick(this.buttonYes, 0.3f,0.5f,60);
            aceptar(this.urlImagen);
        });
        // An empty intent goes with RESULT_CANCELED, so the caller gets no path back.
        buttonNo.setOnClickListener(v -> {
            CameraXPreviewJava.animateButtonClick(this.buttonNo, 0.9f,1.1f,60);
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        });
        this.loadBitmapFromFile(this.urlImagen, this.preview);
    }

    public ProgressDialog getLoading() {
        return loading;
    }

    /**
     * Relies on onCreate having created loading. It dismisses only a dialog that is showing.
     */
    public void getLoadingHide() {
        if(this.loading.isShowing()){
            this.loading.dismiss();
        }
    }

    /**
     * Rebuilds the dialog if the field was cleared and resets its message and cancelable flag. It
     * shows the dialog only when it is not already visible, so repeated calls don't open a second
     * one.
     */
    public void getLoadingShow() {
        if (this.loading != null) {
            this.loading.setMessage(getString(R.string.please_wait_txt));
            this.loading.setCancelable(false);
        } else {
            this.loading = new ProgressDialog(this);
            this.loading.setMessage(getString(R.string.please_wait_txt));
            this.loading.setCancelable(false);

        }

        if(!this.loading.isShowing()){
            this.loading.show();
        }
    }

    protected void aceptar(String urlImagen){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("urlImagen", urlImagen);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    /**
     * The resource, progress and URL overloads have empty bodies, because this screen only
     * previews a local file.
     */
    @Override
    public void loadBitmap(Integer resourceId, ImageView imageView) {

    }

    @Override
    public void loadBitmapFromFile(String file, ImageView imageView) {
        // decodeFile returns null for a path it can't decode. The resulting exception then lands
        // in the catch, and the preview stays blank.
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        try {
            ExifInterface ei = new ExifInterface(file);
            // A file without an orientation tag reads as ORIENTATION_NORMAL. The matrix then stays
            // identity and the image is drawn as decoded.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // With filtering on, createBitmap returns a rotated copy. For example, a 4000x3000
            // image tagged ROTATE_90 comes out 3000x4000.
            imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        } catch (Exception e) {
            Log.e("PreviewCameraXPhoto", "Could not load preview for " + file, e);
            // Falls back to the unrotated image when decoding worked but reading EXIF data or
            // rotating failed.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
    @Override
    public void loadBitmapFromFile(String file, ImageView view, ProgressBar progressBar) {

    }

    @Override
    public void loadBitmapFromFile(String path, ImageView imageView, ProgressDialog loading) {

    }

    @Override
    public void loadBitmapFromUrl(String url, ImageView imageView) {

    }

    @Override
    public void loadBitmapFromUrlNoFull(String url, ImageView imageView) {

    }

    @Override
    public void loadBitmapFromUrl(String url, ImageView imageView, File fileDirection) {

    }

    @Override
    public void loadBitmapFromUrlHideAndShowAtEnd(String url, ImageView imageView, File fileDirection, List<View> hide, List<View> show) {

    }
}
