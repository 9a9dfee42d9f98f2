/*
 * Opens the Reporte web form from the campaigns menu and checks that WebViewForm loaded the
 * /web/forms/reporte page with the stored token in the nw_auth_token header, and that it shows the
 * form's title.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import app.velvelio.DAC.SettingsDAC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

/** A form of type 11 opens WebViewForm on its URL, with the user's token as a header. */
@RunWith(ApacheHttpRunner.class)
public class WebFormTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aWebFormOpensItsUrlWithTheTokenHeader() {
        MenuCampanas menu = CampaignMenuTest.menu(host);
        for (String row : new String[]{"Operaciones", "Terreno", "Inspecciones", "Reporte web"}) {
            CampaignMenuTest.tap(host, menu, row);
        }
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebViewForm.class.getName(), open.getComponent().getClassName());
        WebViewForm web = host.start(open);

        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webView));
        // The base URL comes from the velvelio.ws_url system property, which StubBackend.start
        // sets to the port it bound, so the expectation follows whichever port that was.
        assertEquals(System.getProperty("velvelio.ws_url") + "/web/forms/reporte", page.getLastLoadedUrl());
        assertEquals(new SettingsDAC(web).getToken(), page.getLastAdditionalHttpHeaders().get("nw_auth_token"));
        assertEquals("Reporte web", ((android.widget.TextView) web.findViewById(R.id.title)).getText().toString());
    }
}
