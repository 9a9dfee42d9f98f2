package app.velvelio;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import app.velvelio.DAC.ChoiceResumeDAC;
import app.velvelio.DAC.DependenciasDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.entities.database.ChoiceResume;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.DependenciaFormulario;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtChoiceResume;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormDependencia;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormListSonsResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.SincronizacionConexion;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that builds a form from its downloaded detail and updates dependent elements as list
 * items are selected.
 */
public class Formulario extends BaseActivity implements FormularioEventsActions {
        public NtFormDetail form;
    public String tokenForm;
    public LinearLayout formItemList;
    public Button botonEnviar;
    public FormularioDAC formDAO;
    protected ProgressDialog loading;
    private Boolean showTaskButton;
    private DependenciasDAC dependenciasDAO;
    SincronizacionConexion sync;
    /**
     * Counts elements being created; the loading dialog is closed only when it is 0.
     */
    private int creandoElemento;
    private ChoiceResumeDAC choiceResumeDAC;

    /**
     * Inserts a summary string after the elements at or before posicion and before the location
     * and send buttons.
     */
    public void crearStringResumen(NtFormStringResponse stringEnt, int posicion) {
        List<View> soloLayouts = new ArrayList<>();
        List<View> buttons = new ArrayList<>();
        // Una vez activado, todos los elementos siguientes se agregan despues del resumen
        boolean boton = false;
        for (int j = 0; j < formItemList.getChildCount(); j++) {
            int posiActual = 0;

            View child = formItemList.getChildAt(j);
            Object ob = child.getTag();
            if (ob instanceof NtFormObject) {
                NtFormObject objeto = (NtFormObject) ob;
                if (objeto instanceof NtFormInputResponse) {
                    posiActual = ((NtFormInputResponse) objeto).getInput_posicion();
                } else if (objeto instanceof NtFormChoiceResponse) {
                    posiActual = ((NtFormChoiceResponse) objeto).getChoice_posicion();
                } else if (objeto instanceof NtFormListResponse) {
                    posiActual = ((NtFormListResponse) objeto).getList_posicion();
                } else if (objeto instanceof NtFormStringResponse) {
                    posiActual = ((NtFormStringResponse) objeto).getString_item_posicion();
                } else if (objeto instanceof NtFormImageResponse) {
                    posiActual = ((NtFormImageResponse) objeto).getImagePosicionItem();
                }
                // Only a strictly greater position moves the element below the summary; an element
                // at the same position stays above it. Tagged objects of other types keep position
                // 0.
                if (posiActual > posicion) {
                    boton = true;
                }
            } else {
                if (child instanceof LinearLayout) {
                    LinearLayout grupo = (LinearLayout) child;

                    for (int i = 0, n = grupo.getChildCount(); i < n; i++) {
                        View hijo = grupo.getChildAt(i);
                        if (hijo instanceof LinearLayout) {
                            LinearLayout grupoBtn = (LinearLayout) hijo;

                            for (int k = 0, m = grupoBtn.getChildCount(); k < m; k++) {
                                View nieto = grupoBtn.getChildAt(k);
                                // The match is on the button's displayed text, so a relabelled
                                // button is not recognised here.
                                if (nieto instanceof AppCompatButton) {
                                    AppCompatButton button = (AppCompatButton) nieto;
                                    String text = String.valueOf(button.getText());
                                    if (text.equals("Confirmar Ubicación")) {
                                        boton = true;
                                    }
                                }
                            }
                        } else if (hijo instanceof AppCompatButton) {
                            AppCompatButton button = (AppCompatButton) hijo;
                            if (button.getText().equals("Enviar")) {
                                boton = true;
                            }
                        }
                    }
                }
            }


            // Once boton turns true it stays true for the rest of the loop, so every later child
            // goes into buttons and keeps its order after the summary.
            if (boton) {
                buttons.add(child);
            } else {
                soloLayouts.add(child);
            }
        }
        // Views are detached and re-added so the summary lands between the two groups: first the
        // elements at or before posicion, then the new string, then the rest.
        formItemList.removeAllViews();
        for (View add : soloLayouts) {
            formItemList.addView(add);
        }
        crearStringResumen2(stringEnt);

        for (View add : buttons) {
            formItemList.addView(add);
        }
        getLoadingHide();
    }

