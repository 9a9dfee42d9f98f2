package app.velvelio.helpers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import app.velvelio.Formulario;
import app.velvelio.R;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.util.Utiles;
import java.util.List;

/**
 * Shows, hides and removes the layouts of form elements that depend on a choice option or a list
 * item. Layouts are located with findLayoutForObjectId(id, type), where the type code follows the
 * element kind as used throughout this class: 1 input, 2 choice, 3 string, 4 image, 5 list, 6
 * consult.
 */
public class FormConstructorClass implements FormConstructorInterface,
        AdapterView.OnItemSelectedListener, ShowDependentElementsInterface {

    /**
     * Parent container that deleteDependentElement detaches layouts from.
     */
    LinearLayout formItemList;
    /**
     * Source of the form token for database lookups, and passed to Utiles when a choice option's
     * children must be shown from stored data.
     */
    Formulario formPrincipal;


    //Metodos de elementos dependientes
    public void showDependentElement(NtDependencia dependencia) {

        // Dispatches on the element's class name as a plain string. A name matching none of the
        // branches is ignored and nothing is shown.
        if (dependencia.getElementoNombre().equals("NtFormInputResponse")) {
            LinearLayout layout = findLayoutForObjectId(dependencia.getElementoId(), 1);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        } else if (dependencia.getElementoNombre().equals("NtFormChoiceResponse")) {
            // For a choice, the layout alone is not enough: every checked option's own dependents
            // are revealed too, recursively, so nested chains open in one call.
            LinearLayout layout = findLayoutForObjectId(dependencia.getElementoId(), 2);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
                for (int m = 0; m < layout.getChildCount(); m++) {

                    if (layout.getChildAt(m) instanceof RadioGroup) {
                        RadioGroup choiceRadioGroup = (RadioGroup) layout.getChildAt(m);

                        for (int j = 0; j < choiceRadioGroup.getChildCount(); j++) {

                            //Si es un RadioButton
                            if (choiceRadioGroup.getChildAt(j) instanceof RadioButton) {
                                RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(j);
                                // A radio option counts as active when it is either selected or
                                // checked. Only a checked one replays the click handler, so
                                // selection side effects run again for it.
                                if(choiceRadioButton.isSelected()||choiceRadioButton.isChecked()){
                                    NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceRadioButton.getTag());
                                    if(choiceRadioButton.isChecked()){
                                        new OnRadioButtonSelect(this).onClick(choiceRadioButton);
                                    }

                                    // An option's explicit dependency list takes priority. Utiles
                                    // is used only when that list is null or empty but the option
                                    // reports child elements.
                                    if (optionChoice.getDependencias() != null && !optionChoice.getDependencias().isEmpty()) {
                                        for (NtDependencia hijo : optionChoice.getDependencias()) {
                                            showDependentElement(hijo);
                                        }
                                    } else if (optionChoice.getDependenciaNumHijos() > 0) {
                                        Utiles.mostrarDependenciaChoiceOption(optionChoice, formPrincipal);
                                    }
                                }

                                // Every radio option in the group is made visible, checked or not.
                                choiceRadioButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else if(layout.getChildAt(m) instanceof  CheckBox){
                        CheckBox choiceCheckButton=(CheckBox)layout.getChildAt(m);

                        if(choiceCheckButton.isChecked()){
                            NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceCheckButton.getTag());

                            if (optionChoice.getDependencias() != null && !optionChoice.getDependencias().isEmpty()) {
                                for (NtDependencia hijo : optionChoice.getDependencias()) {
                                    showDependentElement(hijo);
                                }
                            } else if (optionChoice.getDependenciaNumHijos() > 0) {
                                Utiles.mostrarDependenciaChoiceOption(optionChoice, formPrincipal);
                            }
                        }

                        // Every checkbox in the layout is made visible, checked or not.
                        choiceCheckButton.setVisibility(View.VISIBLE);
                    }
                }

                // Recount after revealing options, since the counters count only visible options.
                updateChoiceSearchEngine(layout);
            }
        } else if (dependencia.getElementoNombre().equals("NtFormListResponse")) {
            LinearLayout layout = findLayoutForObjectId(dependencia.getElementoId(), 5);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);

                // The tag of a type-5 layout must be an NtFormListResponse; any other tag throws
                // here.
                NtFormListResponse choiceItemList = (NtFormListResponse) layout.getTag();

                Item itemDefecto = null;

                for (Item item : choiceItemList.getItem()) {
                    // The list's value is compared as a string with the item id, so item id 7
                    // matches value "7". With no match, no item's dependents are revealed.
                    if (String.valueOf(item.getItem_id()).equals(choiceItemList.getValue())) {
                        itemDefecto = item;
                        break;
                    }
                }

                if (itemDefecto != null && itemDefecto.getDependencias() != null && !itemDefecto.getDependencias().isEmpty()) {
                    for (NtDependencia itemChild : itemDefecto.getDependencias()) {
                        showDependentElement(itemChild);
                    }
                }


            }
        } else if (dependencia.getElementoNombre().equals("NtFormStringResponse")) {
            LinearLayout layout = findLayoutForObjectId(dependencia.getElementoId(), 3);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        } else if (dependencia.getElementoNombre().equals("NtFormImageResponse")) {
            LinearLayout layout = findLayoutForObjectId(dependencia.getElementoId(), 4);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        } else if(dependencia.getElementoNombre().equals("NtFormConsultResponse")){
            LinearLayout layout=findLayoutForObjectId(dependencia.getElementoId(),6);
            if (layout!=null){
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    //MOSTRAR ELEMENTO DEPENDIENTE O HIJO DE UN CHOICE OPCION
    public void showDependentElement(int id, NtDependencia hijo) {

        // Acts only for choice or choice-option dependencies; any other element name leaves the
        // view untouched.
        if (hijo.getElementoNombre().equals("NtFormChoiceResponse")
                || hijo.getElementoNombre().equals("NtFormChoiceOptionResponse")) {

            LinearLayout layout = findLayoutForObjectId(id, 2);
            if(layout!=null){
                layout.setVisibility(View.VISIBLE);
            }

            for (int m = 0; m < layout.getChildCount(); m++) {

                if (layout.getChildAt(m) instanceof RadioGroup) {

                    RadioGroup choiceRadioGroup = (RadioGroup) layout.getChildAt(m);


                    for (int j = 0; j < choiceRadioGroup.getChildCount(); j++) {

                        //Si es un RadioButton
                        if (choiceRadioGroup.getChildAt(j) instanceof RadioButton) {

                            RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(j);

                            NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceRadioButton.getTag());

                            if (optionChoice != null) {

                                // Both ids go through String.valueOf, so a numeric option id 42
                                // matches an element id given as 42 or "42".
                                if (String.valueOf(optionChoice.getChoice_option_id())
                                        .equals(String.valueOf(hijo.getElementoId()))) {

                                    // The matched option's own dependents are opened only when it
                                    // is already checked. An unchecked match is shown without
                                    // expanding its children.
                                    if (choiceRadioButton.isChecked() && optionChoice.getDependencias() != null
                                            && !optionChoice.getDependencias().isEmpty()) {

                                        for (NtDependencia items : optionChoice.getDependencias()) {
                                            showDependentElement(items);
                                        }
                                    }

                                    choiceRadioButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                else if(layout.getChildAt(m) instanceof CheckBox){

                    CheckBox choiceCheckButton=(CheckBox)layout.getChildAt(m);

                    NtFormChoiceOptionResponse optionChoice=(NtFormChoiceOptionResponse)choiceCheckButton.getTag();

                    if(optionChoice!=null){
                        if(String.valueOf(optionChoice.getChoice_option_id()).equals(String.valueOf(hijo.getElementoId()))){

                            if(choiceCheckButton.isChecked() && optionChoice.getDependencias()!= null && !optionChoice.getDependencias().isEmpty()){

                                for(NtDependencia items:optionChoice.getDependencias()){
                                    showDependentElement(items);
                                }
                            }

                            choiceCheckButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            updateChoiceSearchEngine(layout);
        }
    }

    //ACTUALIZAR EL MOTOR DE BUSQUEDA AL MOSTRAR U OCULTAR HIJOS
    public void updateChoiceSearchEngine(LinearLayout choiceLayout) {

        // Any exception is swallowed and the labels keep their old text. This includes a tag that
        // is not an NtFormChoiceResponse and a missing label view.
        try {
            String numeroRespuestasSeleccionadas = "";
            String numeroRespuestasPermitidas = "";
            float porcentajeFinal = 0;

            if (choiceLayout != null) {

                NtFormChoiceResponse choiceData = (NtFormChoiceResponse) choiceLayout.getTag();

                if (choiceData != null
                        && choiceData.getChoiceViewWithSearchEngine() != null
                        && choiceData.getChoiceViewWithSearchEngine()) {

                    int opcionesVisibles = 0;
                    int opcionesSeleccionadas = 0;


                    for (int m = 0; m < choiceLayout.getChildCount(); m++) {

                        View layoutChildren = (choiceLayout.getChildAt(m));

                        // Choice type 2 keeps its checkboxes as direct children of the layout. Any
                        // other type is counted through the radio buttons inside a RadioGroup.
                        if (choiceData.getChoice_tipo() == 2) {

                            // Hidden options are left out of both counts, so hiding a dependent
                            // option lowers the denominator as well as the numerator.
                            if (layoutChildren instanceof CheckBox && layoutChildren.getVisibility() == View.VISIBLE) {

                                CheckBox choiceCheckButton = (CheckBox) layoutChildren;
                                opcionesVisibles++;

                                if (choiceCheckButton.isChecked()) {
                                    opcionesSeleccionadas++;
                                }
                            }
                        } else {
                            if (layoutChildren instanceof RadioGroup) {

                                RadioGroup choiceRadioGroup = (RadioGroup) layoutChildren;

                                for (int j = 0; j < choiceRadioGroup.getChildCount(); j++) {

                                    //Si es un RadioButton
                                    if (choiceRadioGroup.getChildAt(j) instanceof RadioButton) {

                                        RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(j);

                                        if (choiceRadioButton.getVisibility() == View.VISIBLE) {
                                            opcionesVisibles++;

                                            if (choiceRadioButton.isChecked()) {
                                                opcionesSeleccionadas++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    TextView textNumeroRespuestasPermitidas = choiceLayout.findViewById(R.id.textAllowOptions2);
                    TextView textNumeroRespuestasSeleccionadas = choiceLayout.findViewById(R.id.textSelectedOptions2);
                    TextView textPorcentajeSeleccionadas = choiceLayout.findViewById(R.id.textPercentSelection2);

                    // The division is done in double. For example, 3 selected of 4 visible gives
                    // 75.0, shown as "75 %", and 1 of 3 gives 33.33, shown as "33 %". With 0
                    // visible options, 0 * 100.0 / 0 is NaN rather than an exception.
                    porcentajeFinal = (float) (opcionesSeleccionadas * 100.0 / opcionesVisibles);

                    numeroRespuestasSeleccionadas = opcionesSeleccionadas + "";
                    numeroRespuestasPermitidas = opcionesVisibles + "";


                    textPorcentajeSeleccionadas.setText(String.format("%.0f", porcentajeFinal) + " %");
                    textNumeroRespuestasSeleccionadas.setText(numeroRespuestasSeleccionadas);
                    textNumeroRespuestasPermitidas.setText(numeroRespuestasPermitidas);
                }
            }
        } catch (Exception ex) {

        }
    }


    //Ocultar los hijos del item seleccionado de la lista
    public void ocultarListItemSelected(int elementHideId) {

        LinearLayout itemListLayout = findLayoutForObjectId(elementHideId, 5);

        if (itemListLayout != null) {
            NtFormListResponse itemList = (NtFormListResponse) itemListLayout.getTag();

            Item itemDefecto = null;

            for (Item item : itemList.getItem()) {
                if (String.valueOf(item.getItem_id()).equals(itemList.getValue())) {
                    itemDefecto = item;
                    break;
                }
            }

            if (itemDefecto != null) {

                // A non-null dependency list is used exclusively, even when it is empty. The hijo
                // id fields and the database are consulted only when that list is null.
                if (itemDefecto.getDependencias() != null) {
                    for (NtDependencia dependenciaOculta : itemDefecto.getDependencias()) {
                        hideDependentElement(dependenciaOculta);
                    }
                } else if (itemDefecto.getHijoChoiceOptionId() == null &&
                        itemDefecto.getHijoChoiceId() == null &&
                        itemDefecto.getHijoInputId() == null &&
                        itemDefecto.getHijoImagenId() == null &&
                        itemDefecto.getHijoListId() == null &&
                        itemDefecto.getHijoStringId() == null) {


                    // Children are looked up in the local database by form token and item id only
                    // when all six hijo id fields are null. The results are written back onto the
                    // item before it is searched.
                    List<Dependencia> dependencias =
                            formPrincipal.obtenerListaDependenciasBD(formPrincipal.tokenForm, itemDefecto.getItem_id(), 1);


                    for (Dependencia dependenciaBD : dependencias) {

                        if (dependenciaBD.getNt_choice() != null) {
                            if (itemDefecto.getHijoChoiceId() != null) {
                                itemDefecto.setHijoChoiceId(dependenciaBD.getNt_choice());
                            } else {
                                itemDefecto.setHijoChoiceId("," + dependenciaBD.getNt_choice());
                            }
                        }


                        if (dependenciaBD.getNt_choice_option() != null) {
                            if (itemDefecto.getHijoChoiceOptionId() != null) {
                                itemDefecto.setHijoChoiceOptionId(dependenciaBD.getNt_choice_option());
                            } else {
                                itemDefecto.setHijoChoiceOptionId("," + dependenciaBD.getNt_choice_option());
                            }
                        }

                        if (dependenciaBD.getNt_image() != null) {
                            if (itemDefecto.getHijoImagenId() == null) {
                                itemDefecto.setHijoImagenId(dependenciaBD.getNt_image());
                            } else {
                                itemDefecto.setHijoImagenId("," + dependenciaBD.getNt_image());
                            }
                        }


                        if (dependenciaBD.getNt_input_text() != null) {
                            if (itemDefecto.getHijoInputId() == null) {
                                itemDefecto.setHijoInputId(dependenciaBD.getNt_input_text());
                            } else {
                                itemDefecto.setHijoInputId("," + dependenciaBD.getNt_input_text());
                            }
                        }

                        if (dependenciaBD.getNt_string() != null) {
                            if (itemDefecto.getHijoStringId() != null) {
                                itemDefecto.setHijoStringId(dependenciaBD.getNt_string());
                            } else {
                                itemDefecto.setHijoStringId("," + dependenciaBD.getNt_string());
                            }
                        }

                        if (dependenciaBD.getNt_lista() != null) {
                            if (itemDefecto.getHijoListId() != null) {
                                itemDefecto.setHijoListId(dependenciaBD.getNt_lista());
                            } else {
                                itemDefecto.setHijoListId("," + dependenciaBD.getNt_lista());
                            }
                        }
                    }

                    buscarHijosListaYOcultar(itemDefecto);

                } else {
                    // At least one hijo id is already set, so the item is searched without reading
                    // the database.
                    buscarHijosListaYOcultar(itemDefecto);
                }
            }

        }
    }


    //METODOS QUE BUSCAN HIJOS Y SUB HIJOS Y LOS OCULTAN
    public void hideDependentElement(List<LinearLayout> hijos, String[] elementos) {
        LinearLayout layout;
        for (LinearLayout hijo : hijos) {

            for (int i = 0; i < elementos.length; i++) {
                // Empty ids and null layouts are skipped.
                if (!elementos[i].equals("") && hijo != null) {
                    layout = hijo;

                    //TOMO TODO LOS CHOICE OPTION DE ESE CHOICE
                    for (int m = 0; m < layout.getChildCount(); m++) {

                        if (layout.getChildAt(m) instanceof RadioGroup) {

                            RadioGroup choiceRadioGroup = (RadioGroup) layout.getChildAt(m);


                            for (int j = 0; j < choiceRadioGroup.getChildCount(); j++) {

                                //Si es un RadioButton
                                if (choiceRadioGroup.getChildAt(j) instanceof RadioButton) {

                                    RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(j);

                                    NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceRadioButton.getTag());

                                    // Descendants are hidden before the option itself. That way,
                                    // nested dependents of an option that disappears are never
                                    // left visible.
                                    if (String.valueOf(optionChoice.getChoice_option_id()).equals(elementos[i])) {

                                        if (optionChoice.getDependencias() != null && !optionChoice.getDependencias().isEmpty()) {
                                            for (NtDependencia items : optionChoice.getDependencias()) {
                                                hideDependentElement(items);
                                            }
                                        }

                                        choiceRadioButton.setVisibility(View.GONE);

                                        buscarHijosChoiceYOcultar(optionChoice);
                                    }
                                }
                            }
                        } else if (layout.getChildAt(m) instanceof CheckBox) {

                            CheckBox choiceCheckButton;
                            choiceCheckButton = (CheckBox) layout.getChildAt(m);

                            NtFormChoiceOptionResponse optionChoice = (NtFormChoiceOptionResponse) choiceCheckButton.getTag();

                            if (String.valueOf(optionChoice.getChoice_option_id()).equals(elementos[i])) {

                                if (optionChoice.getDependencias() != null && !optionChoice.getDependencias().isEmpty()) {
                                    for (NtDependencia items : optionChoice.getDependencias()) {
                                        hideDependentElement(items);
                                    }
                                }

                                choiceCheckButton.setVisibility(View.GONE);

                                buscarHijosChoiceYOcultar(optionChoice);
                            }
                        }
                    }

                    // Despite its name, this counts the options still VISIBLE. The whole choice is
                    // hidden only when that count is 0.
                    int childGoneCounter = 0;

                    // The recount runs once per id in elementos, after that id's options have been
                    // hidden.
                    for (int m = 0; m < layout.getChildCount(); m++) {

                        if (layout.getChildAt(m) instanceof RadioGroup) {

                            RadioGroup choiceRadioGroup = (RadioGroup) layout.getChildAt(m);


                            for (int j = 0; j < choiceRadioGroup.getChildCount(); j++) {

                                //Si es un RadioButton
                                if (choiceRadioGroup.getChildAt(j) instanceof RadioButton) {

                                    RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(j);

                                    NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceRadioButton.getTag());

                                    if (choiceRadioButton.getVisibility() == View.VISIBLE) {
                                        childGoneCounter++;
                                    }
                                }
                            }
                        } else if (layout.getChildAt(m) instanceof CheckBox) {

                            CheckBox choiceCheckButton;
                            choiceCheckButton = (CheckBox) layout.getChildAt(m);

                            NtFormChoiceOptionResponse optionChoice = (NtFormChoiceOptionResponse) choiceCheckButton.getTag();

                            if (choiceCheckButton.getVisibility() == View.VISIBLE) {
                                childGoneCounter++;
                            }
                        }
                    }

                    if (childGoneCounter == 0) {
                        layout.setVisibility(View.GONE);
                    }


                    // Refresh the counters and percentage so they reflect the options just hidden.
                    updateChoiceSearchEngine(layout);
                }
            }
        }
    }


    public void seleccionarChoiceUbicacion(int idLayout, int idDependencia) {

        LinearLayout layout = findLayoutForObjectId(idLayout, 2);

        for (int i = 0; i < layout.getChildCount(); i++) {

            if (layout.getChildAt(i) instanceof LinearLayout) {

                LinearLayout linearArribaAbajo = (LinearLayout) layout.getChildAt(i);

                int childCount = linearArribaAbajo.getChildCount();

                for (int k = 0; k < childCount; k++) {

                    if (linearArribaAbajo.getChildAt(childCount) instanceof RadioGroup) {

                        RadioGroup choiceRadioGroup = (RadioGroup) layout.getChildAt(i);


                        for (int m = 0; m < choiceRadioGroup.getChildCount(); m++) {

                            //Si es un RadioButton
                            if (choiceRadioGroup.getChildAt(m) instanceof RadioButton) {

                                RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(m);

                                NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceRadioButton.getTag());
                                choiceRadioButton.setChecked(true);
                                choiceRadioButton.setSelected(true);
                            }
                        }
                    } else if (linearArribaAbajo.getChildAt(childCount) instanceof CheckBox) {

                        CheckBox choiceCheckButton;
                        choiceCheckButton = (CheckBox) layout.getChildAt(i);

                        NtFormChoiceOptionResponse optionChoice = (NtFormChoiceOptionResponse) choiceCheckButton.getTag();
                        choiceCheckButton.setSelected(true);
                        choiceCheckButton.setChecked(true);
                    }
                }
            }
        }
    }

    //MÉTODOS PARA ELIMINAR ELEMENTOS
    public void deleteDependentElement(NtDependencia dependenciaBD) {

        LinearLayout layout = null;


        if (dependenciaBD.getElementoNombre().equals("NtFormInputResponse")) {
            layout = findLayoutForObjectId(dependenciaBD.getElementoId(), 1);
        } else if (dependenciaBD.getElementoNombre().equals("NtFormChoiceResponse")) {

            // For a choice, the descendants of every option are hidden, whether checked or not,
            // before the layout is removed.
            layout = findLayoutForObjectId(dependenciaBD.getElementoId(), 2);

            if (layout != null) {
                for (int i = 0; i < layout.getChildCount(); i++) {

                    if (layout.getChildAt(i) instanceof RadioGroup) {

                        RadioGroup choiceRadioGroup = (RadioGroup) layout.getChildAt(i);

                        for (int j = 0; j < choiceRadioGroup.getChildCount(); j++) {

                            //Si es un RadioButton
                            if (choiceRadioGroup.getChildAt(j) instanceof RadioButton) {

                                RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(j);

                                NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceRadioButton.getTag());

                                // lista de dependeuncias con las opciones del choice
                                if (optionChoice.getDependencias() != null && !optionChoice.getDependencias().isEmpty()) {

                                    for (NtDependencia items : optionChoice.getDependencias()) {
                                        hideDependentElement(items);
                                    }
                                }
                                //busca todos los hijos
                                buscarHijosChoiceYOcultar(optionChoice);
                            }
                        }
                    } else if (layout.getChildAt(i) instanceof CheckBox) {

                        CheckBox choiceCheckButton;
                        choiceCheckButton = (CheckBox) layout.getChildAt(i);

                        NtFormChoiceOptionResponse optionChoice = (NtFormChoiceOptionResponse) choiceCheckButton.getTag();
                        if (optionChoice.getDependencias() != null && !optionChoice.getDependencias().isEmpty()) {

                            for (NtDependencia items : optionChoice.getDependencias()) {
                                hideDependentElement(items);
                            }
                        }
                        buscarHijosChoiceYOcultar(optionChoice);
                    }
                }
            }
        } else if (dependenciaBD.getElementoNombre().equals("NtFormListResponse")) {

            // For a list, only the descendants of the currently selected item are hidden.
            layout = findLayoutForObjectId(dependenciaBD.getElementoId(), 5);
            if (layout != null) {
                NtFormListResponse choiceItemList = (NtFormListResponse) layout.getTag();

                Item itemDefecto = null;

                for (Item item : choiceItemList.getItem()) {
                    if (String.valueOf(item.getItem_id()).equals(choiceItemList.getValue())) {
                        itemDefecto = item;
                        break;
                    }
                }

                if (itemDefecto != null) {

                    if (itemDefecto.getDependencias() != null) {
                        for (NtDependencia items : itemDefecto.getDependencias()) {
                            hideDependentElement(items);
                        }
                    }

                    buscarHijosListaYOcultar(itemDefecto);
                }

            }
        }

        else if (dependenciaBD.getElementoNombre().equals("NtFormStringResponse")) {

            layout = findLayoutForObjectId(dependenciaBD.getElementoId(), 3);

        } else if (dependenciaBD.getElementoNombre().equals("NtFormImageResponse")) {

            layout = findLayoutForObjectId(dependenciaBD.getElementoId(), 4);

        }
        else if (dependenciaBD.getElementoNombre().equals("NtFormConsultResponse")){
                layout=findLayoutForObjectId(dependenciaBD.getElementoId(),6);
        }

        // After removal, the same dependency is processed again. The recursion stops only when
        // findLayoutForObjectId returns null for it, so that lookup must stop finding a layout
        // once the layout is detached from formItemList.
        if (layout != null) {
            formItemList.removeView(layout);
            deleteDependentElement(dependenciaBD);
        }
    }


}
