/*
 * Detects enabled developer options. When the fake-GPS permission and token conditions also hold,
 * it sends the user to DevOptionsEnabledView and returns false so the caller stops.
 */
package app.velvelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import app.velvelio.DAC.PackageNameDAC;
import app.velvelio.DAC.SettingsDAC;

public class CheckMockSettings extends BaseActivity {

    Context context;
    private static PackageNameDAC packageNameDAC;

    public CheckMockSettings(Context context) {
        this.context = context;
    }

    public boolean checkDeveloperOptionsIsEnable() {
        boolean result = false;

        // Reads the global development-settings flag, treating a missing value as 0, so any
        // nonzero value means enabled.
        result = (Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0);

        return result;
    }

    public boolean checkDeveloperOptionsIsEnableCall(SettingsDAC settingsDAO, Activity activity, Context appContext) {

        try {
            boolean permisoFake = settingsDAO.hasPermissionToFakeGPSFuncionality();
            String token = settingsDAO.getToken();

            // Blocks only when all four conditions hold; with a null activity it returns false
            // without opening the screen. FLAG_ACTIVITY_NEW_TASK is required because the start
            // goes through the application context.
            if (permisoFake && token != null && !token.contains("nearwayop") && checkDeveloperOptionsIsEnable()) {
                if (activity != null) {
                    appContext.getApplicationContext().startActivity(new Intent(appContext, DevOptionsEnabledView.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    activity.finish();
                }
                return false;
            }
        } catch (Exception e) {
            // any failure lets the app continue
        }

        return true;
    }
}
