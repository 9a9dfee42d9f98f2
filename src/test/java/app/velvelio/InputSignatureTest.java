/*
 * Checks Formulario's signature input with Firma. After a stroke on the drawing pad, "Guardar"
 * writes an image to the path the form passed as the "output" extra, and the form records that
 * path. "Cancelar" returns RESULT_CANCELED, which leaves the input empty and its button enabled.
 * Each test taps the capture button through sign(), starts the requested Firma with AppHost and
 * feeds its result back with receiveResult. Native graphics mode lets the saved pixels be read.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.velvelio.entities.responses.NtFormInputResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** A signature drawn in Firma with touch events is saved as an image into the form's signature input. */
@RunWith(ApacheHttpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputSignatureTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aSignatureDrawnWithTouchesIsSavedAsAnImageInTheForm() {
        Formulario form = FormInputs.openForm(host, "Formulario completo");
        LinearLayout row = FormularioTest.row(form, "Firma del encargado");
        Intent request = sign(form, row);
        Firma firma = host.start(request);
        View pad = ((ViewGroup) firma.findViewById(R.id.drawingLayout)).getChildAt(0);
        // A diagonal from (20, 20) to (120, 80); its midpoint (70, 50) is the pixel checked for
        // ink below.
        FormInputs.stroke(pad, 20, 20, 120, 80);
        AppHost.viewWithText(firma, "Guardar").performClick();
        assertTrue(firma.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(firma).getResultCode(), shadowOf(firma).getResultIntent());

        String path = ((NtFormInputResponse) row.getTag()).getValue();
        // The stored value is the same path the form asked Firma to write.
        assertEquals(request.getStringExtra("output"), path);
        // The capture button's tag also carries the path; after a cancel it stays null.
        assertEquals(path, row.findViewById(R.id.buttonCaptureSignature).getTag());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(pad.getWidth(), saved.getWidth());
        // (5, 5) lies outside the stroke, so it keeps the white background.
        assertEquals(Color.WHITE, saved.getPixel(5, 5));
        // A low red channel at the stroke's midpoint shows something other than white was drawn
        // there.
        assertTrue(Color.red(saved.getPixel(70, 50)) < 100);
        // The row's image appears only after it loads, so the test waits for it instead of
        // checking at once.
        assertTrue(host.waitFor(() -> ((android.widget.ImageView) row.findViewWithTag("image")).getDrawable() != null));
    }

    @Test
    public void cancellingTheSignatureLeavesTheInputEmpty() {
        Formulario form = FormInputs.openForm(host, "Formulario completo");
        LinearLayout row = FormularioTest.row(form, "Firma del encargado");
        Intent request = sign(form, row);
        Firma firma = host.start(request);
        FormInputs.stroke(((ViewGroup) firma.findViewById(R.id.drawingLayout)).getChildAt(0), 20, 20, 120, 80);
        AppHost.viewWithText(firma, "Cancelar").performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(firma).getResultCode());
        shadowOf(form).receiveResult(request, shadowOf(firma).getResultCode(), shadowOf(firma).getResultIntent());
        // Null and empty are both accepted as an unanswered input.
        assertTrue(((NtFormInputResponse) row.getTag()).getValue() == null || ((NtFormInputResponse) row.getTag()).getValue().isEmpty());
        assertNull(row.findViewById(R.id.buttonCaptureSignature).getTag());
        // The button stays enabled, so the user can sign again after cancelling.
        assertTrue(row.findViewById(R.id.buttonCaptureSignature).isEnabled());
    }

    /**
     * Taps the row's capture button, checks that Firma was requested, and returns that intent so
     * the caller can start Firma and answer it.
     */
    private static Intent sign(Formulario form, LinearLayout row) {
        row.findViewById(R.id.buttonCaptureSignature).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Firma.class.getName(), request.getComponent().getClassName());
        return request;
    }
}
