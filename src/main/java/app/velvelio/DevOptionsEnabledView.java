/*
 * Full-screen notice with two buttons. One closes every activity of this app's task, and the other
 * opens the system developer settings, falling back to the main settings screen. Pressing back
 * also closes the whole task instead of returning to an earlier screen.
 */
package app.velvelio;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

public class DevOptionsEnabledView extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mock_warning);

        Button b = this.findViewById(R.id.button_close_dev_options);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                exitFromView(view);
            }
        });

        b = this.findViewById(R.id.button_open_dev_options);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goDevOptionsSettings(view);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and all below it in the task, so back cannot reveal
        // earlier screens.
        this.finishAffinity();
    }

    public void exitFromView(View view) {
        this.finishAffinity();
    }

    public void goDevOptionsSettings(View v)
    {
        try {
            // Started from the application context, which has no task of its own, so
            // FLAG_ACTIVITY_NEW_TASK is required.
            getApplicationContext().startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            // Used when no activity handles the developer settings action; if this also fails,
            // nothing happens.
            try {
                getApplicationContext().startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception ignored) {
            }
        }
    }
}
