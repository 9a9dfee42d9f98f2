/*
 * Plays the CameraX photo flow by hand. The form's photo button starts CameraXPreviewJava for a
 * result, and shoot() presses its shutter and captures the PreviewCameraXPhoto intent. Each result
 * is then passed back up with receiveResult, from preview to camera and from camera to form.
 * NATIVE graphics mode decodes real pixels, so yellowRows can find the watermark colour. After
 * each test the camera provider is shut down before the host stops.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.widget.LinearLayout;

import androidx.camera.lifecycle.ProcessCameraProvider;

import app.velvelio.cameraX.CameraXPreviewJava;
import app.velvelio.cameraX.PreviewCameraXPhoto;
import app.velvelio.entities.responses.NtFormInputResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A photo taken through CameraXPreviewJava and PreviewCameraXPhoto lands in the form, and sending stamps the form's watermark on it. */
@RunWith(ApacheHttpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputCameraTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() throws Exception {
        // Waits on the shutdown future so the camera is released before host.stop() runs.
        ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get().shutdownAsync().get();
        host.stop();
    }

    @Test
    public void aCameraXPhotoLandsInTheFormAndIsWatermarkedWhenSent() throws Exception {
        Formulario form = FormInputs.openForm(host, "Inspección básica");
        LinearLayout photo = FormularioTest.row(form, "Foto del interior");
        photo.findViewById(R.id.buttonTakePicture2).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        CameraXPreviewJava camera = host.start(request);
        Intent shot = shoot(camera);
        PreviewCameraXPhoto preview = host.start(shot);
        preview.findViewById(R.id.button_yes_preview_camera_x).performClick();
        shadowOf(camera).receiveResult(shot, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // Accepting the preview must finish the camera screen, which hands its result to the form.
        assertTrue(camera.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        NtFormInputResponse input = (NtFormInputResponse) photo.getTag();
        // The input's value is filled in asynchronously with the saved file's path.
        assertTrue(host.waitFor(() -> input.getValue() != null && !input.getValue().isEmpty()));
        String path = input.getValue();
        Bitmap taken = BitmapFactory.decodeFile(path);
        assertEquals(640, taken.getWidth());
        // Before sending, the top 480 rows hold no watermark yellow. yellowRows reads every row up
        // to 480, so the picture must be at least that tall.
        assertEquals(0, yellowRows(taken, 0, 480));

        // The required fields are filled so the send passes validation.
        FormularioTest.field(form, "Nombre del local").setText("Local Centro");
        FormularioTest.tap(host, form, "Estado del local", "Abierto");
        FormularioTest.pick(host, form, "Región", "Norte");
        FormularioTest.send(form);
        assertTrue(host.waitFor(form::isFinishing));

        // The watermark: its lines (message, date, user, the chosen values) in #FFEB3B at the top, and the file marked as done.
        assertEquals("velvelioWaterMark", new ExifInterface(path).getAttribute(ExifInterface.TAG_SOFTWARE));
        Bitmap sent = BitmapFactory.decodeFile(path);
        // More than 30 of the top 160 rows hold the yellow and none below them, so the text sits
        // only at the top.
        assertTrue(yellowRows(sent, 0, 160) > 30);
        assertEquals(0, yellowRows(sent, 160, 480));
    }

    @Test
    public void declinedShotsAreRetakenAndBackingOutLeavesTheInputEmpty() throws Exception {
        Formulario form = FormInputs.openForm(host, "Inspección básica");
        LinearLayout photo = FormularioTest.row(form, "Foto del interior");
        photo.findViewById(R.id.buttonTakePicture2).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        CameraXPreviewJava camera = host.start(request);
        // Declining a shot returns to the still-open camera, twice in a row.
        for (int shot = 0; shot < 2; shot++) {
            Intent taken = shoot(camera);
            PreviewCameraXPhoto preview = host.start(taken);
            preview.findViewById(R.id.button_no_preview_camera_x).performClick();
            shadowOf(camera).receiveResult(taken, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
            assertFalse(camera.isFinishing());
        }
        // The back arrow cancels, and the form must then show no value and no loading dialog.
        camera.findViewById(R.id.backArrowCamerax).performClick();
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        shadowOf(form).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        host.idle();
        String value = ((NtFormInputResponse) photo.getTag()).getValue();
        assertTrue(value == null || value.isEmpty());
        assertFalse(form.getLoading().isShowing());
    }

    /** Presses the shutter once the camera is bound; returns the preview the shot opens. */
    private Intent shoot(CameraXPreviewJava camera) {
        android.view.View shutter = camera.findViewById(R.id.captureImg1);
        // The shutter stays disabled until the camera is bound.
        assertTrue(host.waitFor(shutter::isEnabled));
        shutter.performClick();
        // The capture finishes asynchronously, so the test waits with peek, which leaves the
        // intent in place, before taking it.
        assertTrue(host.waitFor(() -> shadowOf(camera).peekNextStartedActivityForResult() != null));
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(PreviewCameraXPhoto.class.getName(), shot.getComponent().getClassName());
        return shot;
    }

    /** Rows from y to the end row that hold the watermark's colour (#FFEB3B, give or take JPEG's loss). */
    private static int yellowRows(Bitmap image, int from, int to) {
        int rows = 0;
        for (int y = from; y < to; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) > 190 && Color.blue(c) < 140) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }
}
