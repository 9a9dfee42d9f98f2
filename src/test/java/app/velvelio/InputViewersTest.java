/*
 * Checks three viewers reached from Formulario: a taken photo opens in ImageViewActivityWithZoom,
 * the form's image loads full screen from the backend in ImageUrlActivity, and a KML link opens
 * KmlWebView. Each test reads the intent the form started from Robolectric's shadow and checks its
 * target and extras. It then starts that intent through AppHost and inspects what the viewer
 * shows. Native graphics mode lets the displayed bitmaps be compared pixel by pixel.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import app.velvelio.entities.responses.NtFormInputResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The form's viewers: a taken photo in the zoom viewer, a KML in KmlWebView. */
@RunWith(ApacheHttpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputViewersTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aPhotoTakenWithTheSystemCameraOpensInTheZoomViewer() throws Exception {
        Formulario form = FormInputs.openForm(host, "Inspección básica");
        NtFormInputResponse input = FormInputs.takePhotoWithSystemCamera(host, form, "Foto de la fachada", Color.BLUE);

        FormularioTest.row(form, "Foto de la fachada").findViewWithTag("image").performClick();
        // The photo viewer is started for a result, so it is read with
        // getNextStartedActivityForResult; the other two viewers use getNextStartedActivity.
        Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(ImageViewActivityWithZoom.class.getName(), open.getComponent().getClassName());
        assertEquals(input.getValue(), open.getStringExtra("path"));
        Activity viewer = host.start(open);
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imagenZoom)).getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        // The thresholds, above 240 blue and below 16 red, allow small colour drift from the blue
        // photo at its centre (200, 150).
        assertTrue(Color.blue(shown.getPixel(200, 150)) > 240 && Color.red(shown.getPixel(200, 150)) < 16);

        viewer.findViewById(R.id.cerrar_imagen_touch).performClick();
        // The close button must finish the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theFormsImageOpensFullScreenFromTheServer() {
        Formulario form = FormInputs.openForm(host, "Formulario completo");
        ((android.view.ViewGroup) AppHost.viewWithText(form, "Logo de la marca").getParent().getParent()).findViewWithTag("image").performClick();
        Intent open = shadowOf(form).getNextStartedActivity();
        assertEquals(ImageUrlActivity.class.getName(), open.getComponent().getClassName());
        Activity viewer = host.start(open);
        ImageView image = viewer.findViewById(R.id.img);
        // The drawable appears only after the image is downloaded, so the test waits for a
        // BitmapDrawable.
        assertTrue(host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
        byte[] served = host.backend.object("velvelio/forms/logo.png");
        Bitmap logo = android.graphics.BitmapFactory.decodeByteArray(served, 0, served.length);
        // sameAs compares every pixel with the logo decoded from the bytes the backend serves.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(logo));
    }

    @Test
    public void aKmlOpensInTheKmlViewerPage() {
        Formulario form = FormInputs.openForm(host, "Formulario completo");
        AppHost.viewWithText(form, "Ver mapa KML").performClick();
        Intent open = shadowOf(form).getNextStartedActivity();
        assertEquals(KmlWebView.class.getName(), open.getComponent().getClassName());
        String kml = open.getStringExtra("urlKML");
        // Any port is accepted; only the local host and the path of the served KML are fixed.
        assertTrue(kml, kml.matches("http://127\\.0\\.0\\.1:\\d+/velvelio/forms/zona\\.kml"));
        Activity viewer = host.start(open);
        WebView page = viewer.findViewById(R.id.kmlWebView);
        // The web view loads the viewer page with the KML URL appended as it is, after "K=".
        assertEquals("https://viewer.example/mapa?K=" + kml, shadowOf(page).getLastLoadedUrl());
    }
}
