/*
 * Exercises form drafts from the campaigns screen. draftWithPhoto fills the basic inspection's
 * name, plays the camera app by writing a small JPEG to the output URI the form requested, waits
 * until the input holds the photo path, and saves a draft. drafts opens the drafts list, and
 * delete long-presses a row, confirms, and expects the campaign table to be empty. One test
 * reopens the draft and checks its values, then sees its photo deleted with it; the other first
 * sends the draft as a pending answer and sees the photo kept.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.entities.responses.NtFormInputResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Form drafts: saved in Formulario, listed in Drafts, reopened and deleted with their photos. */
@RunWith(ApacheHttpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftsTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Opens the basic inspection, types the name, takes the front photo and saves a draft; returns the photo. */
    File draftWithPhoto(MenuCampanas menu) throws Exception {
        // The one-element array only fills the helper's parameter; its contents are not read here.
        Formulario form = SendDrawerTest.open(host, menu, new IntentForResult[1], "Operaciones", "Terreno", "Inspecciones", "Inspección básica");
        ((TextView) form.formItemList.findViewWithTag("input")).setText("Local Centro");
        shadowOf(form.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        View camera = AppHost.viewWithText(form, "Cámara");
        camera.performClick();
        // The capture intent's EXTRA_OUTPUT URI is where the form expects the picture. A 40x30
        // JPEG at quality 90 is written there before the OK result is delivered.
        Intent shot = shadowOf(form).getNextStartedActivityForResult().intent;
        try (OutputStream out = form.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(shot, Activity.RESULT_OK, new Intent());
        // The input's response object is the tag of the layout three levels above the camera
        // button. The form fills its value after the result arrives, hence the wait for a
        // non-empty value.
        NtFormInputResponse photo = (NtFormInputResponse) ((LinearLayout) camera.getParent().getParent().getParent()).getTag();
        assertTrue(host.waitFor(() -> photo.getValue() != null && !photo.getValue().isEmpty()));
        form.findViewById(R.id.draftSaver).performClick();
        assertEquals(form.getString(R.string.txt_draft_save_success), MoreMenu.alertMessage(host));
        // The value is a filesystem path, so the returned File lets each test check whether the
        // photo survives the draft's deletion.
        return new File(photo.getValue());
    }

    /** The "Más" menu's drafts screen, its list loaded. */
    Drafts drafts(MenuCampanas menu) {
        Drafts drafts = MoreMenu.row(host, MoreMenu.tab(host, menu, "Más", MenuMas.class), "Mis borradores", Drafts.class);
        // The list fills after the screen opens; waiting for the form's title in the screen text
        // makes sure the rows exist before a test looks them up.
        assertTrue(host.waitFor(() -> AppHost.screenText(drafts).contains("Inspección básica")));
        return drafts;
    }

    /** Long-presses the draft's row and confirms. */
    void delete(Drafts drafts, View row) {
        row.performLongClick();
        // The confirmation is read as the latest dialog Robolectric recorded, and its message must
        // be the deletion prompt.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(drafts.getString(R.string.txt_confirm_draft_deletion), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion finish before counting; zero rows in the campaign table means
        // the draft row is gone.
        host.idle();
        assertEquals(0, new CampaignDAC(drafts).count());
    }

    @Test
    public void aDraftIsListedReopenedWithItsValuesAndDeletedWithItsPhoto() throws Exception {
        MenuCampanas menu = CampaignMenuTest.menu(host);
        File photo = draftWithPhoto(menu);
        assertTrue(photo.exists());

        Drafts drafts = drafts(menu);
        // The row is the title's parent; the same view is long-pressed later by delete.
        View row = (View) AppHost.viewWithText(drafts, "Inspección básica").getParent();
        row.performClick();
        Formulario again = MoreMenu.opened(host, drafts, Formulario.class);
        assertTrue(host.waitFor(() -> AppHost.screenText(again).contains("Local Centro")));
        View camera = AppHost.viewWithText(again, "Cámara");
        // The reopened draft's camera input holds the same path, so it refers to the file taken
        // before.
        assertEquals(photo.getPath(), ((NtFormInputResponse) ((View) camera.getParent().getParent().getParent()).getTag()).getValue());

        delete(drafts, row);
        assertFalse(AppHost.screenText(drafts).contains("Inspección básica"));
        // Deleting the draft also removed its photo file.
        assertFalse(photo.exists());
    }

    @Test
    public void aPhotoThatAPendingAnswerUsesStaysWhenItsDraftIsDeleted() throws Exception {
        MenuCampanas menu = CampaignMenuTest.menu(host);
        File photo = draftWithPhoto(menu);
        Drafts drafts = drafts(menu);
        View row = (View) AppHost.viewWithText(drafts, "Inspección básica").getParent();
        row.performClick();
        // The draft is finished and saved as an answer that waits to be sent.
        Formulario form = MoreMenu.opened(host, drafts, Formulario.class);
        assertTrue(host.waitFor(() -> AppHost.screenText(form).contains("Local Centro")));
        // The form is completed before sending: the open option first, then a region picked on the
        // list screen that the first select field starts.
        AppHost.viewWithText(form, "Abierto").performClick();
        ArrayList<View> lists = new ArrayList<>();
        form.formItemList.findViewsWithText(lists, "Seleccione una opción", View.FIND_VIEWS_WITH_TEXT);
        TextView region = (TextView) lists.get(0);
        region.performClick();
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity list = host.start(pick.intent);
        ((View) AppHost.viewWithText(list, "Norte").getParent()).performClick();
        // The list screen's result code and intent are handed to the form as its activity result.
        shadowOf(form).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(host.waitFor(() -> "Norte".contentEquals(region.getText())));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        form.botonEnviar.performClick();
        assertTrue(host.waitFor(form::isFinishing));
        // One pending answer now exists, built from the draft that holds the photo.
        assertEquals(1, new FormularioRespuestaDAC(form).findPendientes().size());

        delete(drafts, row);
        // The photo file remains because the pending answer still uses it.
        assertTrue(photo.exists());
    }
}
