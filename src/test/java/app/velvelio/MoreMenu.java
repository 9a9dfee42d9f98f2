package app.velvelio;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

/** Reaching the account screens as a user does: the tab bar, the "Más" menu's rows, and their alerts. */
class MoreMenu {

    /** Logs demo in, downloads, and taps the "Más" tab of the campaigns screen. */
    static MenuMas open(AppHost host) {
        return open(host, "demo", "demo123");
    }

    static MenuMas open(AppHost host, String username, String password) {
        return tab(host, FirstDownloadTest.logInAndDownload(host, username, password), "Más", MenuMas.class);
    }

    /** Taps the tab bar entry that shows the text; returns the screen it opens. */
    static <T extends Activity> T tab(AppHost host, Activity from, String text, Class<T> type) {
        ((View) AppHost.viewWithText(from, text).getParent()).performClick();
        return opened(host, from, type);
    }

    /** Taps the row of the "Más" menu that shows the text; returns the screen it opens. */
    static <T extends Activity> T row(AppHost host, MenuMas menu, String text, Class<T> type) {
        ((View) AppHost.viewWithText(menu, text).getParent()).performClick();
        return opened(host, menu, type);
    }

    /** Starts the first activity of the given type that was asked for, skipping any other. */
    static <T extends Activity> T opened(AppHost host, Activity from, Class<T> type) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return host.start(intent);
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Waits for an alert that is not a progress dialog, and returns its message. */
    static String alertMessage(AppHost host) {
        host.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The texts a view and its children show, one per line. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
