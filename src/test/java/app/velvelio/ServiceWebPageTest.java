/*
 * Drives the campaign menu through three rows to the inspections portal, then checks the page that
 * the WebView was told to load and the link on that page. The shadow WebView renders nothing, so
 * the test fetches the last loaded URL itself, finds the form link in the HTML and hands that link
 * to the WebView's client as a tap would. The client must claim the URL and start Formulario with
 * the form token, and the started form must show its title.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The service's top button opens its web page, and the page's loadForm link opens the form. */
@RunWith(ApacheHttpRunner.class)
public class ServiceWebPageTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theTopButtonOpensTheServicePageAndItsLoadFormLinkOpensTheForm() throws Exception {
        MenuCampanas menu = CampaignMenuTest.menu(host);
        for (String row : new String[]{"Operaciones", "Terreno", "Inspecciones"}) {
            CampaignMenuTest.tap(host, menu, row);
        }
        menu.findViewById(R.id.showMapAsignaciones).performClick();
        NwGenericWebView web = host.start(shadowOf(menu).getNextStartedActivity());
        assertEquals("Portal de inspecciones", CampaignMenuTest.title(web));
        WebView view = web.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(view);

        // What the WebView would show: the page fetched with the headers the app gave it.
        HttpURLConnection page = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        // Copies each header the app passed along with the URL, so this request matches the one
        // the WebView would send.
        shadow.getLastAdditionalHttpHeaders().forEach(page::setRequestProperty);
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"(nearwayapps://loadForm=[^\"]+)\">Formulario completo<").matcher(html);
        assertTrue(html, link.find());

        // True means the client handled the link itself instead of letting the WebView navigate to
        // it; group(1) is the href value without its quotes.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
        Intent open = shadowOf(web).getNextStartedActivity();
        assertEquals(Formulario.class.getName(), open.getComponent().getClassName());
        assertEquals("frm-completo", open.getStringExtra("formtok"));
        // host.start builds the activity from this intent, so the formtok extra reaches the form.
        Formulario form = host.start(open);
        assertTrue(host.waitFor(() -> AppHost.screenText(form).contains("Formulario completo")));
    }
}
