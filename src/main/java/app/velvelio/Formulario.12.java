package app.velvelio;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DTO.IdGeoOrdenDTO;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.entities.responses.PadreHijoVisita;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.util.Utiles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Formulario extends BaseActivity implements FormularioEventsActions {


    public boolean visitaAutoseleccion = false;
    private boolean activacionAutomatica = false;
    public boolean vistaRespuesta = false;
    public boolean vistaBorrador = false;
    List<IdGeoOrdenDTO>listaGeoOrden;


    /**
     * View with all formElements
     */
    public LinearLayout formItemList;
    public Formulario formUtil;


    public Boolean visita = Boolean.FALSE;
    /**
     * Progress Dialog for async processes
     */
    protected ProgressDialog loading;
    public String tokenForm = null;

    public NtFormDetail form;
    public FormularioDAC formDAO;


    /**
     * Instances for Input types
     */
    Map<Integer, NtFormInputResponse> inputMap;
    Map<Integer, NtFormChoiceResponse> choiceMap;
    Map<Integer, NtFormStringResponse> stringMap;
    Map<Integer, NtFormListResponse> listMap;
    Map<Integer, NtFormImageResponse> imagenMap;

    ArrayList<PadreHijoVisita> visitaPadreHijo;
    private int creandoElemento=0;
    private int creandoElementoVisitaAutoseleccion=0;
    ArrayList<PadreHijoVisita> listaVistaRespuestaBorrador;


    /**
     * Orders geo items by ascending `getListOrden`.
     */
    class ListaOrdenComparar implements java.util.Comparator<IdGeoOrdenDTO> {
        @Override
        public int compare(IdGeoOrdenDTO object1, IdGeoOrdenDTO object2) {

            if( object1.getListOrden() > object2.getListOrden() ){
                return 1;
            }else{
                return -1;
            }


        }
    }
    /**
     *    Async process that builds the dependent elements of a form item and renders them in the View
     */

    private class crearItemFormulario extends AsyncTask<NtDependencia, NtFormObject, Object>{
        AlertDialog.Builder builder;
        List<NtDependencia> dependencias;
        Intent intent;
        CheckBox checkbox=null;
        int iteraciones;
        int totalDependencias;
        List<NtDependencia>dependenciasChoiceOption;
        List<String> listaChoiceOcultar;
        String tipoElemento;
        int idElemento;
        int idListaItemHilo;
        List<NtFormChoiceOptionResponse>dependenciaMostrar;
        /**
         * Show Loading View
         */
        @Override
        protected void onPreExecute() {
            // Counts tasks in flight. `onPostExecute` decrements it, and the shared dialog is
            // dismissed only when it is back to zero, so overlapping tasks keep the dialog open
            // until the last one ends.
            creandoElemento=creandoElemento+1;
            super.onPreExecute();
            builder = standardAlertBuilder();
            // `formDAO` is a shared field that is rebuilt each time a task starts.
            formDAO = new FormularioDAC(getBaseContext());
            loading.setMessage( getString(R.string.buscando_dependencias_wait_txt) );
            loading.setCancelable( false );
            if (!loading.isShowing()) loading.show();
        }

        @Override
        protected Object doInBackground(NtDependencia... nt) {
            try{
                Log.e("crearItemFormulario","INICIO crearItemFormulario");


                dependenciaMostrar = new ArrayList<>();
                List<NtDependencia>listaDependencia = new ArrayList<>();
                // The loop removes handled entries from this local copy only, so `dependencias`
                // stays whole for `onPostExecute`, which shows every one of them.
                listaDependencia.addAll(dependencias);


                app.velvelio.entities.database.Formulario formulario = null;

                if(tokenForm!=null){
                    formulario = formDAO.findByToken(tokenForm);
                }

                form.getNt_form_object();


                if(dependenciasChoiceOption==null) {
                    dependenciasChoiceOption = new LinkedList<>();
                }

                NtDependencia dependencia;
                List<NtFormChoiceResponse>choiceColocar = new LinkedList<>();


                Iterator<NtDependencia> it = listaDependencia.iterator();

                while (it.hasNext() ) {
                    dependencia = it.next();

                    // Choice option dependencies are copied aside here, then reach the final
                    // `else` and are left in the list. The block after the loop resolves them
                    // against their parent choices.
                    if( dependencia.getElementoNombre().equals( NtFormChoiceOptionResponse.class.getSimpleName() ) ){
                        NtDependencia dependenciaCopy = new NtDependencia();
                        dependenciaCopy.setElementoId(dependencia.getElementoId());
                        dependenciaCopy.setElementoNombre(dependencia.getElementoNombre());
                        dependenciasChoiceOption.add(dependenciaCopy);
                    }

                    // CASO 1.- DEPENDENCIA DE INPUT=====================================================================================
                    if( dependencia.getElementoNombre().equals(NtFormInputResponse.class.getSimpleName()) && inputMap.containsKey(dependencia.getElementoId())){
                        boolean visibleDependencia = false;

                        // An element that already exists in the view is skipped, so it is never
                        // added twice. It is counted in `iteraciones` before the check, so the
                        // progress text includes skipped elements.
                        visibleDependencia = getFormConstructor().existeDependentElement(dependencia);
                        iteraciones=iteraciones+1;

                        if(visibleDependencia){
                            continue;
                        }

                        NtFormInputResponse inputResponse = null;
                        Log.e("inputMap.get","INICIO");
                        inputResponse = inputMap.get(dependencia.getElementoId());
                        Log.e("inputMap.get","FIN");
                        publishProgress(inputResponse);


                        // CASO 2.- DEPENDENCIA DE CHOICE ===================================================================================
                    } else if( dependencia.getElementoNombre().equals(NtFormChoiceResponse.class.getSimpleName()) && choiceMap.containsKey(dependencia.getElementoId()) ){

                        boolean visibleDependencia = false;

                        visibleDependencia = getFormConstructor().existeDependentElement(dependencia);
                        iteraciones=iteraciones+1;

                        NtFormChoiceResponse choiceResponse = null;
                        choiceResponse = choiceMap.get(dependencia.getElementoId());

                        if( dependencia.getElementoNombre().equals(NtFormChoiceResponse.class.getSimpleName()) ) {

                            /* SE CREA PRIMER CHOICE PASA A TIPO 102 SI CUMPLE LA CONDICION*/

                            if( formulario.getFormType()==100 && choiceResponse.getChoice_option().isEmpty()){
                                formulario.setFormType(102);
                            }

                            if(visibleDependencia) {
                                continue;
                            }

                            publishProgress(choiceResponse);


                        }else{

                            if(String.valueOf(choiceResponse.getChoice_id()).equals( String.valueOf( dependencia.getElementoId()) ) ) {
                                for (NtFormChoiceOptionResponse optionResponse : choiceResponse.getChoice_option()) {

                                    NtDependencia dependenciaCopy = new NtDependencia();
                                    dependenciaCopy.setElementoId(optionResponse.getChoice_option_id());
                                    dependenciaCopy.setElementoNombre("NtFormChoiceOption");

                                    dependenciasChoiceOption.add(dependenciaCopy);

                                }
                            }
                        }
                        // CASO 5.- DEPENDENCIA DE STRING ===================================================================================
                    } else if( dependencia.getElementoNombre().equals(NtFormStringResponse.class.getSimpleName()) && stringMap.containsKey(dependencia.getElementoId()) ){

                        boolean visibleDependencia = false;

                        visibleDependencia = getFormConstructor().existeDependentElement(dependencia);
                        iteraciones=iteraciones+1;
                        if (visibleDependencia) {continue;}
                        publishProgress(stringMap.get(dependencia.getElementoId()));

                        // CASO 6.- DEPENDENCIA DE IMAGE ===================================================================================
                    } else if( dependencia.getElementoNombre().equals(NtFormImageResponse.class.getSimpleName()) && imagenMap.containsKey(dependencia.getElementoId()) ){

                        boolean visibleDependencia = false;

                        visibleDependencia = getFormConstructor().existeDependentElement(dependencia);
                        iteraciones=iteraciones+1;
                        if (visibleDependencia) {continue;}
                        publishProgress(imagenMap.get(dependencia.getElementoId()));


                        // CASO 7.- DEPENDENCIA DE LIST ===================================================================================
                    } else if( dependencia.getElementoNombre().equals(NtFormListResponse.class.getSimpleName()) && listMap.containsKey(dependencia.getElementoId()) ){

                        boolean visibleDependencia = false;

                        visibleDependencia = getFormConstructor().existeDependentElement(dependencia);
                        iteraciones=iteraciones+1;
                        if (visibleDependencia) {continue;}
                        publishProgress(listMap.get(dependencia.getElementoId()));
                    }else{
                        continue;
                    }
                    //ELIMINA DEPENDENCIA =================================
                    it.remove();
                }

                // CASO 8.- TODOS LOS AL MAPA QUE ERAN INPUTS CHOICE ===================================================================================

                if(dependenciasChoiceOption != null && !dependenciasChoiceOption.isEmpty() ) {
                    List<NtDependencia> listaChoiceOption = new LinkedList<>();
                    listaChoiceOption.addAll(dependenciasChoiceOption);
                    boolean existe;

                    choiceLoop:
                    for (Map.Entry<Integer, NtFormChoiceResponse> choiceMAP : choiceMap.entrySet()) {
                        NtFormChoiceResponse choiceResponse = choiceMAP.getValue();
                        List<NtFormChoiceOptionResponse> ntChoiceOptionList = choiceResponse.getChoice_option();

                        for (NtFormChoiceOptionResponse ntChoiceOption : ntChoiceOptionList) {
                            for (NtDependencia encontrarChoiceOp : listaChoiceOption) {
                                if (ntChoiceOption.getChoice_option_id() == encontrarChoiceOp.getElementoId()) {

                                    // CREARMOS DEPENDENCIA PARA BUSCAR
                                    NtDependencia dependenciaBuscar = new NtDependencia();
                                    dependenciaBuscar.setElementoId(choiceResponse.getChoice_id());
                                    dependenciaBuscar.setElementoNombre("NtFormChoiceResponse");
                                    existe = getFormConstructor().existeDependentElement(dependenciaBuscar);
                                    // Removing from the list being iterated is only ever followed
                                    // by leaving the loop, through `continue choiceLoop` or
                                    // `break`. Advancing this iterator after the removal would
                                    // throw `ConcurrentModificationException`.
                                    listaChoiceOption.remove(encontrarChoiceOp);
                                    if (!existe) {
                                        choiceColocar.add(choiceResponse);
                                        continue choiceLoop;
                                    }

                                    // Only options reported as selected are shown. An unselected
                                    // option is still removed from the pending list, so it is not
                                    // looked at again for later choices.
                                    NtFormChoiceOptionResponse opcionChoice = getFormConstructor().estaChoiceSeleccionado(dependenciaBuscar, encontrarChoiceOp.getElementoId());
                                    if(opcionChoice!=null){
                                        dependenciaMostrar.add(opcionChoice);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // Queued choices are published after the scan so each one is built on the UI
                // thread through `onProgressUpdate`, in queue order.
                if(!choiceColocar.isEmpty()){
                    for(NtFormChoiceResponse choiceResponse : choiceColocar){
                        publishProgress(choiceResponse);
                    }
                }



            }catch(Exception e){
                Log.e("Error", String.valueOf(e.getMessage()));
            }
            return null;
        }

        // SE VA ACTUALIZANDO EL MENSAJE PARA EL PROGRESS DIALOG
        @Override
        protected void onProgressUpdate(NtFormObject... formObjects) {
            // With a known total the message reads "n de total", for example "3 de 7". Otherwise
            // only the running count is shown.
            if(totalDependencias>0) {
                loading.setMessage(getString(R.string.construyendo_dependencias_wait_txt) + "\n" + iteraciones + " de " + totalDependencias);
            }else{
                loading.setMessage(getString(R.string.construyendo_dependencias_wait_txt) + "\n" + iteraciones);
            }
            int posicionElemento=0;
            List<View> listaV = new ArrayList<View>();
            List<View> listaMapa = new ArrayList<View>();
            boolean agregarDespuesMapa = false;
            // OBTENER POSICIONES DEL ELEMENTO A AGREGAR
            if( formObjects[0] instanceof  NtFormStringResponse){
                posicionElemento = ((NtFormStringResponse) formObjects[0]).getString_item_posicion();
            }
            if(formObjects[0] instanceof NtFormImageResponse){
                posicionElemento = ((NtFormImageResponse) formObjects[0]).getImagePosicionItem();
            }
            if(formObjects[0] instanceof  NtFormInputResponse){
                posicionElemento = ((NtFormInputResponse) formObjects[0]).getInput_posicion();
            }
            if(formObjects[0] instanceof  NtFormChoiceResponse){
                posicionElemento = ((NtFormChoiceResponse) formObjects[0]).getChoice_posicion();
            }
            if(formObjects[0] instanceof  NtFormListResponse){
                posicionElemento = ((NtFormListResponse) formObjects[0]).getList_posicion();
            }

            //RECORREMOS TODA LA VISTA
            for(int i=0; i < formItemList.getChildCount(); i++){
                View child = formItemList.getChildAt(i);
                //OBERVAR POR EL TAG
                Object tag = child.getTag();

                // SI ES TAG DEL OBJETO
                if( tag instanceof NtFormObject ){
                    NtFormObject ntFormObject = (NtFormObject) tag;
                    int posicionObjeto = 0;
                    if( ntFormObject instanceof NtFormInputResponse){
                        posicionObjeto = ((NtFormInputResponse) ntFormObject).getInput_posicion();
                    }else if( ntFormObject instanceof NtFormChoiceResponse){
                        posicionObjeto = ((NtFormChoiceResponse) ntFormObject).getChoice_posicion();
                    }else if( ntFormObject instanceof NtFormListResponse){
                        posicionObjeto = ((NtFormListResponse) ntFormObject).getList_posicion();
                    }else if( ntFormObject instanceof NtFormStringResponse){
                        posicionObjeto = ((NtFormStringResponse) ntFormObject).getString_item_posicion();
                    }else if(ntFormObject instanceof NtFormImageResponse) {
                        posicionObjeto = ((NtFormImageResponse) ntFormObject).getImagePosicionItem();
                    }


                    //SI ES > QUE ES EL ELEMENTO A AGREGAR
                    if(posicionObjeto > posicionElemento){
                        agregarDespuesMapa =true;
                    }

                //SI ES LINEAR LAYOUT ES EL CASO CHOICE -> "CHOICE - LAYOUT ITEMS"
                }else if(child instanceof LinearLayout ){
                    LinearLayout linearLayout = (LinearLayout) child;
                    int cantidadHijos= linearLayout.getChildCount();
                    //RECORREMOS LINEARLAYOUT
                    for (int j=0; j < cantidadHijos;j++){
                        View childChildLinearLayout = linearLayout.getChildAt(j);
                        if(childChildLinearLayout instanceof LinearLayout){
                            LinearLayout linearLayoutInterno = (LinearLayout) childChildLinearLayout;

                            int cantidadHijosLinearInterno= linearLayoutInterno.getChildCount();
                            for (int k=0; k < cantidadHijosLinearInterno;k++){
                                View  childChildLinearLayoutInterno = linearLayoutInterno.getChildAt(k);
                                 if(childChildLinearLayoutInterno instanceof AppCompatButton){
                                    // The match is on the exact button label. A layout holding
                                    // this button, or the "Enviar" button below, and everything
                                    // after it stay below the new element. Renaming either label
                                    // changes where new elements land.
                                    if( String.valueOf(((AppCompatButton) childChildLinearLayoutInterno).getText()).equals("Confirmar Ubicaci\u00f3n")){
                                        agregarDespuesMapa =true;
                                    }
                               }
                            }


                        }else if (childChildLinearLayout instanceof AppCompatButton) {

                            if (((AppCompatButton) childChildLinearLayout).getText().equals("Enviar")) {
                                agregarDespuesMapa = true;
                            }

                        }
                    }
                }


                // Once the flag is set it stays set for the rest of the loop, so every view from
                // the first match onward goes after the new element. Example: views at positions
                // 1, 3, 5 and a new element at 4 give 1, 3, new, 5.
                if(agregarDespuesMapa){
                    listaV.add(child);
                }else{
                    listaMapa.add(child);
                }
            }


            // ELIMINA TODAS LAS VISTAS PARA AGREGARLAS EN ORDEN
            formItemList.removeAllViews();
            for(View view:listaMapa){
                formItemList.addView(view);
            }

            // AGREGAR ELEMENTO NUEVO EN LA POSICION
            crearInput(formObjects[0], 2);

            for(View view:listaV){
                formItemList.addView(view);
            }
        }



        @Override
        protected void onPostExecute(Object o) {
            if(listaChoiceOcultar != null && !listaChoiceOcultar.isEmpty()){
                for(String opcion: listaChoiceOcultar){
                    if( opcion !=null){
                        OcultarTodosChoiceOption(opcion);
                    }
                }
            }

            // When an intent is set, all dependencies are shown unconditionally. Without one, they
            // are shown only when there is no checkbox or the checkbox is visible.
            if(intent!=null){
                List<NtDependencia> listaDependenciaViejaOcultar = dependencias;
                if(listaDependenciaViejaOcultar!=null && !listaDependenciaViejaOcultar.isEmpty()){
                    for(NtDependencia dependenciaOculta:listaDependenciaViejaOcultar){
                        getFormConstructor().showDependentElement(dependenciaOculta);
                    }
                }

                // List elements pass their list item id. Every other element type passes 0.
                if( tipoElemento.equals("lista") ){
                    mostrarChoiceOption(form, dependenciasChoiceOption, idElemento, idListaItemHilo);
                }else{
                    mostrarChoiceOption(form, dependenciasChoiceOption, idElemento,0);
                }
            }else{
                if( dependencias != null && !dependencias.isEmpty() ) {
                    if(checkbox == null || checkbox.getVisibility() == View.VISIBLE){
                        for(NtDependencia dependenciaOculta:dependencias){
                            getFormConstructor().showDependentElement(dependenciaOculta);
                        }
                    }
                }

                if(dependenciasChoiceOption != null && !dependenciasChoiceOption.isEmpty() ) {
                    if( tipoElemento.equals("lista") ){
                        mostrarChoiceOption(form, dependenciasChoiceOption, idElemento, idListaItemHilo);
                    }else{
                        mostrarChoiceOption(form, dependenciasChoiceOption, idElemento,0);
                    }
                }
            }
            creandoElemento=creandoElemento-1;
            if(visitaAutoseleccion || visita || vistaBorrador || vistaRespuesta){
                creandoElementoVisitaAutoseleccion=creandoElementoVisitaAutoseleccion-1;
            }

            // In visit, self-selection, draft or response mode, the dialog closes and saved
            // answers are applied only once `creandoElementoVisitaAutoseleccion` reaches zero.
            // That is, after the last pending element task, not after each one.
            if((visita || visitaAutoseleccion || vistaBorrador || vistaRespuesta ) && loading.isShowing() &&creandoElementoVisitaAutoseleccion ==0 ){
                if(visitaAutoseleccion){
                    getFormConstructor().ocultarChoiceOptionsSeleccionados(visitaPadreHijo);
                }else if(activacionAutomatica) {
                    getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, true, 4, true);
                }else if(vistaRespuesta){
                    getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, false, 3,true);
                }
                loading.setTitle("");
                loading.dismiss();
            }else if(loading.isShowing() && creandoElemento==0){
                loading.setTitle("");
                loading.dismiss();
            }

            // Selected options found during the scan have their dependents shown last, after the
            // dialog logic, once their parent views exist.
            if(dependenciaMostrar!=null&&!dependenciaMostrar.isEmpty()) {
                for(NtFormChoiceOptionResponse optionResponse:dependenciaMostrar) {
                    Utiles.mostrarDependenciaChoiceOption(optionResponse, formUtil);
                }
            }
        }
    }

    /**
     * Async process that shows the loading view
     */
    private class LoadFormObjectsAsyncTask2 extends AsyncTask<Void, NtFormObject, Object> {

        AlertDialog.Builder builder;
        /**
         * Show Loading View
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            builder = standardAlertBuilder();
            formDAO = new FormularioDAC(getBaseContext());
            loading.setMessage( getString(R.string.please_wait_txt) );
            loading.setCancelable( false );
            if (!loading.isShowing()) loading.show();
        }

        @Override
        protected Object doInBackground(Void... params) {
            return null;
        }

    }


    /**
     * Async process that builds the ordered list of GPS list items and loads them as user responses
     */
    private class LoadGpsListResult extends AsyncTask<Void, NtFormObject, ArrayList<PadreHijoVisita>> {

        AlertDialog.Builder builder;
        String  listaId;
        String itemSeleccionado;


        LoadGpsListResult(String listaId, String itemSeleccionado) {
            this.listaId =listaId;
            this.itemSeleccionado =itemSeleccionado;
        }
        /**
         * Show Loading View
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            builder = standardAlertBuilder();
            loading.setMessage( getString(R.string.please_wait_txt) );
            loading.setCancelable( false );
            if (!loading.isShowing()) loading.show();
        }




        @Override
        protected ArrayList<PadreHijoVisita> doInBackground(Void... params) {
            //CADA ","  ES UN NUEVO ID
            if(listaId==null || listaId.length()<=0) {
                return null;
            }

            String listaDependenciaId[];
            // Each comma starts a new id. For example, "12,15" gives {"12","15"}. Parts are not
            // trimmed, and `split` drops trailing empty parts, so "12," gives {"12"}.
            if(listaId.contains(",")){
                listaDependenciaId = listaId.split(",");
            }else{
                listaDependenciaId = new String[]{listaId};
            }

            // The field is replaced on every run. The sort below orders whatever
            // `buscarListaIdGeo` leaves in it, and the loop turns each entry into one response in
            // that order.
            listaGeoOrden = new LinkedList<>();
            Log.e("VelveLio","3");

            buscarListaIdGeo(listaDependenciaId, itemSeleccionado );

            Log.e("VelveLio","4");
            Collections.sort(listaGeoOrden, new ListaOrdenComparar());
            Log.e("VelveLio","5");
            ArrayList<PadreHijoVisita> listaPadre = new ArrayList<>();
            Log.e("VelveLio","6");
            for(IdGeoOrdenDTO geoOrdenDTO:listaGeoOrden){
                PadreHijoVisita padreHijoVisita = new PadreHijoVisita();
                padreHijoVisita.setTipo(1);
                padreHijoVisita.setValor(String.valueOf( geoOrdenDTO.getIdItem()));
                padreHijoVisita.setId(geoOrdenDTO.getIdLista());
                listaPadre.add(padreHijoVisita);
            }
            Log.e("VelveLio","7");
            return listaPadre;
        }


        @Override
        protected void onProgressUpdate(NtFormObject... formObjects) {


        }


        @Override
        protected void onPostExecute(ArrayList<PadreHijoVisita>listaPadre) {

            if(listaPadre!=null) {

                getFormConstructor().loadUserResponsePadreHijoGPS(listaPadre, true,2,false);

            }

            if (loading.isShowing())loading.dismiss();

        }
    }

}
