package app.velvelio;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start example (README): runs the app's launcher activity under Robolectric against the
 * stand-in backend and prints what each screen it opens shows.
 */
@RunWith(ApacheHttpRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppHost host = new AppHost();
        for (Activity screen = host.launch(); screen != null; screen = host.next(screen)) {
            System.out.println("== " + screen.getClass().getSimpleName() + " ==");
            System.out.print(AppHost.screenText(screen));
        }
        host.stop();
    }
}
