package app.velvelio;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatCheckBox;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.entities.responses.NtFormWorkflowInfo;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.wsclient.Conexion;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class Formulario extends BaseActivity implements FormularioEventsActions {

    /**
     * Values 2, 5 and 100 change offline saving and exception handling.
     */
    protected int formType;
    protected ProgressDialog loading;
    /**
     * Increased by crearElemento whenever a visit, auto-select, draft or response view is active.
     */
    private int creandoElementoVisitaAutoseleccion;

    public boolean vistaBorrador;
    public boolean vistaRespuesta;

    private int numeroContador;
    public LinearLayout formItemList;
    public NtFormDetail form;
    public String tokenForm;
    public Boolean visita;
    private Boolean showTaskButton;
    public boolean visitaAutoseleccion;

    /**
     * Choices keyed by Integer and searched by option id. Null or empty makes lookups return an
     * empty set or 0.
     */
    java.util.Map<Integer, NtFormChoiceResponse> choiceMap;

    public boolean entrarLista;


    /**
     * False as soon as an option has no parents and its trimmed title is not "sr*"; options titled
     * "sr*" are ignored. An empty option list gives true.
     */
    boolean hijosConDependencia(NtFormChoiceResponse choiceResponse){
        List<NtFormChoiceOptionResponse> choiceOptions = choiceResponse.getChoice_option();
        for (NtFormChoiceOptionResponse choiceOption : choiceOptions) {
            if(choiceOption.getDependenciaNumPadres() == 0 && !choiceOption.getChoice_option_titulo().trim().equals("sr*"))
                return false;
        }
        return true;
    }

    /**
     * True if any option is explicitly selected; a null selection counts as not selected. An empty
     * list gives false.
     */
    boolean hijosConChoiceSeleccionado(NtFormChoiceResponse choiceResponse){
        List<NtFormChoiceOptionResponse> choiceOptions = choiceResponse.getChoice_option();
        for (NtFormChoiceOptionResponse choiceOption : choiceOptions) {
            if(choiceOption.getChoiceOptionSelected() != null && choiceOption.getChoiceOptionSelected())
                return true;
        }
        return false;
    }

    /**
     * Starts creation without waiting for it to finish.
     */
    public void crearElemento(List<NtDependencia> listaOcultar, List<NtDependencia> listaMostrar, int tiMarcado, String nombreItem, int idList, int orden, List<String> nombreOpciones, int accion) {
        // The counter increases in visit, auto-select, draft and response views only.
        if(visitaAutoseleccion || visita || vistaBorrador || vistaRespuesta)
            creandoElementoVisitaAutoseleccion++;

        new crearItemFormulario(listaOcultar, listaMostrar, tiMarcado, nombreItem, idList, orden, nombreOpciones, accion).execute();
    }

    /**
     * Runs async when the checkbox is shown. When it is null or hidden, the calling thread blocks
     * on get() until the task finishes, and only that branch passes the checkbox to the task. Any
     * exception from the wait is swallowed, so the caller continues either way.
     */
    public void crearElemento(List<NtDependencia> listaOcultar, List<NtDependencia> listaMostrar, int tiMarcado, String nombreItem, int idList, int orden, List<String> nombreOpciones, int accion, CheckBox check) throws ExecutionException, InterruptedException {
        if(visitaAutoseleccion || visita || vistaBorrador || vistaRespuesta)
            creandoElementoVisitaAutoseleccion++;

        if(check != null && check.getVisibility() == View.VISIBLE)
            new crearItemFormulario(listaOcultar, listaMostrar, tiMarcado, nombreItem, idList, orden, nombreOpciones, accion).execute();
        else try {
            // Se espera a que termine la creacion antes de continuar
            new crearItemFormulario(listaOcultar, listaMostrar, tiMarcado, nombreItem, idList, orden, nombreOpciones, accion, check).execute().get();
        }catch (Exception ex){

        }
    }

    public Item guardarDependendiaItem(Item item, List<Dependencia> listaResult) {
        // Each dependency row writes its non-null columns to the matching child-id fields of the
        // item. The written value depends only on that row, so the last row with a given column
        // non-null determines the field. The same instance is returned.
        for (int j = 0; j < listaResult.size(); j++) {
            Dependencia dep = listaResult.get(j);
            if (dep.getNt_choice() != null) {
                if (item.getHijoChoiceId() != null) {
                    item.setHijoChoiceId(dep.getNt_choice());
                } else {
                    item.setHijoChoiceId("," + dep.getNt_choice());
                }
            }
            if (dep.getNt_choice_option() != null) {
                if (item.getHijoChoiceOptionId() != null) {
                    item.setHijoChoiceOptionId(dep.getNt_choice_option());
                } else {
                    item.setHijoChoiceOptionId("," + dep.getNt_choice_option());
                }
            }
            if (dep.getNt_image() != null) {
                if (item.getHijoImagenId() == null) {
                    item.setHijoImagenId(dep.getNt_image());
                } else {
                    item.setHijoImagenId("," + dep.getNt_image());
                }
            }
            if (dep.getNt_input_text() != null) {
                if (item.getHijoInputId() == null) {
                    item.setHijoInputId(dep.getNt_input_text());
                } else {
                    item.setHijoInputId("," + dep.getNt_input_text());
                }
            }
            if (dep.getNt_string() != null) {
                if (item.getHijoStringId() != null) {
                    item.setHijoStringId(dep.getNt_string());
                } else {
                    item.setHijoStringId("," + dep.getNt_string());
                }
            }
            if (dep.getNt_lista() != null) {
                if (item.getHijoListId() != null) {
                    item.setHijoListId(dep.getNt_lista());
                } else {
                    item.setHijoListId("," + dep.getNt_lista());
                }
            }
        }
        return item;
    }


    @Override
    public void selectListItem(View view) {
        // Re-entry guard: the flag is cleared before anything else so a second tap cannot open
        // another list screen. It is set back to true only on the empty-list and error paths here.
        // On success it stays false.
        if(entrarLista) {
            entrarLista = false;
            Intent intent;
            // The tapped view's grandparent must be a LinearLayout tagged with the
            // NtFormListResponse; any other layout fails on the casts.
            LinearLayout viewLayout = (LinearLayout) view.getParent().getParent();
            NtFormListResponse listResponse = (NtFormListResponse) viewLayout.getTag();

            if(listResponse.getItem() != null && listResponse.getItem().size()!=0 ) {
                getActivityListener().persistDataForResult(view);

                if (!loading.isShowing())
                    loading.show();
                intent = new Intent(this, ListViewActivity.class);

                try {
                    // The list is passed to ListViewActivity as JSON through settings, not as an
                    // intent extra. Request code 2007 identifies the result. If serialisation or
                    // the start fails, a generic error is shown and the guard is re-armed.
                    getSettings().setListAux(Conexion.writeJson(listResponse));
                    startActivityForResult(intent, 2007);
                } catch (Exception e) {
                    createSimpleAlert(getString(R.string.unknown_error), null, false).show();
                    entrarLista = true;
                }
            }else {
                createSimpleAlert("Debe seleccionar la opción anterior","Lista vacía", false).show();
                entrarLista = true;
            }
        }
    }

    protected boolean hasToBeSavedOffline() {
        // Types 5 and 100 are not saved offline; every other type is.
        return formType != 5
                && formType != 100;
    }

    public boolean shouldCloseOnException() {
        // Only type 2 keeps the activity open after an exception.
        return formType != 2;
    }


    public void crearInput(NtFormObject formObject, int tipoFormObject) {
        boolean notedActivity = false;
        // Dependent elements take focus when an existing response is opened or user interaction is
        // blocked.
        Boolean shouldDependentElementFocus = (getIntent().hasExtra("f_response_id") ||  getIntent().getBooleanExtra("block_user_interaction",false)) ? true : false;

        // Each branch adds the view only if no element of that type and id is registered yet. The
        // object is then appended to the matching list in form, created on first use, even when
        // the view was skipped.
        if (formObject instanceof NtFormInputResponse) {
            final NtFormInputResponse inputResponse = (NtFormInputResponse) formObject;
            // Marks the element named by the element_to_note_type/element_to_note_id extras. Both
            // extras must be present, and the type must be "nt_input" with the id equal to this
            // input.
            notedActivity = getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") && getIntent().getStringExtra("element_to_note_type").equals("nt_input") && getIntent().getIntExtra("element_to_note_id",0) == inputResponse.getInput_id();
          // A positive counter is passed as text to addInput; otherwise null is passed.
          if(numeroContador > 0){
              NtDependencia dependencia = new NtDependencia("NtFormInputResponse", inputResponse.getInput_id());
                    if(!getFormConstructor().existeDependentElement(dependencia))
                        getFormConstructor().addInput(inputResponse, showTaskButton, shouldDependentElementFocus, notedActivity,String.valueOf(numeroContador));
            }else {
            NtDependencia dependencia = new NtDependencia("NtFormInputResponse", inputResponse.getInput_id());
                    if(!getFormConstructor().existeDependentElement(dependencia))
                        getFormConstructor().addInput(inputResponse, showTaskButton, shouldDependentElementFocus, notedActivity, null);
                }
            if(form.getInputList() == null){
                ArrayList<NtFormInputResponse> list = new ArrayList<>();
                form.setInputList(list);

            }
            form.getInputList().add(inputResponse);



        } else if (formObject instanceof NtFormChoiceResponse) {
            NtFormChoiceResponse choiceResponse = (NtFormChoiceResponse) formObject;
            NtDependencia dependencia = new NtDependencia();
            String datosDependencia="";
            if (tipoFormObject == 1) {
                    boolean isIndex = false;
                    // Builds a comma-separated list of ids for options that have no parents or are
                    // selected. For options 4 (no parents), 7 (selected) and 9 (has parents, not
                    // selected), datosDependencia becomes "4,7".
                    for (NtFormChoiceOptionResponse choiceOptionResponse : choiceResponse.getChoice_option()) {
                        if (choiceOptionResponse.getDependenciaNumPadres() == 0 || (choiceOptionResponse.getChoiceOptionSelected() != null && choiceOptionResponse.getChoiceOptionSelected())) {
                            if (isIndex == false) {
                                datosDependencia += choiceOptionResponse.getChoice_option_id();
                                isIndex = true;
                            } else {
                                datosDependencia += "," + choiceOptionResponse.getChoice_option_id();
                            }
                        }
                        // Dependency rows of type 2 are loaded for every option, not only the ones
                        // added to datosDependencia.
                        List<Dependencia> listaResult = obtenerListaDependenciasBD(tokenForm, choiceOptionResponse.getChoice_option_id(), 2);
                        // Whatever a field held before, the value written comes only from the
                        // current row, so the last row with a non-null column decides each field.
                        for (int j = 0; j < listaResult.size(); j++) {
                            Dependencia dep = listaResult.get(j);
                            if (dep.getNt_choice() != null) {
                                if (choiceOptionResponse.getHijoChoiceId() != null) {
                                    choiceOptionResponse.setHijoChoiceId(dep.getNt_choice());
                                } else {
                                    choiceOptionResponse.setHijoChoiceId("," + dep.getNt_choice());
                                }
                            }
                            if (dep.getNt_choice_option() != null) {
                                if (choiceOptionResponse.getHijoChoiceOptionId() != null) {
                                    choiceOptionResponse.setHijoChoiceOptionId(dep.getNt_choice_option());
                                } else {
                                    choiceOptionResponse.setHijoChoiceOptionId("," + dep.getNt_choice_option());
                                }
                            }
                            if (dep.getNt_image() != null) {
                                if (choiceOptionResponse.getHijoImagenId() == null) {
                                    choiceOptionResponse.setHijoImagenId(dep.getNt_image());
                                } else {
                                    choiceOptionResponse.setHijoImagenId("," + dep.getNt_image());
                                }
                            }
                            if (dep.getNt_input_text() != null) {
                                if (choiceOptionResponse.getHijoInputId() == null) {
                                    choiceOptionResponse.setHijoInputId(dep.getNt_input_text());
                                } else {
                                    choiceOptionResponse.setHijoInputId("," + dep.getNt_input_text());
                                }
                            }
                            if (dep.getNt_string() != null) {
                                if (choiceOptionResponse.getHijoStringId() != null) {
                                    choiceOptionResponse.setHijoStringId(dep.getNt_string());
                                } else {
                                    choiceOptionResponse.setHijoStringId("," + dep.getNt_string());
                                }
                            }
                            if (dep.getNt_lista() != null) {
                                if (choiceOptionResponse.getHijoListId() != null) {
                                    choiceOptionResponse.setHijoListId(dep.getNt_lista());
                                } else {
                                    choiceOptionResponse.setHijoListId("," + dep.getNt_lista());
                                }
                            }
                        }
                    }



            } else if (tipoFormObject == 2) {
                dependencia.setElementoId(choiceResponse.getChoice_id());
                dependencia.setElementoNombre("NtFormChoiceResponse");
                // Type 2 only processes a choice whose view is not registered yet; otherwise
                // nothing is added to the form here.
                if(!getFormConstructor().existeDependentElement(dependencia)) {
                notedActivity =  (getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") && getIntent().getStringExtra("element_to_note_type").equals("nt_choice") && getIntent().getIntExtra("element_to_note_id",0) == choiceResponse.getChoice_id());
                for (NtFormChoiceOptionResponse choiceOptionResponse : choiceResponse.getChoice_option()) {
                    // Only options that declare children query their dependency rows.
                    if (choiceOptionResponse.getDependenciaNumHijos() > 0) {
                        List<Dependencia> listaResult = obtenerListaDependenciasBD(tokenForm, choiceOptionResponse.getChoice_option_id(), 2 );
                        for (int j = 0; j < listaResult.size(); j++) {
                            Dependencia dep = listaResult.get(j);
                            if (dep.getNt_choice() != null) {
                                if (choiceOptionResponse.getHijoChoiceId() != null) {
                                    choiceOptionResponse.setHijoChoiceId(dep.getNt_choice());
                                } else {
                                    choiceOptionResponse.setHijoChoiceId("," + dep.getNt_choice());
                                }
                            }
                            if (dep.getNt_choice_option() != null) {
                                if (choiceOptionResponse.getHijoChoiceOptionId() != null) {
                                    choiceOptionResponse.setHijoChoiceOptionId(dep.getNt_choice_option());
                                } else {
                                    choiceOptionResponse.setHijoChoiceOptionId("," + dep.getNt_choice_option());
                                }
                            }
                            if (dep.getNt_image() != null) {
                                if (choiceOptionResponse.getHijoImagenId() == null) {
                                    choiceOptionResponse.setHijoImagenId(dep.getNt_image());
                                } else {
                                    choiceOptionResponse.setHijoImagenId("," + dep.getNt_image());
                                }
                            }
                            if (dep.getNt_input_text() != null) {
                                if (choiceOptionResponse.getHijoInputId() == null) {
                                    choiceOptionResponse.setHijoInputId(dep.getNt_input_text());
                                } else {
                                    choiceOptionResponse.setHijoInputId("," + dep.getNt_input_text());
                                }
                            }
                            if (dep.getNt_string() != null) {
                                if (choiceOptionResponse.getHijoStringId() != null) {
                                    choiceOptionResponse.setHijoStringId(dep.getNt_string());
                                } else {
                                    choiceOptionResponse.setHijoStringId("," + dep.getNt_string());
                                }
                            }
                            if (dep.getNt_lista() != null) {
                                if (choiceOptionResponse.getHijoListId() != null) {
                                    choiceOptionResponse.setHijoListId(dep.getNt_lista());
                                } else {
                                    choiceOptionResponse.setHijoListId("," + dep.getNt_lista());
                                }
                            }
                        }
                    }
                }
                    // Skipped when opening a draft. In that case the block below adds the choice,
                    // because borrador_id satisfies its condition.
                    if(!getIntent().hasExtra("borrador_id") && !getFormConstructor().existeDependentElement(new NtDependencia("NtFormChoiceResponse", choiceResponse.getChoice_id())))
                getFormConstructor().addChoice(choiceResponse, showTaskButton, shouldDependentElementFocus, notedActivity);

                if(form.getChoiceList() == null){
                    ArrayList<NtFormChoiceResponse> list = new ArrayList<>();
                    form.setChoiceList(list);
                }
                form.getChoiceList().add(choiceResponse);

                    // Oculta las opciones que dependen de otro elemento
                    OcultarTodosChoiceOption(String.valueOf(dependencia.getElementoId()));
                }
            }

            // For type 1, an empty datosDependencia means no option is a root or selected, so the
            // choice is skipped unless the form opens an existing response or a draft. When a
            // response or draft is open, this block also runs for type 2.
            if(!datosDependencia.equals("") || getIntent().hasExtra("f_response_id") || getIntent().hasExtra("borrador_id")) {
                notedActivity = (getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") && getIntent().getStringExtra("element_to_note_type").equals("nt_choice") && getIntent().getIntExtra("element_to_note_id",0) == choiceResponse.getChoice_id());

                if(!getFormConstructor().existeDependentElement(new NtDependencia("NtFormChoiceResponse", choiceResponse.getChoice_id())))
                    getFormConstructor().addChoice(choiceResponse, showTaskButton, shouldDependentElementFocus, notedActivity);

                // Only type 1 hides options without a dependency after the choice is added.
                if(tipoFormObject == 1)
                    getFormConstructor().ocultarChoiceOptionSinDependencia(choiceResponse.getChoice_id());


                if(form.getChoiceList() == null){
                    ArrayList<NtFormChoiceResponse> list = new ArrayList<>();
                    form.setChoiceList(list);
                }
                form.getChoiceList().add(choiceResponse);
            }


        } else if (formObject instanceof NtFormStringResponse) {
            notedActivity = getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") && getIntent().getStringExtra("element_to_note_type").equals("nt_string") && getIntent().getIntExtra("element_to_note_id",0) == ((NtFormStringResponse) formObject).getString_id();
            NtFormStringResponse stringResponse = (NtFormStringResponse) formObject;
            if(!getFormConstructor().existeDependentElement(new NtDependencia("NtFormStringResponse", stringResponse.getString_id())))
                getFormConstructor().addString(stringResponse, showTaskButton, shouldDependentElementFocus, notedActivity);

            if(form.getStringList() == null){
                ArrayList<NtFormStringResponse> list = new ArrayList<>();
                form.setStringList(list);
            }
            form.getStringList().add(stringResponse);

        } else if (formObject instanceof NtFormImageResponse) {
            notedActivity = getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") && getIntent().getStringExtra("element_to_note_type").equals("nt_image") && getIntent().getIntExtra("element_to_note_id",0) == ((NtFormImageResponse) formObject).getImageId().intValue();
            NtFormImageResponse imageResponse = (NtFormImageResponse) formObject;
            if(!getFormConstructor().existeDependentElement(new NtDependencia("NtFormImageResponse", imageResponse.getImageId())))
                getFormConstructor().addImage(imageResponse, showTaskButton, shouldDependentElementFocus, notedActivity);

            if(form.getImageList() == null){
                ArrayList<NtFormImageResponse> list = new ArrayList<>();
                form.setImageList(list);
            }
            form.getImageList().add(imageResponse);

        } else if (formObject instanceof NtFormListResponse) {
            notedActivity = getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") && getIntent().getStringExtra("element_to_note_type").equals("nt_list") && getIntent().getIntExtra("element_to_note_id",0) == ((NtFormListResponse) formObject).getList_id();
            final NtFormListResponse listResponse = (NtFormListResponse) formObject;
            if(!getFormConstructor().existeDependentElement(new NtDependencia("NtFormListResponse", listResponse.getList_id())))
                getFormConstructor().addListNew(listResponse, showTaskButton, shouldDependentElementFocus, notedActivity);

            if(form.getListList() == null){
                ArrayList<NtFormListResponse> list = new ArrayList<>();
                form.setListList(list);
            }
            form.getListList().add(listResponse);

        } else if (formObject instanceof NtFormWorkflowInfo){
            getFormConstructor().addWorkflowInfo((NtFormWorkflowInfo) formObject);
        }
    }


    /**
     * Runs the hiding task asynchronously.
     */
    public void ocultarElementos(int idListOpcionSeleccionada){
        new ocultarElementos(idListOpcionSeleccionada).execute();
    }

    /**
     * Returns the ids, as text, of the choices that own any of the given option ids. The result is
     * empty when the list is empty or choiceMap is null.
     */
    public Set<String> obtenerChoiceDeChoiceOption(List<NtDependencia> lstDependenciasPadre){

        // Work on a copy because matched entries are removed while searching; the caller's list is
        // left unchanged.
        List<NtDependencia> lstBorrarIguales = new LinkedList<>();
        lstBorrarIguales.addAll(lstDependenciasPadre);
        Set<String> idsPadres = new HashSet<>();

        if(lstDependenciasPadre != null && !lstDependenciasPadre.isEmpty() && choiceMap != null){
            Iterator<Map.Entry<Integer, NtFormChoiceResponse>> itr = choiceMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, NtFormChoiceResponse> pair = itr.next();
                NtFormChoiceResponse choiceCorrespondiente = pair.getValue();
                Iterator<NtFormChoiceOptionResponse> choicesOptions = choiceCorrespondiente.getChoice_option().iterator();
                while (choicesOptions.hasNext()) {
                    NtFormChoiceOptionResponse itemOfChoiceOption = choicesOptions.next();
                    // Matched dependencies are removed from the copy so each one maps to at most
                    // one choice. The break right after remove() stops the for-each before it
                    // touches the changed list, which avoids ConcurrentModificationException.
                    for(NtDependencia dependencia : lstBorrarIguales){
                        // Ids are compared as strings, so Integer and int values match by value.
                        // For example, dependency 12 matches option 12.
                        if(String.valueOf(dependencia.getElementoId()).equals(String.valueOf(itemOfChoiceOption.getChoice_option_id()))){
                            idsPadres.add(String.valueOf(choiceCorrespondiente.getChoice_id()));
                            lstBorrarIguales.remove(dependencia);
                            break;
                        }
                    }
                }
            }
        }
        return idsPadres;
    }

    /**
     * Returns the id of the first choice, in map iteration order, that owns the given option id.
     * Returns 0 when nothing matches or choiceMap is null or empty.
     */
    public int obtenerChoiceDeChoiceOption(int idChoiceOption){

        if(choiceMap != null && !choiceMap.isEmpty()){
            Iterator<Map.Entry<Integer, NtFormChoiceResponse>> itr = choiceMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, NtFormChoiceResponse> pair = itr.next();
                NtFormChoiceResponse choiceCorrespondiente = pair.getValue();
                Iterator<NtFormChoiceOptionResponse> choicesOptions = choiceCorrespondiente.getChoice_option().iterator();
                while (choicesOptions.hasNext()) {
                    NtFormChoiceOptionResponse itemOfChoiceOption = choicesOptions.next();
                        if(String.valueOf(idChoiceOption).equals(String.valueOf(itemOfChoiceOption.getChoice_option_id()))){
                            return choiceCorrespondiente.getChoice_id();
                        }
                }
            }
        }
        return 0;
    }

    /**
     * p is a choice id as text; null or empty does nothing. Inside the matching choice layout,
     * checkbox options that have parents are hidden. If no direct AppCompatCheckBox child stays
     * visible, the whole choice layout is hidden.
     */
    public void OcultarTodosChoiceOption(String p){
        if(p!= null && p.length() > 0) {
            View child;
            LinearLayout childTag;
            AppCompatCheckBox childTagCheckbox;
            int j = 0;
            for (int i = 0, l = formItemList.getChildCount(); i < l; i++) {
                child = formItemList.getChildAt(i);
                if (child instanceof LinearLayout) {
                    childTag = ((LinearLayout) child);
                    if (childTag.getTag() instanceof NtFormChoiceResponse && String.valueOf(((NtFormChoiceResponse) childTag.getTag()).getChoice_id()).equals(p)) {
                        // Reset for each matching choice so visibility from an earlier choice does
                        // not carry over.
                        j = 0;
                        for (int k = 0, m = childTag.getChildCount(); k < m; k++) {
                            child = childTag.getChildAt(k);
                            if (child instanceof AppCompatCheckBox) {
                                childTagCheckbox = ((AppCompatCheckBox) child);
                                if (childTagCheckbox.getTag() instanceof NtFormChoiceOptionResponse) {
                                    if(((NtFormChoiceOptionResponse) childTagCheckbox.getTag()).getDependenciaNumPadres() > 0) {
                                        childTagCheckbox.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        // Si no queda ninguna opcion visible se oculta el choice completo
                        for (int k = 0, m = childTag.getChildCount(); k < m; k++) {
                            child = childTag.getChildAt(k);
                            if (child instanceof AppCompatCheckBox) {
                                childTagCheckbox = ((AppCompatCheckBox) child);
                                if (childTagCheckbox.getVisibility() == View.VISIBLE) {
                                    j = 1;
                                }
                            }
                        }

                        // Also true when the choice layout has no checkbox children at all.
                        if (j == 0) {
                            childTag.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
}
