/*
 * Sends a support message from the Soporte row of the "Más" menu. A message of only spaces must
 * put an error on the field and open no dialog, so nothing is posted. A real message must then
 * bring the success alert and exactly one post holding the text and the username.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Support message: from the "Más" menu's Soporte row to the server. */
@RunWith(ApacheHttpRunner.class)
public class SupportTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aMessageReachesTheServerAndAnEmptyOneIsStoppedByTheApp() {
        Support support = MoreMenu.row(host, MoreMenu.open(host), "Soporte", Support.class);
        EditText text = support.findViewById(R.id.editText1);
        // Clears dialogs from earlier screens, so the null check below sees only what this send
        // opened.
        ShadowDialog.reset();

        text.setText("   ");
        AppHost.viewWithText(support, "Enviar").performClick();
        assertEquals("Este campo es obligatorio", String.valueOf(text.getError()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        text.setText("La app no abre la cámara");
        AppHost.viewWithText(support, "Enviar").performClick();
        assertEquals("El mensaje se envió correctamente.", MoreMenu.alertMessage(host));
        // Exactly one post, because the blank attempt sent nothing.
        assertEquals(1, host.backend.posted("support").size());
        assertEquals("La app no abre la cámara", host.backend.posted("support").get(0).path("messageText").asText());
        assertEquals("demo", host.backend.posted("support").get(0).path("username").asText());
    }
}
