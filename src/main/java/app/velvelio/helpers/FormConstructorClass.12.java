package app.velvelio.helpers;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import app.velvelio.Formulario;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormStringResponse;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds and updates the on-screen form inside formItemList. Choice rows are LinearLayouts tagged
 * with their NtFormChoiceResponse, and each option view is tagged with its
 * NtFormChoiceOptionResponse. The methods below find choices by id and change their options'
 * checked state and visibility.
 */
public class FormConstructorClass implements FormConstructorInterface, AdapterView.OnItemSelectedListener, ShowDependentElementsInterface {
    Formulario formPrincipal;

    LinearLayout formItemList;

    // Mostrar las opciones seleccionadas de un elemento choice
    @Override
    public void mostrarTodos(int choice_id) {

        LinearLayout elemento_choice = findChoiceLayoutForChoiceId(choice_id);

        if(elemento_choice != null){
            NtFormChoiceResponse choice = (NtFormChoiceResponse) elemento_choice.getTag();
            // Choice type 3 is handled as a RadioGroup of RadioButtons, and every other type as
            // CheckBox children placed directly in the row.
            if(choice.getChoice_tipo() == 3){
                RadioGroup radioGroup = null;
                RadioButton radioButton;
                int size = elemento_choice.getChildCount();
                for(int i=0; i<size; i++){
                    // If a row held more than one RadioGroup, the last one would win. The later
                    // methods use the same lookup.
                    if(elemento_choice.getChildAt(i) instanceof RadioGroup){
                        radioGroup = (RadioGroup) elemento_choice.getChildAt(i);
                    }
                }
                if(radioGroup != null){
                    int size_radios = radioGroup.getChildCount();
                    for (int j=0; j<size_radios; j++){
                        radioButton = (RadioButton)radioGroup.getChildAt(j);
                        if(radioButton != null && radioButton.isChecked()){
                            radioButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else{
                CheckBox checkBoxButton;
                int size = elemento_choice.getChildCount();
                for(int i=0; i<size; i++){
                    if(elemento_choice.getChildAt(i) instanceof CheckBox){
                        checkBoxButton = (CheckBox) elemento_choice.getChildAt(i);
                        if(checkBoxButton != null && checkBoxButton.isChecked()){
                            checkBoxButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    // Ocultar todas las opciones de un elemento choice
    @Override
    public void OcultarTodosChoiceOption(int choice_id, int choice_opt_id, int case_type) {

        RadioButton selectedRadioButton = null;
        LinearLayout elemento_choice = findChoiceLayoutForChoiceId(choice_id);
        if(elemento_choice != null){
            NtFormChoiceResponse choice = (NtFormChoiceResponse) elemento_choice.getTag();
            if(choice.getChoice_tipo() == 3){
                RadioGroup radioGroup = null;
                RadioButton radioButton;
                int size = elemento_choice.getChildCount();
                for(int i=0; i<size; i++){
                    if(elemento_choice.getChildAt(i) instanceof RadioGroup){
                        radioGroup = (RadioGroup) elemento_choice.getChildAt(i);
                    }
                }
                if(radioGroup != null){
                    int size_radios = radioGroup.getChildCount();
                    for (int j=0; j<size_radios; j++){
                        radioButton = (RadioButton)radioGroup.getChildAt(j);
                        // Options without a tag are skipped. Any exception from a tag of another
                        // type is swallowed for that button alone.
                        if(radioButton != null && radioButton.getTag() != null){
                            try{
                                NtFormChoiceOptionResponse choice_opt = (NtFormChoiceOptionResponse) radioButton.getTag();
                                if(choice_opt.getChoice_option_id() != choice_opt_id){
                                    if(case_type == 2){
                                        radioButton.setSelected(false);
                                        radioButton.setChecked(false);
                                        if (choice.getChoiceShowHide() == false){
                                            radioButton.setVisibility(View.VISIBLE);
                                        }else{
                                            radioButton.setVisibility(View.GONE);
                                        }
                                    }else{
                                        radioButton.setSelected(true);
                                        radioButton.setChecked(true);
                                    }
                                } else{
                                    try{
                                        radioButton.setSelected(true);
                                        radioButton.setChecked(true);
                                    }catch(Exception e){}
                                    selectedRadioButton = radioButton;
                                }
                            }catch(Exception e){

                            }
                        }

                    }
                }
            }else{
                CheckBox checkBoxButton;
                int size = elemento_choice.getChildCount();
                for(int i=0; i<size; i++){
                    if(elemento_choice.getChildAt(i) instanceof CheckBox){
                        checkBoxButton = (CheckBox) elemento_choice.getChildAt(i);
                        if(checkBoxButton != null && checkBoxButton.isChecked()){
                            checkBoxButton.setSelected(false);
                            checkBoxButton.setChecked(false);
                        }
                    }
                }
            }
        }
        // This runs after the loop on purpose. When case_type is not 2, the loop checks every
        // other option in the same RadioGroup, and a later check can uncheck the matching button.
        // Re-checking it here makes the option with choice_opt_id the one left checked.
        if(selectedRadioButton != null){
            selectedRadioButton.setSelected(true);
            selectedRadioButton.setChecked(true);
        }
    }


    // Mostrar u ocultar las opciones seleccionadas de un elemento choice según choiceShowHide
    @Override
    public void mostarNoSeleccionados(int choice_id) {

        LinearLayout elemento_choice = findChoiceLayoutForChoiceId(choice_id);
        if(elemento_choice != null){
            NtFormChoiceResponse choice = (NtFormChoiceResponse) elemento_choice.getTag();
            if(choice.getChoice_tipo() == 3){
                RadioGroup radioGroup = null;
                RadioButton radioButton;
                int size = elemento_choice.getChildCount();
                for(int i=0; i<size; i++){
                    if(elemento_choice.getChildAt(i) instanceof RadioGroup){
                        radioGroup = (RadioGroup) elemento_choice.getChildAt(i);
                    }
                }
                if(radioGroup != null){
                    int size_radios = radioGroup.getChildCount();
                    for (int j=0; j<size_radios; j++){
                        radioButton = (RadioButton)radioGroup.getChildAt(j);
                        if(radioButton != null && radioButton.isChecked()){
                            if(choice.getChoiceShowHide()){
                                radioButton.setVisibility(View.GONE);
                            }else{
                                radioButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }else{
                CheckBox checkBoxButton;
                int size = elemento_choice.getChildCount();
                for(int i=0; i<size; i++){
                    if(elemento_choice.getChildAt(i) instanceof CheckBox){
                        checkBoxButton = (CheckBox) elemento_choice.getChildAt(i);
                        if(checkBoxButton != null && checkBoxButton.isChecked()){
                            if(choice.getChoiceShowHide()){
                                checkBoxButton.setVisibility(View.GONE);
                            }else{
                                checkBoxButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts newElement among the existing rows by its position value. If newElement is none of
     * the five handled types, new_pos stays 0.
     */
    public void crearElemento(NtFormObject newElement){
        List<View> itemsBeforeNew = new ArrayList<>();
        List<View> itemsAfterNew = new ArrayList<>();
        boolean added = false;
        int new_pos = 0;

        // Obtener la posición del nuevo elemento según su tipo
        if (newElement instanceof NtFormStringResponse) {
            new_pos = ((NtFormStringResponse) newElement).getString_item_posicion();
        }
        if (newElement instanceof NtFormImageResponse) {
            new_pos = ((NtFormImageResponse) newElement).getImagePosicionItem();
        }
        if (newElement instanceof NtFormInputResponse) {
            new_pos = ((NtFormInputResponse) newElement).getInput_posicion();
        }
        if (newElement instanceof NtFormChoiceResponse) {
            new_pos = ((NtFormChoiceResponse) newElement).getChoice_posicion();
        }
        if (newElement instanceof NtFormListResponse) {
            new_pos = ((NtFormListResponse) newElement).getList_posicion();
        }

        // Once added turns true it is never reset. The first child that triggers it and every
        // child after it go to itemsAfterNew, even if a later child has a smaller position.
        for (int i = 0; i < formItemList.getChildCount(); i++) {
            View child = formItemList.getChildAt(i);
            Object tag = child.getTag();

            // Determinar si el elemento es mayor que la nueva posición
            if (tag instanceof NtFormObject) {
                NtFormObject ntForm = (NtFormObject) tag;
                int posicion = 0;

                if (ntForm instanceof NtFormInputResponse) {
                    posicion = ((NtFormInputResponse) ntForm).getInput_posicion();
                } else if (ntForm instanceof NtFormChoiceResponse) {
                    posicion = ((NtFormChoiceResponse) ntForm).getChoice_posicion();
                } else if (ntForm instanceof NtFormListResponse) {
                    posicion = ((NtFormListResponse) ntForm).getList_posicion();
                }

                // A tie does not count as larger. An existing item with the same position as the
                // new one stays before it.
                if (posicion > new_pos) {
                    added = true;
                }
            } else if(child instanceof LinearLayout){
                LinearLayout internal = (LinearLayout) child;
                int internalChildCount = internal.getChildCount();
                for (int j = 0; j < internalChildCount; j++) {
                    View internalChild = internal.getChildAt(j);
                    // Si es un LinearLayout, buscar el botón de confirmar ubicación
                    if (internalChild instanceof LinearLayout) {
                        LinearLayout internalLinear = (LinearLayout) internalChild;
                        int addButtoInternalChildCount = internalLinear.getChildCount();
                        for (int k = 0; k < addButtoInternalChildCount; k++) {
                            View addButtonInternalChild = internalLinear.getChildAt(k);
                            if (addButtonInternalChild instanceof AppCompatButton) {
                                AppCompatButton button = (AppCompatButton) addButtonInternalChild;
                                if(String.valueOf(button.getText()).equals("Confirmar Ubicación")){
                                    added = true;
                                }
                            }
                        }
                    } else if(internalChild instanceof AppCompatButton){
                        AppCompatButton button = (AppCompatButton) internalChild;
                        if(button.getText().equals("Enviar")){
                            added = true;
                        }
                    }
                }
            }

            // Clasificar vistas en "antes" o "después" del nuevo elemento
            if (added) {
                itemsAfterNew.add(child);
            } else {
                itemsBeforeNew.add(child);
            }
        }
        // Limpiar el layout y reagregar en el nuevo orden
        formItemList.removeAllViews();

        // Reagregar los elementos anteriores al nuevo
        for (View view : itemsBeforeNew) {
            formItemList.addView(view);
        }

        // Agregar el nuevo elemento en su posición correspondiente
        formPrincipal.crearInput(newElement, 2);

        // Reagregar los elementos posteriores al nuevo
        for (View view : itemsAfterNew) {
            formItemList.addView(view);
        }
    }

    // Mostrar elementos a partir de un lector barras.
    @Override
    public void seleccionarBarCode(String[] listaBarcodes, String barcode) {

        LinearLayout elemento_choice;
        // Each entry should be a choice id as text. An entry that does not parse leaves choice_id
        // at 0, and that value is still looked up.
        for(int i=0; i<listaBarcodes.length; i++) {
            int choice_id = 0;
            try {
                choice_id = Integer.valueOf((String) listaBarcodes[i]);
            }catch (Exception e){}

            elemento_choice = findChoiceLayoutForChoiceId(choice_id);
            if(elemento_choice != null){
                NtFormChoiceResponse choice = (NtFormChoiceResponse) elemento_choice.getTag();
                if(choice.getChoice_tipo() == 3){
                    RadioGroup radioGroup = null;
                    RadioButton radioButton;
                    int size = elemento_choice.getChildCount();
                    for(int i2=0; i2<size; i2++){
                        if(elemento_choice.getChildAt(i2) instanceof RadioGroup){
                            radioGroup = (RadioGroup) elemento_choice.getChildAt(i2);
                        }
                    }
                    boolean find;
                    int option_id = 0;
                    if(radioGroup != null){
                        int size_radios = radioGroup.getChildCount();
                        for (int j=0; j<size_radios; j++){

                            radioButton = (RadioButton)radioGroup.getChildAt(j);
                            if(radioButton != null && radioButton.getTag() != null){
                                // Each radio button is handled in its own try, so one bad tag does
                                // not stop the scan of the group.
                                try{
                                    NtFormChoiceOptionResponse choice_opt = (NtFormChoiceOptionResponse) radioButton.getTag();
                                    find = false;
                                    if(choice_opt != null){
                                        // A matching barcode checks this button. In a RadioGroup
                                        // that also unchecks the previously checked one.
                                        if(choice_opt.getChoice_option_barcode() != null && choice_opt.getChoice_option_barcode().equals(barcode)){
                                            find = true;
                                            option_id = choice_opt.getChoice_option_id();
                                            radioButton.setSelected(true);
                                            radioButton.setChecked(true);
                                        }
                                    }
                                    if(find && choice_opt != null){
                                        if(choice_opt.getChoice_option_id() != option_id){
                                            radioButton.setSelected(false);
                                            radioButton.setChecked(false);
                                        }
                                    }
                                }catch(Exception e){

                                }
                            }

                        }
                    }
                }else{
                    CheckBox checkBox;
                    int size = elemento_choice.getChildCount();
                    for(int j=0; j<size; j++){
                        if(elemento_choice.getChildAt(j) instanceof CheckBox){
                            checkBox = (CheckBox) elemento_choice.getChildAt(j);
                            // The try is per checkbox, so a tag of another type or a failure in
                            // dependency handling skips only that option.
                            try {
                                NtFormChoiceOptionResponse choice_opt = (NtFormChoiceOptionResponse) checkBox.getTag();
                                // The stored option barcode is trimmed before comparing, and the
                                // scanned value is compared as given. The radio branch compares
                                // without trimming. Checkboxes are only ever checked here, so
                                // earlier scans stay selected.
                                if(choice_opt != null && choice_opt.getChoice_option_barcode() != null && choice_opt.getChoice_option_barcode().trim().equals(barcode)) {
                                    checkBox.setSelected(true);
                                    checkBox.setChecked(true);
                                    // The true branch shows each dependency of the option
                                    // directly. The false branch hands the choice and option to
                                    // crearDependenciaChoiceOption with three fresh empty lists,
                                    // and their contents are not used here.
                                    if(formPrincipal.tipoDependenciaFormulario()){
                                        Log.e("INICIO","Entra a comprobar dependencias antiguo ------------------------------------");
                                        if (choice_opt.getDependencias() != null && !choice_opt.getDependencias().isEmpty()) {
                                            for (NtDependencia dependencia : choice_opt.getDependencias()) {
                                                showDependentElement(dependencia);
                                            }
                                        }
                                    }else{
                                        Log.e("INICIO","Entra a comprobar dependencias nuevo ------------------------------------");
                                        try {
                                            LinkedList<NtDependencia> mostrarItems = new LinkedList<>();
                                            LinkedList<NtDependencia> ocultarItems = new LinkedList<>();
                                            LinkedList<NtDependencia> reiniciarItems = new LinkedList<>();
                                            formPrincipal.crearDependenciaChoiceOption(choice, choice_opt, mostrarItems, ocultarItems, reiniciarItems, null);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }catch (Exception e){

                            }
                        }
                    }
                }
            }
        }
    }

    // Mostrar elementos dependientes a partir de una lista de dependencias
    public void mostrarElementos(List<NtDependencia> canRemove, List<NtDependencia> canShow, int optionId, int choiceId) {

        if(canRemove!= null){
            for (NtDependencia type: canRemove) {
                showDependentElement(type);
            }
        }
        if (canShow != null) {
            formPrincipal.mostrarChoiceOption(formPrincipal.form, canShow, optionId, choiceId);
        }
    }

}
