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

/**
 * Shows the current session first, then iPhone sessions, then Android sessions, each into its own
 * container.
 */
public class MySessions extends BaseMenuMasItems {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sessions);

        TextView TxtTitleScreen = (TextView)findViewById(R.id.my_sessions_title);
        TxtTitleScreen.setText(R.string.my_sessions_title);

        LinearLayout actualSessionLayout = (LinearLayout) findViewById(R.id.actualSessionLayout);
        LinearLayout iosSessionLayout = (LinearLayout) findViewById(R.id.iosSessionLayout);
        LinearLayout androidSessionLayout = (LinearLayout) findViewById(R.id.androidSessionLayout);

        LinearLayout sessionLayout;

        SessionDAC sessionDAC = new SessionDAC(this.getBaseContext());
        // A ParseException here skips only the current-session row. The platform lists below still
        // load.
        try {

            String actualSession = "";
            Session Session = sessionDAC.actualSession();

            // With a null root, the row's own layout_* attributes are not applied. addView then
            // gives it the container's default layout params.
            sessionLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.my_sessions_list, null);
            ImageView sessionImage = (ImageView) sessionLayout.findViewById(R.id.session_img);
            sessionImage.setImageResource(R.drawable.android);

            TextView session_application_name = (TextView) sessionLayout.findViewById(R.id.session_application_name);
            // Each label is fixed text joined with the value. A null value shows as the text
            // "null".
            actualSession = "Aplicacion " + Session.getApp();
            session_application_name.setText(actualSession);

            TextView session_application_version = (TextView) sessionLayout.findViewById(R.id.session_application_version);
            actualSession = "Versión " + Session.getAppVersion();
            session_application_version.setText(actualSession);

            TextView session_device_name = (TextView) sessionLayout.findViewById(R.id.session_device_name);
            actualSession = "Dispositivo: " + Session.getPhone();
            session_device_name.setText(actualSession);

            TextView session_device_version = (TextView) sessionLayout.findViewById(R.id.session_device_version);
            actualSession = "Versión Android: " + Session.getPhoneOsVersion();
            session_device_version.setText(actualSession);

            TextView session_created_at = (TextView) sessionLayout.findViewById(R.id.session_created_at);
            actualSession = "Sesion creada el: " + Session.getCreatedAt();
            session_created_at.setText(actualSession);

            TextView session_updated_at = (TextView) sessionLayout.findViewById(R.id.session_updated_at);
            actualSession = "Última solicitud: " + Session.getDateOfLastRequest();
            session_updated_at.setText(actualSession);

            actualSessionLayout.addView(sessionLayout);
        }catch (ParseException e){
            e.printStackTrace();
        }

        // The platform names are passed as-is to findSessionByPlatform. An empty list leaves its
        // container without rows.
        List<Session> listIosSessions = sessionDAC.findSessionByPlatform("Iphone");
        for (Session Session : listIosSessions) {
            String actualSession = "";

            // A fresh row is inflated per session. A view already added to a parent cannot be
            // added again, and addView would throw IllegalStateException.
            sessionLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.my_sessions_list, null);
            ImageView sessionImage = (ImageView) sessionLayout.findViewById(R.id.session_img);
            sessionImage.setImageResource(R.drawable.ios);

            TextView session_application_name = (TextView) sessionLayout.findViewById(R.id.session_application_name);
            actualSession = "Aplicacion " + Session.getApp();
            session_application_name.setText(actualSession);

            TextView session_application_version = (TextView) sessionLayout.findViewById(R.id.session_application_version);
            actualSession = "Versión " + Session.getAppVersion();
            session_application_version.setText(actualSession);

            TextView session_device_name = (TextView) sessionLayout.findViewById(R.id.session_device_name);
            actualSession = "Dispositivo: " + Session.getPhone();
            session_device_name.setText(actualSession);

            TextView session_device_version = (TextView) sessionLayout.findViewById(R.id.session_device_version);
            actualSession = "Versión iOS: " + Session.getPhoneOsVersion();
            session_device_version.setText(actualSession);

            TextView session_created_at = (TextView) sessionLayout.findViewById(R.id.session_created_at);
            actualSession = "Sesion creada el: " + Session.getCreatedAt();
            session_created_at.setText(actualSession);

            TextView session_updated_at = (TextView) sessionLayout.findViewById(R.id.session_updated_at);
            actualSession = "Última solicitud: " + Session.getDateOfLastRequest();
            session_updated_at.setText(actualSession);

            iosSessionLayout.addView(sessionLayout);
        }

        // Android rows use the same layout and icon as the current-session row.
        List<Session> listAndroidSessions = sessionDAC.findSessionByPlatform("Android");
        for (Session Session : listAndroidSessions) {
            String actualSession = "";

            sessionLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.my_sessions_list, null);
            ImageView sessionImage = (ImageView) sessionLayout.findViewById(R.id.session_img);
            sessionImage.setImageResource(R.drawable.android);

            TextView session_application_name = (TextView) sessionLayout.findViewById(R.id.session_application_name);
            actualSession = "Aplicacion " + Session.getApp();
            session_application_name.setText(actualSession);

            TextView session_application_version = (TextView) sessionLayout.findViewById(R.id.session_application_version);
            actualSession = "Versión " + Session.getAppVersion();
            session_application_version.setText(actualSession);

            TextView session_device_name = (TextView) sessionLayout.findViewById(R.id.session_device_name);
            actualSession = "Dispositivo: " + Session.getPhone();
            session_device_name.setText(actualSession);

            TextView session_device_version = (TextView) sessionLayout.findViewById(R.id.session_device_version);
            actualSession = "Versión Android: " + Session.getPhoneOsVersion();
            session_device_version.setText(actualSession);

            TextView session_created_at = (TextView) sessionLayout.findViewById(R.id.session_created_at);
            actualSession = "Sesion creada el: " + Session.getCreatedAt();
            session_created_at.setText(actualSession);

            TextView session_updated_at = (TextView) sessionLayout.findViewById(R.id.session_updated_at);
            actualSession = "Última solicitud: " + Session.getDateOfLastRequest();
            session_updated_at.setText(actualSession);

            androidSessionLayout.addView(sessionLayout);
        }

    }

    public void volver(View view){
        finish();
    }
}
