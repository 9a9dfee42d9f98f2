/*
 * Checks the three cleanup screens reached from MenuMas against data that a real form session
 * creates. Opening a form caches images and, once a document is viewed, a document file; rows()
 * counts both tables. Each test opens a cleanup screen, presses its one button, then checks the
 * toast, the table counts and which files remain. The photo test also covers the pending-answer
 * rule: photo cleanup is refused while a stored answer is unsent, and afterwards only photos the
 * answer names survive.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.Button;

import app.velvelio.DAC.CacheDocumentsDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.cameraX.CameraXPreviewJava;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.helpers.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Free up storage: the three cleanup screens of MenuMas, on what a form cached and shot. */
@RunWith(ApacheHttpRunner.class)
public class FreeStorageTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    static long rows(Context context, String table) {
        // A new DatabaseHelper is opened on the given context for each count, and queryNumEntries
        // returns the table's row count.
        return DatabaseUtils.queryNumEntries(new DatabaseHelper(context).getReadableDatabase(), table);
    }

    /** Opens the form of the "Inspecciones" service from the campaigns screen; returns it loaded. */
    static Formulario openForm(AppHost host, MenuCampanas menu, String title) {
        // Rows are tapped only once the campaigns screen no longer holds a progressBar view.
        assertTrue(host.waitFor(() -> menu.findViewById(R.id.progressBar) == null));
        for (String row : new String[]{"Operaciones", "Terreno", "Inspecciones", title}) {
            CampaignMenuTest.tap(host, menu, row);
        }
        Formulario form = MoreMenu.opened(host, menu, Formulario.class);
        assertTrue(host.waitFor(() -> form.botonEnviar != null && !form.getLoading().isShowing()));
        return form;
    }

    /** The one button of the screen that shows the text. */
    static Button button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // A label may show the same text as the button, so only Buttons are kept. Exactly one must
        // remain.
        found.removeIf(view -> !(view instanceof Button));
        assertEquals(1, found.size());
        return (Button) found.get(0);
    }

    /** Taps the form's camera button and plays the camera: the picture lands in the file the form made for it. */
    static File takePhoto(Formulario form) throws Exception {
        AppHost.viewWithText(form, "Tomar foto").performClick();
        Intent camera;
        // Skips started intents until the one for CameraXPreviewJava. Intents without a component
        // compare as null and are passed over.
        do {
            camera = shadowOf(form).getNextStartedActivity();
        } while (!CameraXPreviewJava.class.getName().equals(camera.getComponent() == null ? null : camera.getComponent().getClassName()));
        // The form passes the target file path as "urlImagen", and the test writes into that file
        // directly.
        File photo = new File(camera.getStringExtra("urlImagen"));
        // A few fixed bytes, so the file exists and is not empty.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return photo;
    }

    @Test
    public void documentsAndImagesAFormCachedAreCountedAndDeleted() {
        MenuCampanas menu = (MenuCampanas) FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        Formulario form = openForm(host, menu, "Formulario completo");
        // The form fills ext_images as it loads, so the test waits for rows to appear before going
        // on.
        assertTrue(host.waitFor(() -> rows(form, "ext_images") > 0));
        AppHost.viewWithText(form, "Ver documento Word").performClick();
        assertTrue(host.waitFor(() -> rows(form, "cache_documents") == 1));
        // The internal URI keeps the file path before "::", so the first part of the split is the
        // file on disk.
        File document = new File(new CacheDocumentsDAC(form).findAll().get(0).getInternal_uri().split("::")[0]);
        assertTrue(document.exists());

        MenuMas mas = MoreMenu.tab(host, menu, "Más", MenuMas.class);
        Activity documents = MoreMenu.row(host, mas, "Borrar documentos", BorrarDocumentosActivity.class);
        // The count text appears asynchronously, so the test waits for it before pressing the
        // button.
        assertTrue(host.waitFor(() -> AppHost.screenText(documents).contains("1 documentos guardados en el dispositivo")));
        button(documents, "Borrar documentos").performClick();
        assertTrue(host.waitFor(documents::isFinishing));
        assertEquals(mas.getString(R.string.exito_delete_docs_form), AppHost.lastToast());
        assertFalse(document.exists());
        assertEquals(0, rows(mas, "cache_documents"));

        Activity images = MoreMenu.row(host, mas, "Borrar imágenes", BorrarImagenesActivity.class);
        button(images, "Borrar imágenes").performClick();
        // The toast comes in onPostExecute, after the rows are deleted in the background.
        assertTrue(host.waitFor(() -> mas.getString(R.string.exito_delete_images_form).equals(AppHost.lastToast())));
        assertEquals(0, rows(mas, "ext_images"));
    }

    @Test
    public void photoCleanupRefusesWhileAnAnswerIsPendingThenDeletesOnlyUnusedPhotos() throws Exception {
        MenuCampanas menu = (MenuCampanas) FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        shadowOf(menu.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Formulario form = openForm(host, menu, "Formulario completo");
        File used = takePhoto(form);
        File alsoUsed = takePhoto(form);
        File unused = takePhoto(form);
        // The answer's two inputs name the paths of used and alsoUsed, and the answer is stored as
        // pending. unused is referenced nowhere.
        FormularioRespuesta answer = form.createFormularioRespuesta(
                "{\"inputResponseList\": [{\"input_id\": \"1\", \"input_respuesta\": \"" + used.getPath() + "\"},"
                        + " {\"input_id\": \"2\", \"input_respuesta\": \"" + alsoUsed.getPath() + "\"}]}");
        new FormularioRespuestaDAC(form).create(answer);

        MenuMas mas = MoreMenu.tab(host, menu, "Más", MenuMas.class);
        Activity photos = MoreMenu.row(host, mas, "Borrar imágenes de formularios", BorrarImagenesFormularioActivity.class);
        button(photos, "Borrar imágenes").performClick();
        // While the answer is pending, the screen shows the error toast and keeps all three files.
        assertTrue(host.waitFor(() -> mas.getString(R.string.error_delete_images_form).equals(AppHost.lastToast())));
        assertTrue(used.exists() && alsoUsed.exists() && unused.exists());

        // Once the answer has been sent, only the photos it names are kept.
        new FormularioRespuestaDAC(mas).updateState(answer.getId(), "2200", "Sincronizado");
        // The same screen instance is pressed again; no reopen is needed.
        button(photos, "Borrar imágenes").performClick();
        assertTrue(host.waitFor(() -> mas.getString(R.string.exito_delete_images_form).equals(AppHost.lastToast())));
        assertTrue(used.exists() && alsoUsed.exists());
        assertFalse(unused.exists());
    }
}
