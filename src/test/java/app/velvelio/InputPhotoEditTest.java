/*
 * Checks that a photo taken for a form input can be opened in EditImageActivity, drawn on with a
 * simulated touch stroke, saved over the same file and shown again in the form. The form's start
 * request is read from Robolectric's shadow and started through AppHost. The editor's result code
 * and intent are then handed back to the form by hand with receiveResult. Native graphics mode
 * makes the bitmaps hold real pixels, so their colours can be read.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.velvelio.entities.responses.NtFormInputResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** A taken photo is drawn on in EditImageActivity; the edited photo comes back into the form. */
@RunWith(ApacheHttpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputPhotoEditTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aPhotoEditedWithTouchesComesBackIntoTheForm() throws Exception {
        Formulario form = FormInputs.openForm(host, "Inspección básica");
        NtFormInputResponse input = FormInputs.takePhotoWithSystemCamera(host, form, "Foto de la fachada", Color.BLUE);
        // The editor must get this path and write back to it, as the checks after saving show.
        String path = input.getValue();

        ImageView shown = FormularioTest.row(form, "Foto de la fachada").findViewWithTag("image");
        FormularioTest.row(form, "Foto de la fachada").findViewWithTag("editImage").performClick();
        // Robolectric records the request instead of launching it; the intent is kept so it can be
        // started and later answered.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(EditImageActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(path, request.getStringExtra("path"));
        EditImageActivity editor = host.start(request);
        View pad = ((ViewGroup) editor.findViewById(R.id.drawingLayout)).getChildAt(0);
        // One horizontal stroke from the pad's left edge to its right, along its middle row.
        FormInputs.stroke(pad, 0, pad.getHeight() / 2f, pad.getWidth(), pad.getHeight() / 2f);
        AppHost.viewWithText(editor, "Guardar").performClick();
        assertTrue(editor.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        assertEquals(path, input.getValue());
        Bitmap edited = BitmapFactory.decodeFile(path);
        // The saved image keeps the 400 by 300 size.
        assertEquals(400, edited.getWidth());
        assertEquals(300, edited.getHeight());
        // Near the top at (200, 10) the blue fill is untouched; at (200, 150), the middle of 300
        // rows, the stroke has covered it.
        assertTrue(Color.blue(edited.getPixel(200, 10)) > 200);
        assertTrue(Color.blue(edited.getPixel(200, 150)) < 60);
        Bitmap inForm = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The thumbnail is sampled at its own centre, so this passes only if the form reloaded the
        // edited file.
        assertTrue(Color.blue(inForm.getPixel(inForm.getWidth() / 2, inForm.getHeight() / 2)) < 60);
    }
}
