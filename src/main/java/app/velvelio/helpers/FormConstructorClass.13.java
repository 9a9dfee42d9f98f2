package app.velvelio.helpers;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import app.velvelio.Formulario;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceOptionUserResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormStringResponse;
import java.util.LinkedList;
import java.util.List;

/**
 * Turns a selected choice option into the dependent elements it unlocks, reading the form held in
 * formPrincipal and the stored dependencies. It also resets which choice options are visible.
 */
public class FormConstructorClass implements FormConstructorInterface, AdapterView.OnItemSelectedListener, ShowDependentElementsInterface {
    Formulario formPrincipal;


    /**
     * Shows every element whose parent list names the selected option. The in-memory form is tried
     * first, and the database only if nothing matched there. choice_id is the choice the option
     * belongs to.
     */
    private void mostrar(int choice_id, NtFormChoiceOptionUserResponse ntFormChoiceOptionUserResponse) {
        boolean esVisible = false;
                int dependenciaNumHijos = 0;
        // Nothing happens unless the option has at least one child dependency. With a count of
        // zero or below, the method returns without showing anything or querying the database.
        if (ntFormChoiceOptionUserResponse.getDependenciaNumHijos() > dependenciaNumHijos) {
            //COMPROBAR QUE ES VISIBLE
            NtFormDetail form = formPrincipal.obtenerFormDetail();
            for (Object element : form.getNt_form_object()) {
                switch (NtFormObject.getType(element)) {
                    case 1: // input
                        NtFormInputResponse input = (NtFormInputResponse) NtFormObject.getInstanceOf(element, NtFormInputResponse.class);
                        if (form.getInputList() != null)
                            for (NtFormInputResponse inputResponse : form.getInputList()) {
                                if (inputResponse.getInput_id() == input.getInput_id()){
                                    // padresId holds parent option ids separated by commas.
                                    // Without a comma, the whole string must equal the option id.
                                    // So "17" does not show the element for option 7.
                                    String padres = inputResponse.getPadresId();
                                    if (padres != null && padres.contains(",")){
                                        String[] padresArray = padres.split(",");
                                        for (int i=0; i<padresArray.length;i++) {
                                            // Tokens are compared exactly, with no trimming. For
                                            // option 7, "4,7,9" matches on its second token, but
                                            // "4, 7" matches nothing. A token that appears twice
                                            // calls showDependentElement twice.
                                            if (padresArray[i].equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                                NtDependencia nuevoElemento = new NtDependencia();
                                                nuevoElemento.setElementoId(input.getInput_id());
                                                nuevoElemento.setElementoNombre("NtFormInputResponse");
                                                formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                                esVisible = true;
                                            }
                                        }
                                    } else if (padres!=null && padres.equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                        NtDependencia nuevoElemento = new NtDependencia();
                                        nuevoElemento.setElementoId(input.getInput_id());
                                        nuevoElemento.setElementoNombre("NtFormInputResponse");
                                        formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                        esVisible = true;
                                    }
                                }
                            }
                        break;
                    case 2: // choice
                        NtFormChoiceResponse choice = (NtFormChoiceResponse) NtFormObject.getInstanceOf(element, NtFormChoiceResponse.class);
                        if (form.getChoiceList() != null){
                            // This branch runs only for the form object of the answered choice. It
                            // then scans the whole choice list once, checking every choice and
                            // each of its options, not just the answered choice.
                            if(choice_id == choice.getChoice_id()){
                                for (NtFormChoiceResponse choiceResponse : form.getChoiceList()){
                                    //mostrar el choice definido como dependencia
                                    String padresChoice = choiceResponse.getPadresId();
                                    if (padresChoice != null && padresChoice.contains(",")){
                                        String[] padresArray = padresChoice.split(",");
                                        for (int i=0; i<padresArray.length;i++) {
                                            if (padresArray[i].equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                                NtDependencia nuevoElemento = new NtDependencia();
                                                nuevoElemento.setElementoId(choiceResponse.getChoice_id());
                                                nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                                                formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                                esVisible = true;
                                            }
                                        }
                                    } else if (padresChoice!=null && padresChoice.equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                        NtDependencia nuevoElemento = new NtDependencia();
                                        nuevoElemento.setElementoId(choiceResponse.getChoice_id());
                                        nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                                        formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                        esVisible = true;
                                    }
                                    //mostrar options de ese choice que sean dependientes del padre
                                    for (NtFormChoiceOptionResponse optionResponse : choiceResponse.getChoice_option()){
                                        String padresOption = optionResponse.getPadresId();
                                        if (padresOption != null && padresOption.contains(",")){
                                            String[] padresArray = padresOption.split(",");
                                            for (int i=0; i<padresArray.length;i++) {
                                                if (padresArray[i].equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                                    NtDependencia nuevoElemento = new NtDependencia();
                                                    nuevoElemento.setElementoId(optionResponse.getChoice_option_id());
                                                    nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                                                    formPrincipal.getFormConstructor().showDependentElement(choiceResponse.getChoice_id(), nuevoElemento);
                                                    esVisible = true;
                                                }
                                            }
                                        } else if (padresOption!=null && padresOption.equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                            NtDependencia nuevoElemento = new NtDependencia();
                                            nuevoElemento.setElementoId(optionResponse.getChoice_option_id());
                                            nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                                            formPrincipal.getFormConstructor().showDependentElement(choiceResponse.getChoice_id(),nuevoElemento);
                                            esVisible = true;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 3: // string
                        NtFormStringResponse string = (NtFormStringResponse) NtFormObject.getInstanceOf(element, NtFormStringResponse.class);
                        if (form.getStringList() != null)
                            for (NtFormStringResponse stringResponse : form.getStringList()) {
                                if(stringResponse.getString_id() == string.getString_id()){
                                    String padres = stringResponse.getPadresId();
                                    if (padres != null && padres.contains(",")){
                                        String[] padresArray = padres.split(",");
                                        for (int i=0; i<padresArray.length;i++) {
                                            if (padresArray[i].equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                                NtDependencia nuevoElemento = new NtDependencia();
                                                nuevoElemento.setElementoId(string.getString_id());
                                                nuevoElemento.setElementoNombre("NtFormStringResponse");
                                                formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                                esVisible = true;
                                            }
                                        }
                                    } else if (padres!=null && padres.equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))) {
                                        NtDependencia nuevoElemento = new NtDependencia();
                                        nuevoElemento.setElementoId(string.getString_id());
                                        nuevoElemento.setElementoNombre("NtFormStringResponse");
                                        formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                        esVisible = true;
                                    }
                                }
                            }
                        break;
                    case 4: // image
                        NtFormImageResponse image = (NtFormImageResponse) NtFormObject.getInstanceOf(element, NtFormImageResponse.class);
                        if (form.getImageList() != null)
                            for (NtFormImageResponse imageResponse : form.getImageList()) {
                                if(imageResponse.getImageId() == image.getImageId()){
                                    String padres = imageResponse.getPadresId();
                                    if (padres != null && padres.contains(",")){
                                        String[] padresArray = padres.split(",");
                                        for (int i=0; i<padresArray.length;i++) {
                                            if (padresArray[i].equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                                NtDependencia nuevoElemento = new NtDependencia();
                                                nuevoElemento.setElementoId(image.getImageId());
                                                nuevoElemento.setElementoNombre("NtFormImageResponse");
                                                formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                                esVisible = true;
                                            }
                                        }
                                    } else if (padres!=null && padres.equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                        NtDependencia nuevoElemento = new NtDependencia();
                                        nuevoElemento.setElementoId(image.getImageId());
                                        nuevoElemento.setElementoNombre("NtFormImageResponse");
                                        formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                        esVisible = true;
                                    }
                                }
                            }
                        break;
                    case 5: // list
                        NtFormListResponse list = (NtFormListResponse) NtFormObject.getInstanceOf(element, NtFormListResponse.class);
                        if (form.getListList() != null)
                            for (NtFormListResponse listResponse : form.getListList()) {
                                if(listResponse.getList_id() == list.getList_id()){
                                    String padres = listResponse.getPadresId();
                                    if (padres != null && padres.contains(",")){
                                        String[] padresArray = padres.split(",");
                                        for (int i=0; i<padresArray.length;i++) {
                                            if (padresArray[i].equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                                NtDependencia nuevoElemento = new NtDependencia();
                                                nuevoElemento.setElementoId(list.getList_id());
                                                nuevoElemento.setElementoNombre("NtFormListResponse");
                                                formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                                esVisible = true;
                                            }
                                        }
                                    } else if (padres!=null && padres.equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                        NtDependencia nuevoElemento = new NtDependencia();
                                        nuevoElemento.setElementoId(list.getList_id());
                                        nuevoElemento.setElementoNombre("NtFormListResponse");
                                        formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                        esVisible = true;
                                    }
                                }
                            }
                        break;
                }
            }
            // The stored dependencies are consulted only when no element in the in-memory form
            // named this option as a parent. If even one matched, the database is not read.
            if (!esVisible){
                //consultar en la bd
                List<Dependencia> dependencias = formPrincipal.obtenerListaDependenciasBD(formPrincipal.tokenForm, ntFormChoiceOptionUserResponse.getChoice_option_id(), 2);
                if (!dependencias.isEmpty()){
                    // Options go in their own list, apart from whole elements. Within ntElementos,
                    // each dependency row adds its ids in field order: choice, image, input, list,
                    // string.
                    List<NtDependencia> ntElementos = new LinkedList<>();
                    List<NtDependencia> ntOptions = new LinkedList<>();
                    for (Dependencia dependencia : dependencias){
                        // The empty check is needed because splitting "" gives one empty token,
                        // and Integer.valueOf("") throws NumberFormatException. Non-empty fields
                        // must still be plain integers. A space, or an empty token between two
                        // commas, also throws. Example: "12,15" adds two entries, with ids 12 and
                        // 15.
                        if (dependencia.getNt_choice() != null && !dependencia.getNt_choice().equals("")){
                            for (String elemento : dependencia.getNt_choice().split(",")){
                                NtDependencia nuevoElemento = new NtDependencia();
                                nuevoElemento.setElementoId(Integer.valueOf(elemento));
                                nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                                ntElementos.add(nuevoElemento);
                            }
                        }
                        if (dependencia.getNt_choice_option() != null && !dependencia.getNt_choice_option().equals("")){
                            for (String option : dependencia.getNt_choice_option().split(",")){
                                NtDependencia nuevaOption = new NtDependencia();
                                nuevaOption.setElementoId(Integer.valueOf(option));
                                // Options are labelled "NtFormChoiceOption" here and in
                                // mostrarDependenciasElementoChoice. crearElementosNuevosBorrador
                                // labels them "NtFormChoiceResponse".
                                nuevaOption.setElementoNombre("NtFormChoiceOption");
                                ntOptions.add(nuevaOption);
                            }
                        }
                        if (dependencia.getNt_image() != null && !dependencia.getNt_image().equals("")){
                            for (String elemento : dependencia.getNt_image().split(",")){
                                NtDependencia nuevoElemento = new NtDependencia();
                                nuevoElemento.setElementoId(Integer.valueOf(elemento));
                                nuevoElemento.setElementoNombre("NtFormImageResponse");
                                ntElementos.add(nuevoElemento);
                            }
                        }
                        if (dependencia.getNt_input_text() != null && !dependencia.getNt_input_text().equals("")){
                            for (String elemento : dependencia.getNt_input_text().split(",")){
                                NtDependencia nuevoElemento = new NtDependencia();
                                nuevoElemento.setElementoId(Integer.valueOf(elemento));
                                nuevoElemento.setElementoNombre("NtFormInputResponse");
                                ntElementos.add(nuevoElemento);
                            }
                        }
                        if (dependencia.getNt_lista() != null && !dependencia.getNt_lista().equals("")){
                            for (String elemento : dependencia.getNt_lista().split(",")){
                                NtDependencia nuevoElemento = new NtDependencia();
                                nuevoElemento.setElementoId(Integer.valueOf(elemento));
                                nuevoElemento.setElementoNombre("NtFormListResponse");
                                ntElementos.add(nuevoElemento);
                            }
                        }
                        if (dependencia.getNt_string() != null && !dependencia.getNt_string().equals("")){
                            for (String elemento : dependencia.getNt_string().split(",")){
                                NtDependencia nuevoElemento = new NtDependencia();
                                nuevoElemento.setElementoId(Integer.valueOf(elemento));
                                nuevoElemento.setElementoNombre("NtFormStringResponse");
                                ntElementos.add(nuevoElemento);
                            }
                        }
                    }
                    // The "choice" path passes the option id followed by 0.
                    // crearElementosNuevosBorrador passes 0 followed by choice_id, with "lista".
                    // Keep that pairing when adding callers.
                    crearElementoBorrador(ntElementos, ntOptions, choice_id, "choice", ntFormChoiceOptionUserResponse.getChoice_option_id(), 0);
                }
                }
            }
    }

    /**
     * Builds the element and option lists from already loaded dependency rows and hands them to
     * crearElementoBorrador with the "lista" arguments. The id fields must be comma-separated
     * integers.
     */
    public void crearElementosNuevosBorrador(List<Dependencia> dependencias, int choice_id){
        List<NtDependencia> ntElementos = new LinkedList<>();
        List<NtDependencia> ntOptions = new LinkedList<>();
        // There is no early return here. An empty dependencias still reaches crearElementoBorrador
        // with two empty lists, unlike the two other builders, which stop on an empty result.
        for (Dependencia dependencia : dependencias){
            if (dependencia.getNt_choice() != null && !dependencia.getNt_choice().equals("")){
                for (String elemento : dependencia.getNt_choice().split(",")){
                    NtDependencia nuevoElemento = new NtDependencia();
                    nuevoElemento.setElementoId(Integer.valueOf(elemento));
                    nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                    ntElementos.add(nuevoElemento);
                }
            }
            if (dependencia.getNt_choice_option() != null && !dependencia.getNt_choice_option().equals("")){
                for (String option : dependencia.getNt_choice_option().split(",")){
                    NtDependencia nuevaOption = new NtDependencia();
                    nuevaOption.setElementoId(Integer.valueOf(option));
                    // Options built here are named "NtFormChoiceResponse", not
                    // "NtFormChoiceOption" as in the two other builders. Code that reads the name
                    // from ntOptions sees both.
                    nuevaOption.setElementoNombre("NtFormChoiceResponse");
                    ntOptions.add(nuevaOption);
                }
            }
            if (dependencia.getNt_image() != null && !dependencia.getNt_image().equals("")){
                for (String elemento : dependencia.getNt_image().split(",")){
                    NtDependencia nuevoElemento = new NtDependencia();
                    nuevoElemento.setElementoId(Integer.valueOf(elemento));
                    nuevoElemento.setElementoNombre("NtFormImageResponse");
                    ntElementos.add(nuevoElemento);
                }
            }
            if (dependencia.getNt_input_text() != null && !dependencia.getNt_input_text().equals("")){
                for (String elemento : dependencia.getNt_input_text().split(",")){
                    NtDependencia nuevoElemento = new NtDependencia();
                    nuevoElemento.setElementoId(Integer.valueOf(elemento));
                    nuevoElemento.setElementoNombre("NtFormInputResponse");
                    ntElementos.add(nuevoElemento);
                }
            }
            if (dependencia.getNt_lista() != null && !dependencia.getNt_lista().equals("")){
                for (String elemento : dependencia.getNt_lista().split(",")){
                    NtDependencia nuevoElemento = new NtDependencia();
                    nuevoElemento.setElementoId(Integer.valueOf(elemento));
                    nuevoElemento.setElementoNombre("NtFormListResponse");
                    ntElementos.add(nuevoElemento);
                }
            }
            if (dependencia.getNt_string() != null && !dependencia.getNt_string().equals("")){
                for (String elemento : dependencia.getNt_string().split(",")){
                    NtDependencia nuevoElemento = new NtDependencia();
                    nuevoElemento.setElementoId(Integer.valueOf(elemento));
                    nuevoElemento.setElementoNombre("NtFormStringResponse");
                    ntElementos.add(nuevoElemento);
                }
            }
        }
        // Argument order differs from the "choice" calls: 0 comes fifth and choice_id sixth.
        crearElementoBorrador(ntElementos, ntOptions, choice_id, "lista", 0, choice_id);
    }

    /**
     * Makes visible only the options of a choice that have no parent dependency, and hides every
     * other option. If no layout is found for choice_id, nothing changes.
     */
    @Override
    public void ocultarChoiceOptionSinDependencia(int choice_id){
        LinearLayout layout = findChoiceLayoutForChoiceId(choice_id);
        if(layout != null){
            // The layout's tag must be an NtFormChoiceResponse. The cast sits outside any try.
            NtFormChoiceResponse ntFormChoiceResponse = (NtFormChoiceResponse) layout.getTag();

            // Type 3 keeps its options as buttons inside a RadioGroup child of the layout. Any
            // other type holds CheckBox children directly in the layout.
            if(ntFormChoiceResponse.getChoice_tipo() == 3){
                View radioGroup = null;
                // The loop does not break, so the last RadioGroup child wins. With none, no button
                // changes, but updateChoiceSearchEngine still runs.
                for(int j = 0; j < layout.getChildCount(); j++) {
                    if(layout.getChildAt(j) instanceof RadioGroup){
                        radioGroup = layout.getChildAt(j);
                    }
                }
                if(radioGroup != null){
                    for(int i = 0; i < ((RadioGroup) radioGroup).getChildCount(); i++){
                        // Every child of the group is cast to RadioButton before the try. The
                        // group must therefore hold only radio buttons.
                        RadioButton radioButton = (RadioButton) ((RadioGroup) radioGroup).getChildAt(i);
                        if(radioButton != null && radioButton.getTag() != null)
                            try {
                            NtFormChoiceOptionResponse ntFormChoiceResponseButton = (NtFormChoiceOptionResponse) radioButton.getTag();
                            // A parent count of zero means no dependency, so the option is always
                            // shown. Any positive count hides it with GONE, which frees its space
                            // in the layout.
                            if(ntFormChoiceResponseButton.getDependenciaNumPadres() == 0){
                                radioButton.setVisibility(View.VISIBLE);
                            }else{
                                radioButton.setVisibility(View.GONE);
                            }
                        }catch (Exception e){

                            }
                    }
                }
            }else{
                // Only direct CheckBox children are checked. Checkboxes nested in other views are
                // not reached.
                for(int i = 0; i < layout.getChildCount(); i++) {
                    if (layout.getChildAt(i) instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) layout.getChildAt(i);
                        if(checkBox != null && checkBox.getTag() != null)
                            try {
                            NtFormChoiceOptionResponse ntFormChoiceResponseCheckBox = (NtFormChoiceOptionResponse) checkBox.getTag();
                            if(ntFormChoiceResponseCheckBox.getDependenciaNumPadres() == 0){
                                checkBox.setVisibility(View.VISIBLE);
                            }else{
                                checkBox.setVisibility(View.GONE);
                            }
                        }catch (Exception e){

                            }
                    }
                }
            }

            // Runs once, after every option's visibility is set, and also when the radio group was
            // missing.
            updateChoiceSearchEngine(layout);
        }
    }

    /**
     * Shows the dependents of one option straight from the database. The in-memory form is not
     * checked. An empty result changes nothing.
     */
    public void mostrarDependenciasElementoChoice(NtFormChoiceOptionResponse option) {
        //consultar en la bd
        List<Dependencia> dependencias = formPrincipal.obtenerListaDependenciasBD(formPrincipal.tokenForm, option.getChoice_option_id(), 2);
        if (!dependencias.isEmpty()){
            List<NtDependencia> ntElementos = new LinkedList<>();
            List<NtDependencia> ntOptions = new LinkedList<>();
            for (Dependencia dependencia : dependencias){
                if (dependencia.getNt_choice() != null && !dependencia.getNt_choice().equals("")){
                    for (String elemento : dependencia.getNt_choice().split(",")){
                        NtDependencia nuevoElemento = new NtDependencia();
                        nuevoElemento.setElementoId(Integer.valueOf(elemento));
                        nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                        ntElementos.add(nuevoElemento);
                    }
                }
                if (dependencia.getNt_choice_option() != null && !dependencia.getNt_choice_option().equals("")){
                    for (String opcion : dependencia.getNt_choice_option().split(",")){
                        NtDependencia nuevaOption = new NtDependencia();
                        nuevaOption.setElementoId(Integer.valueOf(opcion));
                        nuevaOption.setElementoNombre("NtFormChoiceOption");
                        ntOptions.add(nuevaOption);
                    }
                }
                if (dependencia.getNt_image() != null && !dependencia.getNt_image().equals("")){
                    for (String elemento : dependencia.getNt_image().split(",")){
                        NtDependencia nuevoElemento = new NtDependencia();
                        nuevoElemento.setElementoId(Integer.valueOf(elemento));
                        nuevoElemento.setElementoNombre("NtFormImageResponse");
                        ntElementos.add(nuevoElemento);
                    }
                }
                if (dependencia.getNt_input_text() != null && !dependencia.getNt_input_text().equals("")){
                    for (String elemento : dependencia.getNt_input_text().split(",")){
                        NtDependencia nuevoElemento = new NtDependencia();
                        nuevoElemento.setElementoId(Integer.valueOf(elemento));
                        nuevoElemento.setElementoNombre("NtFormInputResponse");
                        ntElementos.add(nuevoElemento);
                    }
                }
                if (dependencia.getNt_lista() != null && !dependencia.getNt_lista().equals("")){
                    for (String elemento : dependencia.getNt_lista().split(",")){
                        NtDependencia nuevoElemento = new NtDependencia();
                        nuevoElemento.setElementoId(Integer.valueOf(elemento));
                        nuevoElemento.setElementoNombre("NtFormListResponse");
                        ntElementos.add(nuevoElemento);
                    }
                }
                if (dependencia.getNt_string() != null && !dependencia.getNt_string().equals("")){
                    for (String elemento : dependencia.getNt_string().split(",")){
                        NtDependencia nuevoElemento = new NtDependencia();
                        nuevoElemento.setElementoId(Integer.valueOf(elemento));
                        nuevoElemento.setElementoNombre("NtFormStringResponse");
                        ntElementos.add(nuevoElemento);
                    }
                }
            }
            // The owning choice comes from the option itself. This keeps the "choice" argument
            // order: option id, then 0.
            crearElementoBorrador(ntElementos, ntOptions, option.getChoice_id(), "choice", option.getChoice_option_id(),0);
        }
    }

}
