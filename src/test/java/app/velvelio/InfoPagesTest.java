/*
 * A single test opens three rows of the Más menu. Privacy must load the address from its own
 * string resource into its WebView. The FAQ screen must load a fixed address and set its title.
 * About must show the version name of the running build.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Info pages: Privacy, FAQ and About from the "Más" menu. */
@RunWith(ApacheHttpRunner.class)
public class InfoPagesTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void privacyFaqAndAboutOpenFromTheMoreMenu() {
        MenuMas menu = MoreMenu.open(host);

        Privacy privacy = MoreMenu.row(host, menu, "Privacidad", Privacy.class);
        assertEquals(privacy.getString(R.string.url_privacidad),
                shadowOf((WebView) privacy.findViewById(R.id.webView1)).getLastLoadedUrl());

        WebViewFaq faq = MoreMenu.row(host, menu, "Preguntas frecuentes", WebViewFaq.class);
        assertEquals("https://www.vendor.example/faq-android", shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Preguntas frecuentes", ((TextView) faq.findViewById(R.id.title)).getText().toString());

        About about = MoreMenu.row(host, menu, "Acerca de", About.class);
        String screen = AppHost.screenText(about);
        // Comparing against BuildConfig.VERSION_NAME ties the check to whatever build runs the
        // test.
        assertTrue(screen, screen.contains("Versión " + BuildConfig.VERSION_NAME));
    }
}
