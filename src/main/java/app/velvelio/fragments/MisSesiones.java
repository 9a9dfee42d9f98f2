/*
 * Shows the stored sessions in three sections: the current session, iOS sessions and Android
 * sessions. onCreateView finds the three containers and passes them to obtenerSesiones. That
 * task's doInBackground only stores the containers and calls publishProgress once with no values,
 * so all SessionDAC queries and row building run in onProgressUpdate on the UI thread. Every row
 * uses the same my_sessions_list layout and differs only in its icon and operating-system label.
 * The progress dialog is shown when the task is built and is dismissed in onPostExecute.
 */
package app.velvelio.fragments;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.velvelio.DAC.SessionDAC;
import app.velvelio.R;
import app.velvelio.entities.database.Mensajes;
import app.velvelio.entities.database.Session;

import java.text.ParseException;
import java.util.List;

/**
 * A simple {@link Fragment} subclass that lists the user's sessions.
 * Use the {@link MisSesiones#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MisSesiones extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor and restores only the
     * arguments Bundle.
     */
    public MisSesiones() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MisSesiones.
     */
    public static MisSesiones newInstance(String param1, String param2) {
        MisSesiones fragment = new MisSesiones();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are null when the fragment was built with the constructor directly instead
        // of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mis_sesiones, container, false);

        // The three containers are passed in a fixed order that doInBackground reads back by
        // index, so reordering them here puts sessions in the wrong section.
        LinearLayout actualSessionLayout = (LinearLayout) view.findViewById(R.id.actualSessionLayout);
        LinearLayout iosSessionsLayout = (LinearLayout) view.findViewById(R.id.iosSessionLayout);
        LinearLayout androidSessionsLayout = (LinearLayout) view.findViewById(R.id.androidSessionLayout);

        // Constructing the task shows the progress dialog immediately, so the fragment must
        // already have an activity.
        new obtenerSesiones().execute(actualSessionLayout, iosSessionsLayout, androidSessionsLayout);

        return view;
    }

    /**
     * Does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to its former activity.
        mListener = null;
    }

    /**
     * Allows an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Mensajes appears only as the progress type parameter; no values are ever passed through it.
     */
    private class obtenerSesiones extends AsyncTask<LinearLayout, Mensajes, Void> {

        /**
         * Created and shown as soon as the task object is built, before onPreExecute shows it
         * again.
         */
        ProgressDialog pDialog =
                ProgressDialog.show(MisSesiones.this.getActivity(), "Cargando Sesiones", "Cargando Sesiones...", true);
        LinearLayout actualSessionLayout, iosSessionsLayout, androidSessionsLayout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected Void doInBackground(LinearLayout... params) {

            // Index 0 is the current session, 1 is iOS and 2 is Android, matching the order used
            // in onCreateView.
            actualSessionLayout = params[0];
            iosSessionsLayout = params[1];
            androidSessionsLayout = params[2];


            // With no arguments this causes a single onProgressUpdate call with an empty array.
            // That is how the database reads and view building move onto the UI thread.
            publishProgress();



            return null;
        }


        @Override
        protected void onProgressUpdate(Mensajes... mensajes) {

            LinearLayout sessionListLayout;
            TextView sessionAppName, sessionAppVersion, sessionDeviceName, sessionDeviceModel, sessionCreatedAt, sessionUpdatedAt;
            ImageView sessionImg;
            // Built from getActivity, so this needs the fragment to still be attached when the
            // update runs.
            SessionDAC sessionDAC = new SessionDAC(getActivity());
            Session actualSession;

            try {
                // actualSession can throw ParseException. Only this block sits inside the try, so
                // on failure the current-session section stays empty while the iOS and Android
                // sections are still filled.
                actualSession = sessionDAC.actualSession();

                // A null result means no current-session row is added.
                if(actualSession != null){
                    sessionListLayout = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.my_sessions_list, null);
                    sessionImg = (ImageView) sessionListLayout.findViewById(R.id.session_img);
                    // The current session always gets the Android icon and the "Versión Android"
                    // label, whatever its platform.
                    sessionImg.setImageResource(R.drawable.android);
                    sessionAppName = (TextView) sessionListLayout.findViewById(R.id.session_application_name);
                    // The labels are built by string concatenation, so a null field shows as the
                    // text "null". For example, an app value of "2" gives "Aplicacion 2".
                    sessionAppName.setText("Aplicacion " + actualSession.getApp());
                    sessionAppVersion = (TextView) sessionListLayout.findViewById(R.id.session_application_version);
                    sessionAppVersion.setText("Versión " + actualSession.getAppVersion());
                    sessionDeviceName = (TextView) sessionListLayout.findViewById(R.id.session_device_name);
                    sessionDeviceName.setText("Dispositivo: " + actualSession.getPhone());
                    sessionDeviceModel = (TextView) sessionListLayout.findViewById(R.id.session_device_version);
                    sessionDeviceModel.setText("Versión Android: " + actualSession.getPhoneOsVersion());
                    sessionCreatedAt = (TextView) sessionListLayout.findViewById(R.id.session_created_at);
                    sessionCreatedAt.setText("Sesion creada el: " + actualSession.getCreatedAt());
                    sessionUpdatedAt = (TextView) sessionListLayout.findViewById(R.id.session_updated_at);
                    sessionUpdatedAt.setText("Última solicitud: " + actualSession.getDateOfLastRequest());

                    actualSessionLayout.addView(sessionListLayout);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // The literal "Iphone" is passed unchanged to SessionDAC as the platform filter.
            List<Session> iosSessions = sessionDAC.findSessionByPlatform("Iphone");

            // An empty list leaves the iOS section with no rows.
            for(Session session: iosSessions){
                // A new row is inflated on every iteration because a view can have only one
                // parent, and adding the same row twice throws IllegalStateException. This block
                // is repeated for each section, so a change to the row layout's ids has to be made
                // in all three copies.
                sessionListLayout = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.my_sessions_list, null);
                sessionImg = (ImageView) sessionListLayout.findViewById(R.id.session_img);
                sessionImg.setImageResource(R.drawable.ios);
                sessionAppName = (TextView) sessionListLayout.findViewById(R.id.session_application_name);
                sessionAppName.setText("Aplicacion " + session.getApp());
                sessionAppVersion = (TextView) sessionListLayout.findViewById(R.id.session_application_version);
                sessionAppVersion.setText("Versión " + session.getAppVersion());
                sessionDeviceName = (TextView) sessionListLayout.findViewById(R.id.session_device_name);
                sessionDeviceName.setText("Dispositivo: " + session.getPhone());
                sessionDeviceModel = (TextView) sessionListLayout.findViewById(R.id.session_device_version);
                // Apart from the icon, the iOS label is the only difference from the Android rows.
                sessionDeviceModel.setText("Versión iOS: " + session.getPhoneOsVersion());
                sessionCreatedAt = (TextView) sessionListLayout.findViewById(R.id.session_created_at);
                sessionCreatedAt.setText("Sesion creada el: " + session.getCreatedAt());
                sessionUpdatedAt = (TextView) sessionListLayout.findViewById(R.id.session_updated_at);
                sessionUpdatedAt.setText("Última solicitud: " + session.getDateOfLastRequest());

                iosSessionsLayout.addView(sessionListLayout);
            }


            // Same row construction as the iOS loop, filtered with the literal "Android" and using
            // the Android icon and label.
            List<Session> androidSessions = sessionDAC.findSessionByPlatform("Android");
            for(Session session: androidSessions){

                sessionListLayout = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.my_sessions_list, null);
                sessionImg = (ImageView) sessionListLayout.findViewById(R.id.session_img);
                sessionImg.setImageResource(R.drawable.android);
                sessionAppName = (TextView) sessionListLayout.findViewById(R.id.session_application_name);
                sessionAppName.setText("Aplicacion " + session.getApp());
                sessionAppVersion = (TextView) sessionListLayout.findViewById(R.id.session_application_version);
                sessionAppVersion.setText("Versión " + session.getAppVersion());
                sessionDeviceName = (TextView) sessionListLayout.findViewById(R.id.session_device_name);
                sessionDeviceName.setText("Dispositivo: " + session.getPhone());
                sessionDeviceModel = (TextView) sessionListLayout.findViewById(R.id.session_device_version);
                sessionDeviceModel.setText("Versión Android: " + session.getPhoneOsVersion());
                sessionCreatedAt = (TextView) sessionListLayout.findViewById(R.id.session_created_at);
                sessionCreatedAt.setText("Sesion creada el: " + session.getCreatedAt());
                sessionUpdatedAt = (TextView) sessionListLayout.findViewById(R.id.session_updated_at);
                sessionUpdatedAt.setText("Última solicitud: " + session.getDateOfLastRequest());

                // Rows are appended in the order SessionDAC returns them.
                androidSessionsLayout.addView(sessionListLayout);
            }

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Guarded so a dialog that was never shown, or was already closed, is not dismissed
            // again.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }



        }

    }
}
