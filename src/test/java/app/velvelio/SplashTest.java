/*
 * With no stored token, the first activity Splash starts must be Login. The test builds Login from
 * that same intent and checks for its username and password fields and its "Ingresar" button.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

@RunWith(ApacheHttpRunner.class)
public class SplashTest {

    @Test
    public void withNoStoredTokenTheLauncherOpensLogin() {
        // setup() runs create, start and resume, so Splash has already chosen its next screen.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());

        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.txt_username));
        assertNotNull(login.findViewById(R.id.txt_confirma_pwd));
        assertNotNull(AppHost.viewWithText(login, "Ingresar"));
    }
}
