/*
 * Checks MensajesMenu. After login and the first download, the three messages demo may see are
 * listed. One of them opens in MessageDetail and is marked read in the local store. Tapping
 * "reload" and running the messages sync brings a new server message into a reopened list. Screens
 * are reached with MoreMenu.tab and MoreMenu.opened, and readed() reads the read flag straight
 * from MensajesDAC.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.velvelio.DAC.MensajesDAC;
import app.velvelio.entities.database.Mensajes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Messages: the server's messages listed on the Mensajes tab, one opened and marked read. */
@RunWith(ApacheHttpRunner.class)
public class MessagesTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theServersMessagesAreListedAndOneOpensAndIsMarkedRead() {
        Activity campaigns = FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        MensajesMenu messages = MoreMenu.tab(host, campaigns, "Mensajes", MensajesMenu.class);
        LinearLayout list = messages.findViewById(R.id.listaCampanasLayout);
        // The three messages demo may see, newest stored first.
        assertTrue(host.waitFor(() -> list.getChildCount() == 3));
        // The whole screen text is the assertion message, so a failure shows what was listed.
        String screen = AppHost.screenText(messages);
        assertTrue(screen, screen.contains("Daniela: tiene una aprobación de gasto pendiente."));
        View row = AppHost.viewWithText(messages, "Recuerde adjuntar la foto de la fachada en cada inspección.");
        // The unread marker lives in the row two levels above the message's text view.
        View unread = ((View) row.getParent().getParent()).findViewById(R.id.notReaded);
        assertEquals(View.VISIBLE, unread.getVisibility());

        ((View) row.getParent().getParent()).performClick();
        MessageDetail detail = MoreMenu.opened(host, messages, MessageDetail.class);
        assertEquals("Recuerde adjuntar la foto de la fachada en cada inspección.",
                ((TextView) detail.findViewById(R.id.textView3)).getText().toString());
        // textView1 shows the sender, textView3 the message body.
        assertEquals("Supervisión", ((TextView) detail.findViewById(R.id.textView1)).getText().toString());
        // Marking read may finish after the detail opens, so the test waits. The other message
        // staying unread shows only the opened one changed.
        assertTrue(host.waitFor(() -> readed(detail, "Recuerde adjuntar")));
        assertFalse(readed(detail, "Bienvenidos"));
    }

    @Test
    public void refreshBringsTheServersNewMessagesIntoTheList() {
        Activity campaigns = FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        MensajesMenu messages = MoreMenu.tab(host, campaigns, "Mensajes", MensajesMenu.class);
        // The new message is added on the backend after the list has already loaded.
        host.backend.addMessage("Administrador", "Mañana no hay visitas.");
        messages.findViewById(R.id.reload).performClick();
        host.sync("app.velvelio.messages");

        MensajesMenu reopened = MoreMenu.opened(host, messages, MensajesMenu.class);
        // Reloading replaces the screen: the old list finishes and a new MensajesMenu is started.
        assertTrue(messages.isFinishing());
        LinearLayout list = reopened.findViewById(R.id.listaCampanasLayout);
        assertTrue(host.waitFor(() -> list.getChildCount() == 4));
        // The local store also holds four, so the sync saved the new message, not just displayed
        // it.
        assertEquals(4, new MensajesDAC(reopened).countAll());
        assertTrue(AppHost.screenText(reopened).contains("Mañana no hay visitas."));
    }

    /**
     * Returns the read flag of the first stored message whose XML contains the text, in findAll's
     * order, and fails the test if none matches.
     */
    private static boolean readed(Activity activity, String text) {
        for (Mensajes m : new MensajesDAC(activity).findAll()) {
            if (m.getXML().contains(text)) {
                return m.isReaded();
            }
        }
        throw new AssertionError("no message " + text);
    }
}