    public void cambioNombreBotonEnviar(String NewName) {
        this.botonEnviar.setText(NewName);
    }

    public void crearStringResumen2(NtFormStringResponse stringEnt) {
        Boolean showAction = false;

        // Actions are shown when the screen opens an existing response or user interaction is
        // blocked.
        if (getIntent().hasExtra("f_response_id") || getIntent().getBooleanExtra("block_user_interaction", false)) {
            showAction = true;
        }

        Boolean noteThisElement = false;

        // The string is marked only when the intent names an nt_string element with this string's
        // id.
        if (getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") &&
                getIntent().getStringExtra("element_to_note_type").equals("nt_string") &&
                getIntent().getIntExtra("element_to_note_id", 0) == stringEnt.getString_id()) {
            noteThisElement = true;
        }

        getFormConstructor().addString(stringEnt, showTaskButton, showAction, noteThisElement);


        // The list is created on first use, so after this call form.getStringList() holds every
        // summary string added.
        if (this.form.getStringList() == null) {
            ArrayList<NtFormStringResponse> stringsList = new ArrayList<>();
            this.form.setStringList(stringsList);
        }
        this.form.getStringList().add(stringEnt);

    }

    /**
     * Clase para hilo encargado de ocultar los hijos de un elemento
     */
    private class ocultarElementos extends AsyncTask<NtDependencia, NtFormObject, Object> {

        AlertDialog.Builder builder;
        int idElemento;

        public ocultarElementos(int idElemento) {
            this.idElemento = idElemento;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            builder = standardAlertBuilder();
            loading.setMessage(getString(R.string.buscando_dependencias_wait_txt));
            loading.setCancelable(false);
            // The loading dialog is shared by all tasks; it is shown only if not already visible,
            // and each task overwrites its message.
            if (!loading.isShowing())
                loading.show();
        }

        @Override
        protected Object doInBackground(NtDependencia... strings) {

            return null;
        }

        @Override
        protected void onProgressUpdate(NtFormObject... nt_form_responses) {
        }

        @Override
        protected void onPostExecute(Object result) {
            // All hiding work runs here on the UI thread; the background step returns at once, so
            // the dialog appears before the work starts.
            ocultarHijosListas(String.valueOf(idElemento));
            if (loading.isShowing()) {
                loading.setTitle("");
                loading.dismiss();
            }
        }
    }

    /**
     * Clase para hilo que lanza la actualizacion de los elementos (segun padre)
     */
    private class onItemSelectionHilo1 extends AsyncTask<NtDependencia, NtFormObject, Object> {

        AlertDialog.Builder builder;
        ProgressDialog loading2;
        Intent data;
        LinearLayout parent;

        public onItemSelectionHilo1(Intent data, LinearLayout parent) {
            this.data = data;
            this.parent = parent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(NtDependencia... strings) {
            return null;
        }

        @Override
        protected void onProgressUpdate(NtFormObject... nt_form_responses) {
        }

        @Override
        protected void onPostExecute(Object result) {
            // The selection update starts only after this task has finished its own background
            // step.
            new onItemSelectionHilo(data, parent).execute();

        }
    }

    /**
     * Clase para hilo encargado de actualizar los elementos (segun padre)
     */
    private class onItemSelectionHilo extends AsyncTask<NtDependencia, NtFormObject, Object> {

        AlertDialog.Builder builder;
        Intent data;
        LinearLayout parent;
        boolean entreCreacion = false;

        public onItemSelectionHilo(Intent data, LinearLayout parent) {
            this.data = data;
            this.parent = parent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            builder = standardAlertBuilder();
            // This replaces the activity's formDAO field, not a task-local copy.
            formDAO = new FormularioDAC(getBaseContext());
            loading.setMessage(getString(R.string.desactivando_elemento_wait_txt));
            loading.setCancelable(false);
            if (!loading.isShowing())
                loading.show();
        }

        @Override
        protected Object doInBackground(NtDependencia... strings) {
            // The view work runs in onProgressUpdate so that it happens on the UI thread.
            publishProgress(null);
            return null;
        }

