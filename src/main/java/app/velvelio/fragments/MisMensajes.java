/*
 * Lists the messages stored on the device, one inflated row per record. onCreateView starts
 * obtenerMensajes with the root view. That task reads every record through MensajesDAC off the UI
 * thread and publishes them one at a time, and onProgressUpdate then builds each row on the UI
 * thread. Building a row means parsing the record's stored text into an NtMessage, starting
 * CargaImagenes for the sender's picture and wiring a click that opens MessageDetail. The progress
 * dialog appears when the task is constructed and is dismissed in onPostExecute, and mListener is
 * held only between onAttach and onDetach.
 */
package app.velvelio.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.velvelio.DAC.MensajesDAC;
import app.velvelio.MessageDetail;
import app.velvelio.R;
import app.velvelio.entities.database.Mensajes;
import app.velvelio.entities.responses.NtMessage;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.List;

/**
 * A simple {@link Fragment} subclass that lists the stored messages.
 * Use the {@link MisMensajes#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MisMensajes extends Fragment {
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
     * arguments Bundle, so any startup values must go through newInstance.
     */
    public MisMensajes() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MisMensajes.
     */
    public static MisMensajes newInstance(String param1, String param2) {
        MisMensajes fragment = new MisMensajes();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_mis_mensajes, container, false);



        // Building the task runs its field initializer, which shows the progress dialog at once,
        // so the fragment must already have an activity here. Each call to onCreateView starts a
        // fresh load into the newly inflated view.
        new obtenerMensajes().execute(v);


        return v;
    }

    /**
     * Does nothing unless the host activity implements the listener interface.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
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
     * The type parameters are the root view as input, one Mensajes record per progress update and
     * no result.
     */
    private class obtenerMensajes extends AsyncTask<View,Mensajes,Void>{

        /**
         * The third argument makes the dialog indeterminate, and show returns a dialog that is
         * already visible when the task is created.
         */
        ProgressDialog pDialog =
                ProgressDialog.show(MisMensajes.this.getActivity(), "Cargando Mensajes", "Cargando Mensajes...", true);
        private LinearLayout linearLayout;
        private View vistaPadre;



        @Override
        protected Void doInBackground(View... params) {

            vistaPadre = params [0];
            pDialog.show();

            // Kept in a field because rows are added to this container later, in onProgressUpdate
            // on the UI thread.
            linearLayout = (LinearLayout) vistaPadre.findViewById(R.id.listaMensajes);

            MensajesDAC mensajesDAC = new MensajesDAC(MisMensajes.this.getActivity());
            // With an empty list no rows are published, and the task only dismisses the dialog.
            List<Mensajes> list = mensajesDAC.findAll();


            for(Mensajes mensaje: list){

                // Each call hands a single record to the UI thread, so rows appear in the order
                // findAll returns them.
                publishProgress(mensaje);
            }



            return null;
        }


        @Override protected void onProgressUpdate(Mensajes... mensajes) {
            // Any parse failure jumps to the catches at the end and skips this row. The two
            // Jackson catches must stay ahead of IOException, because both exception types extend
            // it.
            try {
                Mensajes mensaje = mensajes[0];

                // Inflated with no parent, so the row is attached only when addView runs at the
                // end.
                LinearLayout msgListLayout = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_row_mensaje, null);
                ImageView mensajeigenprefil = (ImageView) msgListLayout.findViewById(R.id.profile_image);
                ImageView notReaded = (ImageView) msgListLayout.findViewById(R.id.notReaded);
                TextView mensajeadminnombre = (TextView) msgListLayout.findViewById(R.id.nombre_admin);
                TextView mensajetexto = (TextView) msgListLayout.findViewById(R.id.texto_mensaje);
                TextView mensajefecha = (TextView) msgListLayout.findViewById(R.id.mensaje_date);

                // The row's displayed fields come from the parsed object, not from the database
                // record. Only the id and read flag are taken from the record.
                final NtMessage ntMessage = Conexion.parseJson(mensajes[0].getXML(), NtMessage.class);

                // The picture is downloaded only when the sender image string is non-empty, so
                // rows without one keep the layout's default image.
                if (ntMessage.getMessageCreatorImage().length() > 0) {
                    new CargaImagenes(mensajeigenprefil).execute(ntMessage.getMessageCreatorImage());

                }
                mensajeadminnombre.setText(ntMessage.getMessageCreator());
                mensajetexto.setText(ntMessage.getMessageText());
                mensajefecha.setText(ntMessage.getMessageReleaseDate());

                final boolean isReaded = mensaje.isReaded();
                final Mensajes finalMensaje = mensaje;

                // Read records hide the unread marker, and unread ones keep it visible until the
                // row is clicked.
                if(isReaded){

                    notReaded.setVisibility(View.GONE);
                }

                msgListLayout.setClickable(true);
                msgListLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Only the marker view changes here; the stored record is not updated in
                        // this listener.
                        notReaded.setVisibility(View.GONE);


                        Intent intent = new Intent(MisMensajes.this.getActivity(),MessageDetail.class);



                        try {
                            // The message is serialized back to JSON for the extra, so the
                            // receiver gets text rather than the object. The record id travels
                            // under its own key.
                            intent.putExtra("fragment","1");
                            intent.putExtra("extmes",Conexion.writeJson(ntMessage));
                            intent.putExtra("dfdsf",finalMensaje.getId());
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Runs even when serialization fails, in which case the activity starts
                        // without the message extra.
                        startActivity(intent);

                    }
                });
                linearLayout.addView(msgListLayout);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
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


    /**
     * Downloads one image per task into the ImageView given at construction.
     */
    private class CargaImagenes extends AsyncTask<String,Void,Bitmap> {

        ImageView imgImagen;
        CargaImagenes (ImageView img){
            imgImagen = img;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            String urlImagen = strings[0];

            Log.i("doInBackground", "Entra en doInBackground");


            // Runs off the UI thread because the download blocks.
            return Utiles.descargarImagen(urlImagen);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Whatever Utiles.descargarImagen returned is set with no null check. This runs on the
            // UI thread, which is why the view is touched here and not in doInBackground.
            imgImagen.setImageBitmap(bitmap);
        }

    }



}
