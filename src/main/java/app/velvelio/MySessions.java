/*
 * Shows the user's sessions in three stacked sections. The first is the current session from
 * SessionDAC.actualSession, followed by stored sessions whose platform is "Iphone", then those
 * whose platform is "Android". For each session a my_sessions_list row is inflated, its icon and
 * six text lines (app, app version, device, OS version, creation, last request) are filled, and
 * the row is appended to its section's container. A ParseException from the current-session lookup
 * leaves only that section empty; the platform lists still render.
 */
package app.velvelio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.velvelio.DAC.SessionDAC;
import app.velvelio.entities.database.Session;

import java.text.ParseException;
import java.util.List;

public class MySessions extends BaseMenuMasItems {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sessions);

        TextView TxtTitleScreen = (TextView)findViewById(R.id.my_sessions_title);
        TxtTitleScreen.setText(R.string.my_sessions_title);

        // The three layout containers that receive the current, iOS and Android rows respectively.
        LinearLayout actualSessionLayout = (LinearLayout) findViewById(R.id.actualSessionLayout);
        LinearLayout iosSessionLayout = (LinearLayout) findViewById(R.id.iosSessionLayout);
        LinearLayout androidSessionLayout = (LinearLayout) findViewById(R.id.androidSessionLayout);

        // Reused for each inflated row; every inflate creates a new view, so reusing the variable
        // does not affect rows already added.
        LinearLayout sessionLayout;

        // A single DAC instance serves all three lookups below.
        SessionDAC sessionDAC = new SessionDAC(this.getBaseContext());
        try {

            String texto = "";
            // actualSession can throw ParseException, which jumps to the catch and skips the whole
            // current-session row.
            Session Session = sessionDAC.actualSession();

            // Inflated with a null parent, so the row stays detached until addView attaches it to
            // its section.
            sessionLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.my_sessions_list, null);
            ImageView sessionImage = (ImageView) sessionLayout.findViewById(R.id.session_img);
            // The current session is always given the Android icon and the "Versión Android"
            // label, whatever its platform field holds.
            sessionImage.setImageResource(R.drawable.android);

            TextView session_application_name = (TextView) sessionLayout.findViewById(R.id.session_application_name);
            texto = "Aplicacion " + Session.getApp();
            session_application_name.setText(texto);

            TextView session_application_version = (TextView) sessionLayout.findViewById(R.id.session_application_version);
            texto = "Versión " + Session.getAppVersion();
            session_application_version.setText(texto);

            TextView session_device_name = (TextView) sessionLayout.findViewById(R.id.session_device_name);
            texto = "Dispositivo: " + Session.getPhone();
            session_device_name.setText(texto);

            TextView session_device_version = (TextView) sessionLayout.findViewById(R.id.session_device_version);
            texto = "Versión Android: " + Session.getPhoneOsVersion();
            session_device_version.setText(texto);

            TextView session_created_at = (TextView) sessionLayout.findViewById(R.id.session_created_at);
            // Dates are concatenated as returned by the getters, so their string form appears
            // unformatted.
            texto = "Sesion creada el: " + Session.getCreatedAt();
            session_created_at.setText(texto);

            TextView session_updated_at = (TextView) sessionLayout.findViewById(R.id.session_updated_at);
            texto = "Última solicitud: " + Session.getDateOfLastRequest();
            session_updated_at.setText(texto);

            actualSessionLayout.addView(sessionLayout);
        }catch (ParseException e){
            // Only ParseException is caught here; any other exception from this block propagates
            // out of onCreate.
            e.printStackTrace();
        }

        // The platform string must match the stored value "Iphone" exactly. An empty list leaves
        // the iOS container empty, with no placeholder.
        List<Session> listIosSessions = sessionDAC.findSessionByPlatform("Iphone");
        for (Session Session : listIosSessions) {
            String texto = "";

            sessionLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.my_sessions_list, null);
            ImageView sessionImage = (ImageView) sessionLayout.findViewById(R.id.session_img);
            // iOS rows differ from Android rows only in the icon and the "Versión iOS" label; the
            // other five fields are filled the same way.
            sessionImage.setImageResource(R.drawable.ios);

            TextView session_application_name = (TextView) sessionLayout.findViewById(R.id.session_application_name);
            texto = "Aplicacion " + Session.getApp();
            session_application_name.setText(texto);

            TextView session_application_version = (TextView) sessionLayout.findViewById(R.id.session_application_version);
            texto = "Versión " + Session.getAppVersion();
            session_application_version.setText(texto);

            TextView session_device_name = (TextView) sessionLayout.findViewById(R.id.session_device_name);
            texto = "Dispositivo: " + Session.getPhone();
            session_device_name.setText(texto);

            TextView session_device_version = (TextView) sessionLayout.findViewById(R.id.session_device_version);
            texto = "Versión iOS: " + Session.getPhoneOsVersion();
            session_device_version.setText(texto);

            TextView session_created_at = (TextView) sessionLayout.findViewById(R.id.session_created_at);
            texto = "Sesion creada el: " + Session.getCreatedAt();
            session_created_at.setText(texto);

            TextView session_updated_at = (TextView) sessionLayout.findViewById(R.id.session_updated_at);
            texto = "Última solicitud: " + Session.getDateOfLastRequest();
            session_updated_at.setText(texto);

            iosSessionLayout.addView(sessionLayout);
        }

        // Same row building as the iOS loop, using the Android icon and label, for sessions stored
        // with platform "Android".
        List<Session> listAndroidSessions = sessionDAC.findSessionByPlatform("Android");
        for (Session Session : listAndroidSessions) {
            String texto = "";

            sessionLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.my_sessions_list, null);
            ImageView sessionImage = (ImageView) sessionLayout.findViewById(R.id.session_img);
            sessionImage.setImageResource(R.drawable.android);

            TextView session_application_name = (TextView) sessionLayout.findViewById(R.id.session_application_name);
            texto = "Aplicacion " + Session.getApp();
            session_application_name.setText(texto);

            TextView session_application_version = (TextView) sessionLayout.findViewById(R.id.session_application_version);
            texto = "Versión " + Session.getAppVersion();
            session_application_version.setText(texto);

            TextView session_device_name = (TextView) sessionLayout.findViewById(R.id.session_device_name);
            texto = "Dispositivo: " + Session.getPhone();
            session_device_name.setText(texto);

            TextView session_device_version = (TextView) sessionLayout.findViewById(R.id.session_device_version);
            texto = "Versión Android: " + Session.getPhoneOsVersion();
            session_device_version.setText(texto);

            TextView session_created_at = (TextView) sessionLayout.findViewById(R.id.session_created_at);
            texto = "Sesion creada el: " + Session.getCreatedAt();
            session_created_at.setText(texto);

            TextView session_updated_at = (TextView) sessionLayout.findViewById(R.id.session_updated_at);
            texto = "Última solicitud: " + Session.getDateOfLastRequest();
            session_updated_at.setText(texto);

            androidSessionLayout.addView(sessionLayout);
        }

    }

    /**
     * Back button handler; closes the screen.
     */
    public void volver(View view){
        finish();
    }
}