        @Override
        protected void onProgressUpdate(NtFormObject... nt_form_responses) {
            try {
                TextView txt = (TextView) getActivityListener().getPersistedDataForResult();
                Item item = Conexion.parseJson(data.getStringExtra("velvelio_item"), Item.class);

                // Assumes the text view sits inside a RelativeLayout whose parent LinearLayout
                // carries the list object as its tag.
                RelativeLayout r = (RelativeLayout) txt.getParent();
                LinearLayout contenedor = (LinearLayout) r.getParent();
                NtFormListResponse itemLista = null;
                Log.e("TEST", "INICIO 1");
                if (contenedor.getTag() instanceof NtFormListResponse) {
                    // A stored value of "0" skips hiding the children of the earlier choice; any
                    // other value first hides what that choice showed.
                    if (!((NtFormListResponse) contenedor.getTag()).getValue().equals("0"))
                        getFormConstructor().ocultarListItemSelected(((NtFormListResponse) contenedor.getTag()).getList_id());

                }
                Log.e("TEST", "FIN 1");
                txt.setText(item.getItem_titulo());
                itemLista = (NtFormListResponse) contenedor.getTag();
                itemLista.setValue(String.valueOf(item.getItem_id()));
                NtFormListSonsResponse lista_hijo = itemLista.getHijoMayor();
                // Type 1 selects the rows stored from the Hli block in obtenerXMLFormulario; rows
                // from Hco are stored with type 2.
                List<Dependencia> listaDependientes = obtenerListaDependenciasBD(tokenForm, item.getItem_id(), 1);
                if (!listaDependientes.isEmpty()) {
                    // Marks that new elements are being built, so onPostExecute leaves the loading
                    // dialog open.
                    entreCreacion = true;
                    crearElementosNuevos(listaDependientes, item.getItem_id());
                }
                for (Item itemDesactivar : itemLista.getItem()) {
                    if (itemDesactivar.getDependencias() != null) {
                        for (NtDependencia dependenciaDesactivar : itemDesactivar.getDependencias()) {
                            // Dependents of every item in the list are hidden before the chosen
                            // item's dependents are shown. With the loops reversed, an element
                            // shown for the chosen item would be hidden again if another item also
                            // lists it.
                            getFormConstructor().hideDependentElement(dependenciaDesactivar);
                        }
                    }
                }
                if (item.getDependencias() != null) {
                    for (NtDependencia dependenciaActivar : item.getDependencias()) {
                        getFormConstructor().showDependentElement(dependenciaActivar);
                    }

                }
                if (lista_hijo != null) {
                    int idElementoHijo = lista_hijo.getHijo_list_id();

                    // Child list items are loaded only for a positive item id.
                    if (item.getItem_id() > 0) {
                        getFormConstructor().loadItemsByFather2(idElementoHijo, item.getItem_id(), false);
                    }
                }
            } catch (Exception ex) {

            }

        }

        @Override
        protected void onPostExecute(Object result) {
            // The dialog is closed only when no element creation started here and creandoElemento
            // is 0.
            if (!entreCreacion && loading.isShowing()) {
                if (creandoElemento == 0) {
                    loading.setMessage("");
                    loading.dismiss();
                }
            }


        }
    }

    private class crearItemFormulario extends AsyncTask<NtDependencia, NtFormObject, Object> {

            public crearItemFormulario(List<NtDependencia> dependencias, List<NtDependencia> dependenciasOption,
                                       int idElementoHijo, String tipoListaHijo, int choiceOptionId, int totalLista, List<String> listaChoiceOcultar,
                                       int idListaItemHilo) {
                // dependencias must not be null, since its size seeds total; iteraciones starts at
                // 0.
                this.dependencias = dependencias;
                this.dependenciasChoiceOption = dependenciasOption;
                intent = null;
                total = dependencias.size();
                iteraciones = 0;
                choiceOptionid = choiceOptionId;
                idElemento = idElementoHijo;
                tipoElemento = tipoListaHijo;
                totalDependencias = totalLista;
                this.listaChoiceOcultar = listaChoiceOcultar;
                this.idListaItemHilo = idListaItemHilo;
            }

