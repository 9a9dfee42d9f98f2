package app.velvelio.helpers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.velvelio.BaseActivity;
import app.velvelio.Formulario;
import app.velvelio.R;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceOptionUserResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormListSonsResponse;
import app.velvelio.entities.responses.NtFormListUserResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FormConstructorClass implements AdapterView.OnItemSelectedListener, FormConstructorInterface, ShowDependentElementsInterface {

    private int errorLoadingResponse = 0;
    private NtFormUserResponse myUserResponse;
    LinearLayout formItemList;
    Formulario formPrincipal;
    BaseActivity activity;

    @Override
    public void hideDependentElement(NtDependencia dependencia) {
        int i;
        View view, view2;
        RadioButton selectRdb;
        LinearLayout linearTopNext = null;
        if (dependencia.getElementoNombre().equals("NtFormInputResponse")) {
            linearTopNext = findLayoutForObjectId(dependencia.getElementoId(), 1);
        } else if (dependencia.getElementoNombre().equals("NtFormChoiceResponse")) {
            //ACA SE BUSCA SI SE OCULTA EL CHOICE
            linearTopNext = findLayoutForObjectId(dependencia.getElementoId(), 2);
            if (linearTopNext != null) {
                // All options are hidden, not just the selected one. Each option's dependents and
                // children are hidden before the layout itself goes away.
                for (i = 0; i < linearTopNext.getChildCount(); i++) {
                    view = linearTopNext.getChildAt(i);
                    if (view instanceof RadioGroup) {
                        RadioGroup selectRgs = (RadioGroup) view;
                        for (int ipq = 0; ipq < selectRgs.getChildCount(); ipq++) {
                            view2 = selectRgs.getChildAt(ipq);
                            if (view2 instanceof RadioButton) {
                                selectRdb = (RadioButton) view2;
                                selectRdb.setVisibility(View.GONE);
                                // Every RadioButton and CheckBox inside a choice layout must carry
                                // an NtFormChoiceOptionResponse tag. Any other tag fails the cast,
                                // and a null tag fails on getDependencias.
                                NtFormChoiceOptionResponse choiceOptionResponse = (NtFormChoiceOptionResponse) selectRdb.getTag();
                                if (choiceOptionResponse.getDependencias() != null && !choiceOptionResponse.getDependencias().isEmpty()) {
                                    // ACA VEO LAS DEPENDENCIAS DEL CHOICE
                                    List<NtDependencia> myNtDependencias = choiceOptionResponse.getDependencias();
                                    for (NtDependencia dep : myNtDependencias) {
                                        hideDependentElement(dep);
                                    }
                                }
                                // VEO LOS HIJOS, CONSECUENTE A ESTO, DIRECTAMENTE ENTRE LOS HIJOS ME FIJO SI TIENEN DEPENDENCIAS.
                                buscarHijosChoiceYOcultar(choiceOptionResponse);
                            }
                        }
                    } else if (view instanceof CheckBox) {
                        CheckBox selectCkb = (CheckBox) view;
                        selectCkb.setVisibility(View.GONE);
                        NtFormChoiceOptionResponse choiceOptionResponse = (NtFormChoiceOptionResponse) selectCkb.getTag();
                        if (choiceOptionResponse.getDependencias() != null && !choiceOptionResponse.getDependencias().isEmpty()) {
                            List<NtDependencia> myNtDependencias = choiceOptionResponse.getDependencias();
                            for (NtDependencia dep : myNtDependencias) {
                                hideDependentElement(dep);
                            }
                        }
                        buscarHijosChoiceYOcultar(choiceOptionResponse);
                    }
                }
            }
        } else if (dependencia.getElementoNombre().equals("NtFormListResponse")) {
            linearTopNext = findLayoutForObjectId(dependencia.getElementoId(), 5);
            if (linearTopNext != null) {
                NtFormListResponse myListResponse = (NtFormListResponse) linearTopNext.getTag();
                // Only the item whose id equals the list's current value has its dependents
                // hidden, and the loop stops at the first match. A list with no matching value
                // hides only its own layout below.
                for (Item item : myListResponse.getItem()) {
                    if (String.valueOf(item.getItem_id()).equals(myListResponse.getValue())) {
                        if (item.getDependencias() != null) {
                            List<NtDependencia> myNtDependencias = item.getDependencias();
                            for (NtDependencia dep : myNtDependencias) {
                                hideDependentElement(dep);
                            }
                        }
                        buscarHijosListaYOcultar(item);
                        break;
                    }
                }
            }
        } else if (dependencia.getElementoNombre().equals("NtFormStringResponse")) {
            linearTopNext = findLayoutForObjectId(dependencia.getElementoId(), 3);
        } else if (dependencia.getElementoNombre().equals("NtFormImageResponse")) {
            linearTopNext = findLayoutForObjectId(dependencia.getElementoId(), 4);
        } else if (dependencia.getElementoNombre().equals("NtFormConsultResponse")) {
            linearTopNext = findLayoutForObjectId(dependencia.getElementoId(), 6);
        }
        // Every branch ends here, so the element's own layout is hidden last. Input, string, image
        // and consult types only get this step.
        if (linearTopNext != null) {
            linearTopNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void buscarHijosChoiceYOcultar(NtFormChoiceOptionResponse opcionChoice) {
        if (opcionChoice.getHijoChoiceId() != null) {
            String hijoChoiceIdAux = opcionChoice.getHijoChoiceId();
            // Children are hidden in this order: choices, images, choice options, lists, strings,
            // inputs.
            if (hijoChoiceIdAux.contains(",")) {
                String[] listaIdsChoice = hijoChoiceIdAux.split(",");
                for (int cont = 0; cont < listaIdsChoice.length; cont++) {
                    if (!listaIdsChoice[cont].equals("")) {
                        ocultar(Integer.valueOf(listaIdsChoice[cont]), "NtFormChoiceResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoChoiceIdAux), "NtFormChoiceResponse");
            }
        }
        if (opcionChoice.getHijoImagenId() != null) {
            String hijoImgAux = opcionChoice.getHijoImagenId();
            if (hijoImgAux.contains(",")) {
                String[] listaIdsImagen = hijoImgAux.split(",");
                for (int cont2 = 0; cont2 < listaIdsImagen.length; cont2++) {
                    if (!listaIdsImagen[cont2].equals("")) {
                        ocultar(Integer.valueOf(listaIdsImagen[cont2]), "NtFormImageResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoImgAux), "NtFormImageResponse");
            }
        }
        if (opcionChoice.getHijoChoiceOptionId() != null) {
            String hijoChoiceOptionIdAux = opcionChoice.getHijoChoiceOptionId();
            if (hijoChoiceOptionIdAux.contains(",")) {
                String[] listaIdsChoiceOption = hijoChoiceOptionIdAux.split(",");
                for (int cont3 = 0; cont3 < listaIdsChoiceOption.length; cont3++) {
                    if (!listaIdsChoiceOption[cont3].equals("")) {
                        ocultar(Integer.valueOf(listaIdsChoiceOption[cont3]), "NtFormChoiceOptionResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoChoiceOptionIdAux), "NtFormChoiceOptionResponse");
            }
        }
        if (opcionChoice.getHijoListId() != null) {
            String hijoListIdAux = opcionChoice.getHijoListId();
            if (hijoListIdAux.contains(",")) {
                String[] listaIdsList = hijoListIdAux.split(",");
                for (int cont5 = 0; cont5 < listaIdsList.length; cont5++) {
                    if (!listaIdsList[cont5].equals("")) {
                        ocultar(Integer.valueOf(listaIdsList[cont5]), "NtFormListResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoListIdAux), "NtFormListResponse");
            }
        }
        if (opcionChoice.getHijoStringId() != null) {
            String hijoStringIdAux = opcionChoice.getHijoStringId();
            if (hijoStringIdAux.contains(",")) {
                String[] listaIdsString = hijoStringIdAux.split(",");
                for (int cont6 = 0; cont6 < listaIdsString.length; cont6++) {
                    if (!listaIdsString[cont6].equals("")) {
                        ocultar(Integer.valueOf(listaIdsString[cont6]), "NtFormStringResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoStringIdAux), "NtFormStringResponse");
            }
        }
        if (opcionChoice.getHijoInputId() != null) {
            String hijoInputIdAux = opcionChoice.getHijoInputId();
            if (hijoInputIdAux.contains(",")) {
                String[] listaIdsInput = hijoInputIdAux.split(",");
                for (int cont7 = 0; cont7 < listaIdsInput.length; cont7++) {
                    if (!listaIdsInput[cont7].equals("")) {
                        ocultar(Integer.valueOf(listaIdsInput[cont7]), "NtFormInputResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoInputIdAux), "NtFormInputResponse");
            }
        }
    }

    @Override
    public void buscarHijosListaYOcultar(Item lista) {
        lista.getDependenciaNumHijos();
        if (lista.getHijoChoiceId() != null) {
            String hijoChoiceIdAux = lista.getHijoChoiceId();
            if (hijoChoiceIdAux.contains(",")) {
                String[] listaIdsChoice = hijoChoiceIdAux.split(",");
                for (int cont = 0; cont < listaIdsChoice.length; cont++) {
                    if (!listaIdsChoice[cont].equals("")) {
                        ocultar(Integer.valueOf(listaIdsChoice[cont]), "NtFormChoiceResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoChoiceIdAux), "NtFormChoiceResponse");
            }
        }
        if (lista.getHijoImagenId() != null) {
            String hijoImagenIdAux = lista.getHijoImagenId();
            if (hijoImagenIdAux.contains(",")) {
                String[] listaIdsImagen = hijoImagenIdAux.split(",");
                for (int cont2 = 0; cont2 < listaIdsImagen.length; cont2++) {
                    if (!listaIdsImagen[cont2].equals("")) {
                        ocultar(Integer.valueOf(listaIdsImagen[cont2]), "NtFormImageResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoImagenIdAux), "NtFormImageResponse");
            }
        }
        if (lista.getHijoChoiceOptionId() != null) {
            String hijoChoiceOptionIdAux = lista.getHijoChoiceOptionId();
            if (hijoChoiceOptionIdAux.contains(",")) {
                // A comma list of choice options goes through the bulk path instead of one ocultar
                // call per id.
                ocultarListaChoice(hijoChoiceOptionIdAux.split(","));
            } else {
                ocultar(Integer.valueOf(hijoChoiceOptionIdAux), "NtFormChoiceOptionResponse");
            }
        }
        if (lista.getHijoListId() != null) {
            String hijoListIdAux = lista.getHijoListId();
            if (hijoListIdAux.contains(",")) {
                String[] listaIdsList = hijoListIdAux.split(",");
                for (int cont5 = 0; cont5 < listaIdsList.length; cont5++) {
                    if (!listaIdsList[cont5].equals("")) {
                        ocultar(Integer.valueOf(listaIdsList[cont5]), "NtFormListResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoListIdAux), "NtFormListResponse");
            }
        }
        if (lista.getHijoStringId() != null) {
            String hijoStringIdAux = lista.getHijoStringId();
            if (hijoStringIdAux.contains(",")) {
                String[] listaIdsString = hijoStringIdAux.split(",");
                for (int cont6 = 0; cont6 < listaIdsString.length; cont6++) {
                    if (!listaIdsString[cont6].equals("")) {
                        ocultar(Integer.valueOf(listaIdsString[cont6]), "NtFormStringResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoStringIdAux), "NtFormStringResponse");
            }
        }
        if (lista.getHijoInputId() != null) {
             String hijoInputIdAux = lista.getHijoInputId();
            if (hijoInputIdAux.contains(",")) {
                String[] listaIdsInput = hijoInputIdAux.split(",");
                for (int cont7 = 0; cont7 < listaIdsInput.length; cont7++) {
                    if (!listaIdsInput[cont7].equals("")) {
                        ocultar(Integer.valueOf(listaIdsInput[cont7]), "NtFormInputResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoInputIdAux), "NtFormInputResponse");
            }
        }
    }

    /**
     * Builds a dependency for one child id and hides it. A choice option also needs its parent
     * choice id, resolved through formPrincipal, so it takes the two-argument overload.
     */
    private void ocultar(int elementoId, String elementoTipo) {
        NtDependencia miDep = new NtDependencia();
        //Choice Option necesita el choice id padre.
        miDep.setElementoId(elementoId);
        miDep.setElementoNombre(elementoTipo);
        if (miDep.getElementoNombre().equals("NtFormChoiceOptionResponse")) {
            int choiceId = formPrincipal.obtenerChoiceDeChoiceOption(miDep.getElementoId());
            hideDependentElement(choiceId, miDep);
        } else {
            hideDependentElement(miDep);
        }

    }

    private void ocultarListaChoice(String[] lista) {
        List<LinearLayout> myLinTop = obtenerListaLinearLayoutChoice(lista);
        hideDependentElement(myLinTop, lista);
    }

    @Override
    public void hideDependentElement(int padre, NtDependencia dependencia) {
        RadioButton selectA;
        LinearLayout linearTopNextA = null;

        if (dependencia.getElementoNombre().equals("NtFormChoiceResponse") || dependencia.getElementoNombre().equals("NtFormChoiceOptionResponse")) {
            // The layout is looked up by the parent choice id, not the option id. The option
            // itself is matched by choice_option_id in the loop below.
            linearTopNextA = findLayoutForObjectId(padre, 2);
            if (linearTopNextA != null) {
                for (int i = 0; i < linearTopNextA.getChildCount(); i++) {
                    View view = linearTopNextA.getChildAt(i);
                    if (view instanceof RadioGroup) {
                        RadioGroup selectRgA = (RadioGroup) view;

                        for (int cantOpcionAux = 0; cantOpcionAux < selectRgA.getChildCount(); cantOpcionAux++) {
                            View radioView = selectRgA.getChildAt(cantOpcionAux);
                            if (radioView instanceof RadioButton) {
                                selectA = (RadioButton) radioView;
                                NtFormChoiceOptionResponse choiceOptionResponse = (NtFormChoiceOptionResponse) selectA.getTag();
                                if (choiceOptionResponse.getChoice_option_id() == dependencia.getElementoId()) {
                                    if (choiceOptionResponse.getDependencias() != null && !choiceOptionResponse.getDependencias().isEmpty()) {
                                        List<NtDependencia> myNtDependencias = choiceOptionResponse.getDependencias();
                                        for (NtDependencia dep : myNtDependencias) {
                                            hideDependentElement(dep);
                                        }
                                    }
                                    selectA.setVisibility(View.GONE);
                                    buscarHijosChoiceYOcultar(choiceOptionResponse);
                                }
                            }
                        }
                    } else if (view instanceof CheckBox) {
                        CheckBox selectCkbA = (CheckBox) view;
                        NtFormChoiceOptionResponse choiceOptionResponse = (NtFormChoiceOptionResponse) selectCkbA.getTag();
                        if (choiceOptionResponse.getChoice_option_id() == dependencia.getElementoId()) {
                            if (choiceOptionResponse.getDependencias() != null && !choiceOptionResponse.getDependencias().isEmpty()) {
                                List<NtDependencia> myNtDependencias = choiceOptionResponse.getDependencias();
                                for (NtDependencia dep : myNtDependencias) {
                                    hideDependentElement(dep);
                                }
                            }
                            selectCkbA.setVisibility(View.GONE);
                            buscarHijosChoiceYOcultar(choiceOptionResponse);
                        }
                    }
                }


                // SECCION PARA HACER DESAPARECER EL LAYOUT PADRE DEL OBJETO CHOICE O CHOICE OPTION
                int cont = 0;
                // This second pass runs after the option has been hidden above, so it counts the
                // options still visible. With 3 options and 1 now gone, cont is 2 and the choice
                // stays shown. When cont reaches 0, the whole choice layout is hidden.
                for (int i = 0; i < linearTopNextA.getChildCount(); i++) {
                    View view = linearTopNextA.getChildAt(i);
                    if (view instanceof RadioGroup) {
                        RadioGroup selectRgA = (RadioGroup) view;

                        for (int cantOpcionAux = 0; cantOpcionAux < selectRgA.getChildCount(); cantOpcionAux++) {
                            View radioView = selectRgA.getChildAt(cantOpcionAux);
                            if (radioView instanceof RadioButton) {
                                selectA = (RadioButton) radioView;
                                NtFormChoiceOptionResponse choiceOptionResponse = (NtFormChoiceOptionResponse) selectA.getTag();
                                if (selectA.getVisibility() == View.VISIBLE) {
                                    cont++;
                                }
                            }
                        }
                    } else if (view instanceof CheckBox) {
                        CheckBox selectCkbA = (CheckBox) view;
                        NtFormChoiceOptionResponse choiceOptionResponse = (NtFormChoiceOptionResponse) selectCkbA.getTag();

                        if (selectCkbA.getVisibility() == View.VISIBLE) {
                            cont++;
                        }
                    }
                }
                if (cont == 0) {
                    linearTopNextA.setVisibility(View.GONE);
                }
                // This runs whenever the choice layout is found, even when nothing matched or the
                // layout stays visible.
                updateChoiceSearchEngine(linearTopNextA);
            }
        }

    }

    /**
     * Returns the choice layouts that own any of the given option ids. A layout is added once for
     * each matching id, so two options of the same choice put that layout in the list twice. Empty
     * ids never match.
     */
    protected List<LinearLayout> obtenerListaLinearLayoutChoice(String[] lista) {
        List<LinearLayout> myEsClass = new LinkedList<>();
        int cantidadComponentes = formItemList.getChildCount();
        for (int i = 0; i < cantidadComponentes; i++) {
            View view = formItemList.getChildAt(i);
            if (view instanceof LinearLayout) {
                LinearLayout linearLayoutI = (LinearLayout) view;
                Object tagObjcet = linearLayoutI.getTag();
                if (tagObjcet instanceof NtFormChoiceResponse) {
                    NtFormChoiceResponse myEsClassAux = (NtFormChoiceResponse) tagObjcet;
                    for (NtFormChoiceOptionResponse ff : myEsClassAux.getChoice_option()) {
                        for (int cont = 0; cont < lista.length; cont++) {
                            if (!lista[cont].equals("") && String.valueOf(ff.getChoice_option_id()).equals(lista[cont])) {
                                myEsClass.add(linearLayoutI);
                            }
                        }
                    }
                }
            }
        }
        return myEsClass;
    }


    protected LinearLayout findChoiceLayoutForOptionId(int choiceOptionId) {
        // Ids of 0 or less return null without searching.
        if (choiceOptionId <= 0) return null;

        // Get the number of child views of the form item list
        int listItemsCount = formItemList.getChildCount();

        // Only direct LinearLayout children of formItemList with an NtFormChoiceResponse tag are
        // searched, and the first choice holding the option wins.
        for (int view_idx = 0; view_idx < listItemsCount; view_idx++) {
            // Only LinearLayout children are considered
            View sysView = formItemList.getChildAt(view_idx);
            if (!(sysView instanceof LinearLayout)) continue;

            // Get the object attached to the LinearLayout tag attribute
            LinearLayout androidLinearLayoutView = (LinearLayout) sysView;
            Object tagObjcet = androidLinearLayoutView.getTag();

            if (!(tagObjcet instanceof NtFormChoiceResponse)) continue;

            NtFormChoiceResponse choiceElement = (NtFormChoiceResponse) tagObjcet;

            for (NtFormChoiceOptionResponse ff : choiceElement.getChoice_option()) {
                //entro a esta condicion cuando el choiceOptionId que le envio por parametro coincide con la opción del ciclo for iterado.
                if (ff.getChoice_option_id() == choiceOptionId) {
                    return androidLinearLayoutView;
                }
            }
        }
        return null;
    }

    protected LinearLayout findChoiceLayoutForChoiceValor(String choiceOptionName) {
        if (choiceOptionName == null) return null;

        // Get the number of child views of the form item list
        int listItemsCount = formItemList.getChildCount();

        for (int view_idx = 0; view_idx < listItemsCount; view_idx++) {
            // Only LinearLayout children are considered
            View sysView = formItemList.getChildAt(view_idx);
            if (!(sysView instanceof LinearLayout)) continue;

            // Get the object attached to the LinearLayout tag attribute
            LinearLayout androidLinearLayoutView = (LinearLayout) sysView;
            Object tagObjcet = androidLinearLayoutView.getTag();

            if (!(tagObjcet instanceof NtFormChoiceResponse)) continue;

            NtFormChoiceResponse choiceElement = (NtFormChoiceResponse) tagObjcet;

            for (NtFormChoiceOptionResponse ff : choiceElement.getChoice_option()) {
                //entro a esta condicion cuando el título de la opción coincide con el valor que le envio por parametro.
                if(ff.getChoice_option_titulo().equals(choiceOptionName)){
                    return androidLinearLayoutView;
                }
            }
        }
        return null;
    }

    protected LinearLayout findChoiceLayoutForChoiceId(int choiceId) {

        // Get the number of child views of the form item list
        int listItemsCount = formItemList.getChildCount();

        for (int view_idx = 0; view_idx < listItemsCount; view_idx++) {
            // Only LinearLayout children are considered
            View sysView = formItemList.getChildAt(view_idx);
            if (!(sysView instanceof LinearLayout)) continue;

            // Get the object attached to the LinearLayout tag attribute
            LinearLayout androidLinearLayoutView = (LinearLayout) sysView;
            Object tagObjcet = androidLinearLayoutView.getTag();

            if (!(tagObjcet instanceof NtFormChoiceResponse)) continue;

            NtFormChoiceResponse choiceElement = (NtFormChoiceResponse) tagObjcet;

            // Any exception while comparing ids skips this layout, and the search goes on with the
            // next one.
            try {
                if(choiceElement.getChoice_id() == (choiceId)){
                    return androidLinearLayoutView;
                }
            }catch (Exception e){

            }
        }
        return null;
    }

    @Override
    public void loadUserResponse(NtFormUserResponse userResponse) {

        // The response is stored before any loading starts.
        myUserResponse = userResponse;

        // When tipoDependenciaFormulario is false, the dependencies stored in the database are
        // applied for list answers and choices are shown. This happens before the values are
        // loaded below, so these steps always come first. Null choice entries are skipped.
        if (!formPrincipal.tipoDependenciaFormulario()) {
            for (NtFormListUserResponse aux : userResponse.getListResponseList()) {
                List<Dependencia> existeDependencia = formPrincipal.obtenerListaDependenciasBD(formPrincipal.tokenForm, aux.getItemId(), 1);

                if (!existeDependencia.isEmpty()) {
                    crearElementosNuevosBorrador(existeDependencia, aux.getItemId());
                }
            }
            for (NtFormChoiceOptionUserResponse aux : userResponse.getChoiceResponseList()) {
                if (aux != null) {
                    mostrar(Integer.valueOf(aux.getChoice_id()), aux);
                }

            }
        }

        // Lists load first, then choices, then inputs.
        loadListResponses(userResponse.getListResponseList());
        loadChoiceResponses(userResponse.getChoiceResponseList());
        loadInputResponses(userResponse.getInputResponseList());

        // Alerts user if some responses weren't loaded
        if (errorLoadingResponse > 0) {
            getActivity().createSimpleAlert(
                    getActivity().getResources().getQuantityString(R.plurals.error_not_loaded_fields, errorLoadingResponse, errorLoadingResponse), null, false)
                    .create().show();
        }
    }


    // Method to fill the AutoRespuesta Form
    @Override
    public void loadUserResponseAutoRespuesta(NtFormUserResponse userResponse) {
        // The order here is inputs, then choices, then lists. This differs from loadUserResponse.
        loadInputAutoRespuesta(userResponse.getInputResponseList());
        loadChoiceAutoRespuesta(userResponse.getChoiceResponseList());
        loadListAutoRespuesta(userResponse.getListResponseList());
    }

    private void loadListResponses(ArrayList<NtFormListUserResponse> listResponses) {
        for (NtFormListUserResponse aux : listResponses) {
            // A list id with no layout on screen is counted as a load error and skipped. The
            // remaining answers still load.
            LinearLayout linearListResponse = (LinearLayout) findLayoutForObjectId(aux.getListId(), 5);
            if (linearListResponse == null) {
                errorLoadingResponse++;
                continue;
            }
            NtFormListResponse myListResponse = (NtFormListResponse) linearListResponse.getTag();
            // The list layout must contain a view tagged "relative_aux" whose first child is the
            // TextView showing the chosen title.
            RelativeLayout relative = (RelativeLayout) linearListResponse.findViewWithTag("relative_aux");
            TextView textView = (TextView) relative.getChildAt(0);
            // The stored value is the item id as text, for example item 42 becomes "42".
            // hideDependentElement compares against this same text form when it picks a list's
            // selected item, so both sides must stay strings.
            myListResponse.setValue(String.valueOf(aux.getItemId()));
            // First hide the dependents of every item, then show only the chosen item's dependents
            // below. If the order were reversed, the chosen item's dependents would be hidden
            // again whenever another item shares them.
            for(Item item : myListResponse.getItem()){
                if (item.getDependencias() != null) {
                    List<NtDependencia> myNtDependencias = item.getDependencias();
                    for (NtDependencia dep : myNtDependencias) {
                        hideDependentElement(dep);
                    }
                }
            }
            // Only the first item with the answered id is applied. If no item matches, the title
            // text is left unchanged and no dependents are shown.
            for (Item item : myListResponse.getItem()) {
                if (item.getItem_id() == aux.getItemId()) {
                    textView.setText(item.getItem_titulo());

                    if (item.getDependencias() != null) {
                        List<NtDependencia> myNtDependencias = item.getDependencias();
                        for (NtDependencia dep : myNtDependencias) {
                            showDependentElement(dep);
                        }
                    }else{

                        // An item without in-memory dependencies falls back to the dependencies
                        // stored in the database for this form token and item id.
                        List<Dependencia> existeDependencia = formPrincipal.obtenerListaDependenciasBD(formPrincipal.tokenForm, item.getItem_id(), 1);
                        if(!existeDependencia.isEmpty()){
                            formPrincipal.crearElementosNuevos(existeDependencia, item.getItem_id());
                        }

                    }

                    break;
                }
            }

            boolean dependencia = formPrincipal.tipoDependenciaFormulario();

            // The child list is filled using the answered item id as the father. The loader is
            // chosen by tipoDependenciaFormulario.
            NtFormListSonsResponse listSon = myListResponse.getHijoMayor();
            if (listSon != null) {
                if (dependencia) {
                    loadItemsByFather(listSon.getHijo_list_id(), aux.getItemId());
                } else {
                    loadItemsByFather2(listSon.getHijo_list_id(), aux.getItemId(), false);
                }
            }
        }
    }

}
