/*
 * Sends the text the user types as a support message, then reports the result in an alert. Tapping
 * the button starts a new EnviarMensaje task with the root view. The task's constructor shows a
 * progress dialog, and the background step builds an NtMessage from the text field and sends it
 * through SendSupportMessageConexion. It returns an alert builder with either the success text or,
 * for each listed exception, the generic unknown-error text. onPostExecute dismisses the progress
 * dialog and shows that alert.
 */
package app.velvelio.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.velvelio.R;
import app.velvelio.entities.responses.NtMessage;
import app.velvelio.wsclient.SendSupportMessageConexion;
import app.velvelio.wsclient.exceptions.BadCredentialsException;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.Error500Exception;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;
import app.velvelio.wsclient.exceptions.UserTokenLeftException;

public class Soporte extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * The root view is kept so the click listener can hand it to the task, which looks up the text
     * field inside it.
     */
    private View vista;

    public Soporte() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Soporte.
     */
    public static Soporte newInstance(String param1, String param2) {
        Soporte fragment = new Soporte();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vista = inflater.inflate(R.layout.fragment_soporte, container, false);

        // Envia el mensaje de soporte al pulsar el boton
        Button btnEnviar = (Button) vista.findViewById(R.id.button1);
        btnEnviar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh task is made on each click, because an AsyncTask instance can be
                // executed only once.
                EnviarMensaje enviarMsg = new EnviarMensaje();
                enviarMsg.execute(vista);
            }
        });

        return vista;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Envia el mensaje de soporte al servidor y prepara el dialogo con el
     * resultado
     */
    private class EnviarMensaje extends AsyncTask<View, Void, AlertDialog.Builder> {
        /**
         * This field initializer runs when the task is constructed in onClick, on the UI thread,
         * so the indeterminate dialog is shown before the background work begins.
         */
        ProgressDialog progress = ProgressDialog.show(getActivity(), "Enviando Mensaje",
                "Enviando Mensaje...", true);

        @Override
        protected AlertDialog.Builder doInBackground(View... params) {
            try {
                SendSupportMessageConexion supportConexion = new SendSupportMessageConexion(getActivity());
                // The root view passed to execute() in onCreateView's click listener.
                View vista = params[0];
                progress.show();
                // Envia el mensaje al servidor
                NtMessage message = new NtMessage();
                // The field's text is sent exactly as typed, including an empty string; no length
                // or content check happens here.
                message.setMessageText(((EditText) vista.findViewById(R.id.editText1)).getText().toString());
                supportConexion.sendMessage(message);

                // Only a builder is returned; the dialog itself is created and shown in
                // onPostExecute, on the UI thread.
                return createSimpleAlert(Soporte.this.getString(R.string.txt_sending_success), null, true);

            } catch (NoInternetConnection e) {
                // Every listed exception has its stack trace printed and ends with the same
                // unknown_error alert, so the user sees no difference between the causes.
                e.printStackTrace();
                return createSimpleAlert(Soporte.this.getString(R.string.unknown_error), null, true);
            } catch (NotAllowedConnectionTypeException e) {
                e.printStackTrace();
                return createSimpleAlert(Soporte.this.getString(R.string.unknown_error), null, true);
            } catch (UserTokenLeftException e) {
                e.printStackTrace();
                return createSimpleAlert(Soporte.this.getString(R.string.unknown_error), null, true);
            } catch (OutDateApplicationException e) {
                e.printStackTrace();
                return createSimpleAlert(Soporte.this.getString(R.string.unknown_error), null, true);
            } catch (BadCredentialsException e) {
                e.printStackTrace();
                return createSimpleAlert(Soporte.this.getString(R.string.unknown_error), null, true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return createSimpleAlert(Soporte.this.getString(R.string.unknown_error), null, true);
            } catch (NoStableConnectionException e) {
                e.printStackTrace();
                return createSimpleAlert(Soporte.this.getString(R.string.unknown_error), null, true);
            } catch (NullResponseStateException e) {
                e.printStackTrace();
                return createSimpleAlert(Soporte.this.getString(R.string.unknown_error), null, true);
            } catch (Error500Exception e) {
                e.printStackTrace();
                return createSimpleAlert(Soporte.this.getString(R.string.unknown_error), null, true);
            } catch (EmptyResponse emptyResponse) {
                emptyResponse.printStackTrace();
                return createSimpleAlert(Soporte.this.getString(R.string.unknown_error), null, true);
            } catch (NotAuthorizedAccessException e) {
                e.printStackTrace();
                return createSimpleAlert(Soporte.this.getString(R.string.unknown_error), null, true);
            }
        }

        @Override
        protected void onPostExecute(AlertDialog.Builder alert) {
            // The progress dialog is dismissed only if it exists and is still showing, and always
            // before the result alert appears.
            if (progress != null && progress.isShowing())
                progress.dismiss();
            alert.create().show();
        }

        /**
         * Builds a cancelable alert with the given message; close decides whether the accept
         * button gets closeActivityClick's listener or none.
         */
        public AlertDialog.Builder createSimpleAlert(String message, String titulo, boolean close) {
            // ContextThemeWrapper applies the R.style.alert theme to the dialog built on the
            // fragment's activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.alert));
            builder.setMessage(message);
            builder.setCancelable(true); // permite cerrar el diálogo sin pulsar el botón
            // Aceptación del diálogo
            builder.setNegativeButton(R.string.btn_aceptar, close ? closeActivityClick() : null);
            return builder;
        }

        /**
         * The listener's body is empty, so pressing accept only triggers the dismissal that
         * AlertDialog already performs for its buttons.
         */
        private android.content.DialogInterface.OnClickListener closeActivityClick() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            };
        }
    }
}