            public crearItemFormulario(List<NtDependencia> dependencias, List<NtDependencia> dependenciasOption,
                                       int idElementoHijo, String tipoListaHijo, int choiceOptionId, int totalLista, List<String> listaChoiceOcultar,
                                       int idListaItemHilo, CheckBox checkbox) {
                // Same as the first constructor, and also keeps the checkbox.
                this.dependencias = dependencias;
                this.dependenciasChoiceOption = dependenciasOption;
                intent = null;
                total = dependencias.size();
                iteraciones = 0;
                choiceOptionid = choiceOptionId;
                idElemento = idElementoHijo;
                tipoElemento = tipoListaHijo;
                totalDependencias = totalLista;
                this.listaChoiceOcultar = listaChoiceOcultar;
                this.idListaItemHilo = idListaItemHilo;
                this.checkbox = checkbox;
            }

            AlertDialog.Builder builder;
            List<NtDependencia> dependencias;
            List<NtDependencia> dependenciasChoiceOption;
            int choiceOptionid;
            int total;
            int iteraciones;
            int idElemento;
            String tipoElemento;
            int totalDependencias;
            List<String> listaChoiceOcultar;
            int idListaItemHilo;
            Intent intent;
            CheckBox checkbox = null;
            List<NtFormChoiceOptionResponse> dependenciaMostrar;


        }

    private class obtenerXMLFormulario extends AsyncTask<String, Integer, Object> {

        AlertDialog.Builder builder;
        FormularioDAC formDAO;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            builder = standardAlertBuilder();
            formDAO = new FormularioDAC(getBaseContext());
            loading.setMessage(getString(R.string.please_wait_txt));
            loading.setCancelable(false);
            if (!loading.isShowing())
                loading.show();
        }

