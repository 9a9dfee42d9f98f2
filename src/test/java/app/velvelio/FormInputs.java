package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.velvelio.entities.responses.NtFormInputResponse;

import java.io.OutputStream;

/** The input tools' tests: a form opened on a device with a camera, the system camera app, touch strokes. */
public class FormInputs {

    /** The form, opened from the campaigns screen on a device with a camera, its permissions granted. */
    static Formulario openForm(AppHost host, String title) {
        Formulario form = FormularioTest.open(host, FormularioTest.inspections(host), title);
        shadowOf(form.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        shadowOf(form.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The form asks for its permissions when it opens: the user grants them.
        while (shadowOf(form).getNextStartedActivityForResult() != null) {
            shadowOf(form).getNextStartedActivity();
        }
        return form;
    }

    /**
     * Taps the input's system-camera button and plays the camera app: writes a JPEG of one colour to
     * the file the FileProvider URI names, and answers OK. Returns the input once the form holds the photo.
     */
    static NtFormInputResponse takePhotoWithSystemCamera(AppHost host, Formulario form, String label, int color) throws Exception {
        LinearLayout row = FormularioTest.row(form, label);
        row.findViewById(R.id.buttonTakePicture2).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Bitmap scene = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        scene.eraseColor(color);
        try (OutputStream out = form.getContentResolver().openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            scene.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent());
        NtFormInputResponse input = (NtFormInputResponse) row.getTag();
        assertTrue(host.waitFor(() -> input.getValue() != null && !input.getValue().isEmpty() && !form.getLoading().isShowing()));
        return input;
    }

    /** Draws a stroke from (x1, y1) to (x2, y2) with touch events. */
    static void stroke(View pad, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