        @Override
        protected Object doInBackground(String... voids) {
            try {
                // With no token, the method returns null and onPostExecute shows the unknown-error
                // dialog.
                if (tokenForm != null) {
                    app.velvelio.entities.database.Formulario formulario =
                            formDAO.findByToken(tokenForm);
                    // With a JSON URL, any failure of the JSON request falls back to the plain
                    // detail request.
                    if (formulario.getURLJSON() != null) {
                        try {
                            form = sync.requestFormDetailJson(formulario);
                        } catch (Exception ex) {
                            form = sync.requestFormDetail(formulario);
                        }


                    } else {
                        form = sync.requestFormDetail(formulario);
                    }
                    if (form != null) {
                        // The fetched detail is stored as JSON in the XML column of the local
                        // form.
                        formulario.setXML(Conexion.writeJson(form));
                        formDAO.update(formulario);

                        if (formulario != null) {
                            if (formulario.getXML() != null) {
                                if (formulario.getURLJSONDependencias() != null) {
                                    NtFormDependencia formDependencia = sync.requestFormDetailDependenciaJson(formulario.getURLJSONDependencias());
                                    if (formDependencia != null) {
                                        // Stored dependencies for this token are deleted before
                                        // the new ones are inserted, so the download replaces
                                        // them. If the response is null, the stored rows stay.
                                        dependenciasDAO.deleteDependenciaForm(formulario.getTokenForm());
                                        if (formDependencia.getHli() != null) {
                                            for (DependenciaFormulario dependenciaFormulario : formDependencia.getHli()) {
                                                Dependencia nuevaDependencia = new Dependencia();
                                                nuevaDependencia.setId_interno_form(formulario.getId());
                                                nuevaDependencia.setNt_choice(dependenciaFormulario.getH2());
                                                nuevaDependencia.setNt_choice_option(dependenciaFormulario.getH6());
                                                nuevaDependencia.setNt_image(dependenciaFormulario.getH3());
                                                nuevaDependencia.setNt_input_text(dependenciaFormulario.getH1());
                                                nuevaDependencia.setNt_lista(dependenciaFormulario.getH4());
                                                nuevaDependencia.setNt_string(dependenciaFormulario.getH5());
                                                // getP() must hold an integer in text form.
                                                nuevaDependencia.setPadre(Integer.valueOf(dependenciaFormulario.getP()));
                                                // Tipo_padre 1 marks a list parent (Hli); the Hco
                                                // loop below uses 2.
                                                nuevaDependencia.setTipo_padre(1);
                                                nuevaDependencia.setToken_form(formulario.getTokenForm());
                                                dependenciasDAO.create(nuevaDependencia);
                                            }
                                        }
                                        if (formDependencia.getHco() != null) {
                                            for (DependenciaFormulario dependenciaFormulario : formDependencia.getHco()) {
                                                Dependencia nuevaDependencia = new Dependencia();
                                                nuevaDependencia.setId_interno_form(formulario.getId());
                                                nuevaDependencia.setNt_choice(dependenciaFormulario.getH2());
                                                nuevaDependencia.setNt_choice_option(dependenciaFormulario.getH6());
                                                nuevaDependencia.setNt_image(dependenciaFormulario.getH3());
                                                nuevaDependencia.setNt_input_text(dependenciaFormulario.getH1());
                                                nuevaDependencia.setNt_lista(dependenciaFormulario.getH4());
                                                nuevaDependencia.setNt_string(dependenciaFormulario.getH5());
                                                nuevaDependencia.setPadre(Integer.valueOf(dependenciaFormulario.getP()));
                                                nuevaDependencia.setTipo_padre(2);
                                                nuevaDependencia.setToken_form(formulario.getTokenForm());
                                                dependenciasDAO.create(nuevaDependencia);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (formulario != null) {
                            if (formulario.getXML() != null) {
                                if (formulario.getFormOptionResumeURLJSON() != null) {
                                    Log.e("AsyncTask2", "Inicio FormOptionResume");
                                    NtChoiceResume formChoiceResume = sync.requestFormFormOptionResumeJson(formulario.getFormOptionResumeURLJSON());
                                    if (formChoiceResume != null) {
                                        // Choice summaries for this token are replaced the same
                                        // way as the dependencies; a null response leaves the
                                        // stored ones.
                                        choiceResumeDAC.deleteChoiceResumeForm(formulario.getTokenForm());
                                        if (formChoiceResume.getNtListChoiceOptionResume() != null) {
                                            for (app.velvelio.entities.responses.ChoiceResume choiceResume : formChoiceResume.getNtListChoiceOptionResume()) {
                                                ChoiceResume nuevaOpcion = new ChoiceResume();
                                                nuevaOpcion.setList_id(choiceResume.getNtListChoiceOptionResumeNtListId());
                                                nuevaOpcion.setLista_item_id(choiceResume.getNtListChoiceOptionResumeListaItemId());
                                                nuevaOpcion.setChoice_id(choiceResume.getNtListChoiceOptionResumeNtChoiceId());
                                                nuevaOpcion.setChoice_option_id(choiceResume.getNtListChoiceOptionResumeNtChoiceOptionId());
                                                nuevaOpcion.setText(choiceResume.getNtListChoiceOptionResumeText());
                                                nuevaOpcion.setForm_token(formulario.getTokenForm());
                                                choiceResumeDAC.create(nuevaOpcion);

                                            }
                                        }
                                    }
                                    Log.e("AsyncTask2", "FIN FormChoiceDetail");
                                }
                            }
                        }

                        // Any String result selects the success dialog.
                        return "ok";
                    } else {
                        // Thrown so that the catch below returns it as the result, which selects
                        // the no-connection dialog.
                        throw new NoInternetConnection();
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoInternetConnection noInternetConnection) {
                noInternetConnection.printStackTrace();
                return noInternetConnection;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (EmptyResponse emptyResponse) {
                emptyResponse.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Object result) {
            if (loading.isShowing())
                loading.dismiss();


            // Every outcome ends in a dialog whose button calls eliminarContador and then closes
            // the activity.
            if (result == null) {
                builder.setMessage(R.string.unknown_error);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eliminarContador();
                        finish();
                    }
                });
                builder.create().show();
            } else if (result instanceof NoInternetConnection ||
                    result instanceof NoStableConnectionException) {

                builder.setMessage(R.string.txt_no_internet_form_sincro);
                builder.setCancelable(false);
                builder.setNeutralButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eliminarContador();
                        finish();
                    }
                });
                builder.create().show();

            } else if (result instanceof String) {
                builder.setMessage(R.string.btn_sincro_ok);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eliminarContador();
                        finish();
                    }
                });
                builder.create().show();

            }
        }
    }


}
