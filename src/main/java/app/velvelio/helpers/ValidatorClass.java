/*
 * Checks form layouts whose direct-child LinearLayouts carry NtForm model objects as tags, and
 * shows or clears ErrorTextView messages tagged "error". validate is the full pass: per child it
 * clears the old message, skips hidden children, and dispatches by tag type to validateInput,
 * validateChoice or validateLista, then checks the location confirmation checkbox. Choice checks
 * also write back into the model: they set the choice's value, options, timestamp and location
 * from the checked views. validatePin and validateControlHorario are narrower passes over the same
 * children. The constructor's Activity supplies string resources and must be a Formulario for
 * choice checks.
 */
package app.velvelio.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import app.velvelio.DTO.PinDTO;
import app.velvelio.Formulario;
import app.velvelio.R;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceOptionUserResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.views.ErrorTextView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no validation results between calls. Its only other state is formPrincipal, which the
 * choice methods reassign from the Activity on every call.
 */
public class ValidatorClass implements ValidatorInterface {
    /**
     * Set as the tag on every error view this class adds. removeErrorStatic finds the view to
     * delete by this same value, so both sides must keep using it.
     */
    public static final String TAG_ERROR = "error";
    /**
     * Every error message resource and every ErrorTextView this instance creates comes from this
     * Activity.
     */
    Activity activiy;


    /**
     * The choice methods cast this Activity to Formulario to read its visitaAutoseleccion flag.
     */
    public Activity getActivity() {
        return activiy;
    }

    /**
     * Reassigned at the start of validateChoice and validateChoiceControlHorario. The cast there
     * throws ClassCastException unless the Activity is a Formulario.
     */
    Formulario formPrincipal;

    /**
     * Only stores the Activity. Nothing is checked until one of the validate methods is called
     * with a form layout.
     */
    public ValidatorClass(Activity activy) {
        this.activiy = activy;
    }


    /**
     * Valida que el valor de los inputs con PIN este contenido en el PIN y que
     * coincida con el item seleccionado en la lista asociada.
     */
    public boolean validatePin(LinearLayout parentView) {
        // Gets one entry per list item matched in the first pass. The second pass checks the
        // form's lists against these entries.
        List<PinDTO> listPin = new ArrayList<>();
        int TotalView = parentView.getChildCount();
        boolean isPin = false;
        // Holds the PIN of the last input that had one. If it is still empty after the first pass,
        // no input carried a PIN and the method returns true.
        String strPin = "";
        for (int i = 0; i < TotalView; i++) {
            // Get the current child view and check if it is a LinearLayout
            View currentChild = parentView.getChildAt(i);
            // Only direct children of parentView are examined, so a field nested inside another
            // container is not reached by this loop.
            if (!(currentChild instanceof LinearLayout))
                continue;
            LinearLayout currentLayout = (LinearLayout) currentChild;
            Object tag = currentLayout.getTag();
            // Children that are GONE, or whose tag is not an NtFormObject, are ignored. A PIN on a
            // hidden input is therefore never checked.
            if (tag == null || !(tag instanceof NtFormObject) || currentLayout.getVisibility() == View.GONE)
                continue;
            if (tag instanceof NtFormInputResponse) {
                NtFormInputResponse input = (NtFormInputResponse) tag;
                if (input.getInputPin() != null) {
                    // One new PinDTO per input. If several list items match the same value, the
                    // same object is added to listPin once per match.
                    PinDTO pin = new PinDTO();
                    strPin = input.getInputPin();

                    String value = input.getValue();
                    // First check: the typed value must occur anywhere in the raw PIN string. An
                    // empty value is contained in every string, so it passes this check.
                    if (!strPin.contains(value)) {
                        addError(currentLayout, activiy.getResources().getString(R.string.error_pin));
                        return false;
                    } else {
                        // Only the first colon is dropped; a remaining colon then splits the rest
                        // into list title and item content. Example: ":Zona:Norte,7;Sur,8" becomes
                        // "Zona:Norte,7;Sur,8", giving title "Zona" and content "Norte,7;Sur,8".
                        // Without a second colon no list match is required and the input passes.
                        if (strPin.contains(":"))
                            strPin = strPin.replaceFirst(":", "");
                        if (strPin.contains(":")) {
                            String[] pinPadre = strPin.split(":");
                            String nombrePadreLista = pinPadre[0]; // Nombre Titulo Lista
                            if (nombrePadreLista != null) {
                                String cadena = pinPadre[1]; // Contenido Cadena separada por punto y coma y comas
                                // Matching only runs when the content holds a semicolon. Content
                                // with a single item and no semicolon skips the match, and the
                                // input passes.
                                if (cadena != null && cadena.contains(";")) {

                                    isPin = false;
                                    String[] contenidoLista = pinPadre[1].split(";"); // SEPARO ITEMS DE LA LISTA
                                    // Each item has the form "name,id", and the id after the comma
                                    // is compared with the input value. With value "7" and content
                                    // "Norte,7;Sur,8", the item "Norte,7" matches, and the PinDTO
                                    // records title "Zona" and item name "Norte".
                                    for (int cont = 0; cont < contenidoLista.length; cont++) {
                                        String itemLista = contenidoLista[cont];
                                        if (itemLista != null && itemLista.contains(",")) {
                                            String item = contenidoLista[cont]; // ITEM DE LA LISTA
                                            String[] titulo = item.split(",");
                                            String id = titulo[1];
                                            if (id != null && id.equals(value)) {
                                                String nombreItem = titulo[0];
                                                if (nombreItem != null) {
                                                    pin.setNombreTextoListaItem(nombreItem);
                                                    pin.setNombreTituloLista(nombrePadreLista);
                                                    // The stored PIN is the string after its first colon
                                                    // was removed, not the raw input PIN.
                                                    pin.setPin(strPin);
                                                    listPin.add(pin);
                                                }
                                                isPin = true;
                                            }
                                        }
                                    }
                                    // isPin is reset for each input, so every input needs a match
                                    // of its own.
                                    if (isPin == false) {
                                        addError(currentLayout, activiy.getResources().getString(R.string.error_pin));
                                        return false;
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        // The second pass runs only when at least one input produced a PinDTO.
        if (strPin == null || strPin.equals("") || listPin.isEmpty()) {
            return true;
        } else {
            // For each visible list whose title equals a recorded list title, the list's selected
            // value is looked up among its items by id, and that item's title must equal the
            // recorded item name. Continuing the example, list "Zona" must have the item titled
            // "Norte" selected; otherwise error_pin_lista is shown on the list and the method
            // returns false.
            for (int iter = 0; iter < TotalView; iter++) {
                // Get the current child view and check if it is a LinearLayout
                View currentChild = parentView.getChildAt(iter);
                if (!(currentChild instanceof LinearLayout))
                    continue;
                LinearLayout currentLayout = (LinearLayout) currentChild;
                Object tag = currentLayout.getTag();
                if (tag == null || !(tag instanceof NtFormObject) || currentLayout.getVisibility() == View.GONE)
                    continue;
                if (tag instanceof NtFormListResponse) {
                    NtFormListResponse input = (NtFormListResponse) tag;
                    for (PinDTO pi : listPin) {
                        if (input.getList_titulo() != null) {
                            if (input.getList_titulo().equals(pi.getNombreTituloLista())) {
                                String value = input.getValue();
                                for (Item item : input.getItem()) {
                                    // A list value that matches no item id passes without a check.
                                    // The break ends the item search at the first matching id and
                                    // moves on to the next recorded pin.
                                    if (value.equals(String.valueOf(item.getItem_id()))) {
                                        if (!item.getItem_titulo().equals(pi.getNombreTextoListaItem())) {
                                            addError(currentLayout, activiy.getResources().getString(R.string.error_pin_lista));
                                            return false;
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        // Reached when every recorded pin agrees with the item selected in its list, or when no
        // list title matched any pin.
        return true;
    }

    /**
     * Runs only the choice part of validation. For each visible choice layout it clears the old
     * error and lets validateChoiceControlHorario rebuild the choice value, which may add an
     * error. It returns the option title from the last choice that yielded one, or null when no
     * required choice had a checked radio button.
     */
    public String validateControlHorario(LinearLayout parentView) {
        int TotalView = parentView.getChildCount();
        /*
        Seteo parametros
         */
        int numEntro = -1;
        String idNodo = null;

        for (int i = 0; i < TotalView; i++) {
            // Get the current child view and check if it is a LinearLayout
            View currentChild = parentView.getChildAt(i);
            if (!(currentChild instanceof LinearLayout))
                continue;
            LinearLayout currentLayout = (LinearLayout) currentChild;
            Object tag = currentLayout.getTag();
            // Unlike validate, hidden choices are skipped before any error removal, so a message
            // left on a hidden choice stays in place.
            if (tag == null || !(tag instanceof NtFormObject) || currentLayout.getVisibility() == View.GONE)
                continue;

            if (tag instanceof NtFormChoiceResponse) {
                NtFormChoiceResponse choice = (NtFormChoiceResponse) tag;
                removeError(currentLayout);
                // idNodo keeps the title from the last visible choice in view order that produced
                // one. numEntro keeps the index of that choice.
                String idChoice = validateChoiceControlHorario(currentLayout, choice);
                if (idChoice != null) {
                    idNodo = idChoice;
                    numEntro = i;
                }
            }

        }
        // When any choice yielded a title, the message on the location confirmation layout is
        // cleared. The cast expects that id to resolve to a LinearLayout in the Activity's view
        // tree.
        if (numEntro > -1) {
            removeError((LinearLayout) getActivity().findViewById(R.id.confirmLocationLayout));
        }
        return idNodo;

    }


    /**
     * Valida todos los campos visibles del formulario y la confirmacion de ubicacion.
     */
    public boolean validate(LinearLayout parentView) {


        int TotalView = parentView.getChildCount();
        /*
        Seteo parametros
         */
        boolean locationError = false;
        // A failing field sets error, but the loop keeps going. Every invalid field therefore gets
        // its message in one pass, not just the first one.
        boolean error = false;

        for (int i = 0; i < TotalView; i++) {

            // Get the current child view and check if it is a LinearLayout
            View currentChild = parentView.getChildAt(i);
            /**
             * El container no va con un linear layouts obligatoriamente pero todos
             * los nt definidos llevan uno.... Por ello si no es un linear layout,
             * no se le hace validación.
             */
            if (!(currentChild instanceof LinearLayout))
                continue;
            LinearLayout currentLayout = (LinearLayout) currentChild;
            Object tag = currentLayout.getTag();
            // Children without an NtFormObject tag are skipped before any error removal, so any
            // message on them is left untouched.
            if (tag == null || !(tag instanceof NtFormObject))
                continue;

            // The old message is removed before the visibility check. A field hidden since the
            // last pass therefore loses its message and is then skipped.
            removeError(currentLayout);
            if (currentLayout.getVisibility() == View.GONE)
                continue;

            // Dispatch goes by the tag's runtime type. An NtFormObject of any other subtype is
            // neither checked nor marked.
            if (tag instanceof NtFormInputResponse) {
                NtFormInputResponse input = (NtFormInputResponse) tag;
                if (!validateInput(currentLayout, input)) {
                    error = true;
                }
            } else if (tag instanceof NtFormChoiceResponse) {
                NtFormChoiceResponse choice = (NtFormChoiceResponse) tag;
                if (!validateChoice(currentLayout, choice)) {
                    error = true;
                }
            } else if (tag instanceof NtFormListResponse) {
                NtFormListResponse listaReponse = (NtFormListResponse) tag;
                if (!validateLista(currentLayout, listaReponse)) {
                    error = true;
                }
            }

        }
        // Clears any message on the location confirmation layout before validateLocation runs and
        // may add its own.
        removeError((LinearLayout) getActivity().findViewById(R.id.confirmLocationLayout));

        if (!validateLocation(parentView))
            locationError = true;

        // The form passes only when no field failed and the location check also passed.
        return !(locationError || error);
    }

    /**
     * Poner error a los PDO si es que fuese requerido seleccionar uno, es diferente porque
     * estan fuera del linearLayout y el error se agrega al linear layout superior del checkbox.
     */
    public void errorLocationControlHorario(LinearLayout parentView){
          // Looks up the confirmation checkbox inside parentView. When its tag holds the Integer
          // 2, a fixed message is added to the checkbox's grandparent layout, whether or not the
          // box is checked. A null parent, a missing checkbox or a null tag adds nothing. Both
          // parents are cast to LinearLayout, so the checkbox must sit two LinearLayouts deep.
          if (parentView != null) {
            /*
            Control para agregar error en el check
             */
            CheckBox geoCheck = (CheckBox) parentView.findViewById(R.id.confirmLocationCheckbox);
            if (geoCheck != null) {
                Integer geoStatus = (Integer) geoCheck.getTag();
                if (geoStatus != null) {
                    if (geoStatus.equals(2)) {
                        // The message goes at index 0 of the grandparent layout, which puts it
                        // above the row that holds the checkbox.
                        LinearLayout linearLayoutCheck = (LinearLayout) geoCheck.getParent();
                        LinearLayout linearLayout = (LinearLayout) linearLayoutCheck.getParent();
                        addLocationError(linearLayout, "Debes seleccionar un PDO");
                    }
                }
            }
        }

    }


    /**
     * Fails only when the confirmation checkbox exists, carries the Integer tag 2 and is
     * unchecked. A null parent, a missing checkbox, a null tag or any other tag value counts as
     * valid. On failure the message is placed on the checkbox's grandparent layout.
     */
    public boolean validateLocation(LinearLayout parentView) {

        if (parentView == null)
            return true;

        /*
        Seteo parametros
         */
        boolean error = false;
        /*
        Control para agregar error en el check
         */
        CheckBox geoCheck = (CheckBox) parentView.findViewById(R.id.confirmLocationCheckbox);
        if (geoCheck != null) {
            // The tag must be an Integer or null; any other tag type throws ClassCastException
            // here.
            Integer geoStatus = (Integer) geoCheck.getTag();
            if (geoStatus != null) {
                if (geoStatus.equals(2)) {
                    // error is the negation of the checked state: with tag 2, an unchecked box
                    // fails and a checked one passes.
                    error = !geoCheck.isChecked();
                    if (error) {
                        LinearLayout linearLayoutCheck = (LinearLayout) geoCheck.getParent();
                        LinearLayout linearLayout = (LinearLayout) linearLayoutCheck.getParent();
                        addLocationError(linearLayout, R.string.error_required_field);
                    }
                }
            }
        }

        return !(error);
    }

    /**
     * Removes the first view tagged TAG_ERROR that findViewWithTag returns; that lookup checks
     * parentView itself and then its descendants. One call clears one message. The view found must
     * be an ErrorTextView for the cast to succeed.
     */
    public static void removeErrorStatic(LinearLayout parentView) {

        if (parentView == null)
            return;


        ErrorTextView errorView = (ErrorTextView) parentView.findViewWithTag(TAG_ERROR);
        if (errorView != null) {
            parentView.removeView(errorView);
        }
    }

    /**
     * Borra texto error especificado por el param
     *
     * @param parentView
     */
    public void removeError(LinearLayout parentView) {

        // Instance form of removeErrorStatic, used by every validation pass before a field is
        // checked again.
        removeErrorStatic(parentView);
    }

    /**
     * Funcion de validacion de inputs
     *
     * @param parentView
     * @param input
     * @return
     */
    public boolean validateInput(LinearLayout parentView, NtFormInputResponse input) {
        // result becomes false only in the required-field branch. Every other failure adds its
        // message and returns at once, so each call adds at most one message. getValue() must not
        // be null, because its length is read before any check.
        boolean result = true;
        // The block below runs when the field is optional or has a value. Optional means
        // getObligatorioBoolean() is false and either getObligatorio() is not above zero or
        // getInputSendResponse() is false. Any non-empty value enters whatever the flags are.
        // Otherwise the field is required and empty, and the else branch reports
        // error_required_field.
        String value = input.getValue();

        /**
         * Entra si el campo no es obligatorio o si tiene valor.
         */
        if ((!input.getObligatorioBoolean() && (!(input.getObligatorio() > 0) || !input.getInputSendResponse())) || value.length() != 0) {

            /*
            Validacion por limite
             */

            boolean ejecutaAinputResponse = true;

            // The limit checks are skipped for an empty field with both required flags off. A
            // field with getObligatorio() above zero but getInputSendResponse() false also enters
            // the block when empty, and then the limits run on the empty value. For example, with
            // a 3-character minimum, length 0 compares below 3 and fails.
            if (!input.getObligatorioBoolean() && input.getObligatorio() == 0 && value.length() == 0) {
                ejecutaAinputResponse = false;
            }

            // getTipoLimite() of 0 means no limit. Values outside 1..6 match no case below and
            // also apply no limit.
            if (input.getTipoLimite() != 0 && ejecutaAinputResponse) {
                int verificaLimite = 0;
                BigInteger input_value;

                switch (input.getTipoLimite()) {
                    //Maximo de caracteres
                    case 1:
                        // Compares the character count with getValorLimite(). For example,
                        // "abcdef" with limit "5" gives 6 > 5 and fails. If the limit is not an
                        // integer, BigInteger throws, the exception is swallowed and no limit
                        // applies.
                        try {
                            verificaLimite = new BigInteger("" + value.length()).compareTo(new BigInteger(input.getValorLimite()));
                            if (verificaLimite > 0) {
                                addError(parentView, activiy.getResources().getString(R.string.error_maxcaracter) + " " + input.getValorLimite() + " caracteres");
                                return false;
                            }
                        } catch (Exception e) {
                        }
                        ;
                        break;
                    //Minimo de caracteres
                    case 2:
                        // Same comparison as case 1, but it fails below the limit: "ab" with limit
                        // "3" compares 2 < 3.
                        try {
                            verificaLimite = new BigInteger("" + value.length()).compareTo(new BigInteger(input.getValorLimite()));
                            if (verificaLimite < 0) {
                                addError(parentView, activiy.getResources().getString(R.string.error_mincaracter) + " " + input.getValorLimite() + " caracteres");
                                return false;
                            }
                        } catch (Exception e) {
                        }
                        ;
                        break;
                    //Valor maximo
                    case 3:
                        // Here the value itself is parsed. A value that is not an integer ("12.5",
                        // "abc" or empty) throws, the catch swallows it and the limit is skipped,
                        // leaving the type check below to judge the value.
                        try {
                            input_value = new BigInteger(value);
                            verificaLimite = input_value.compareTo(new BigInteger(input.getValorLimite()));
                            //ingresen un numero mayor al maximo.
                            if (verificaLimite > 0) {
                                addError(parentView, activiy.getResources().getString(R.string.error_max_valor) + " " + input.getValorLimite() + " ");
                                return false;
                            }
                        } catch (Exception e) {
                        }
                        ;
                        break;
                    //Valor minimo
                    case 4:
                        // Fails when the parsed value is below the limit, e.g. "4" against "10".
                        // Parse failures skip the check, as in case 3.
                        try {
                            input_value = new BigInteger(value);
                            verificaLimite = input_value.compareTo(new BigInteger(input.getValorLimite()));
                            //ingresen un numero menor al minimo.
                            if (verificaLimite < 0) {
                                addError(parentView, activiy.getResources().getString(R.string.error_min_valor) + " " + input.getValorLimite());
                                return false;
                            }
                        } catch (Exception e) {
                        }
                        ;
                        break;
                    //Rango de caracteres
                    case 5:
                        // The limit has the form "min-max", and the bounds on the character count
                        // are inclusive. With "3-8", lengths 3 through 8 pass and "ab" fails. A
                        // limit without a hyphen applies no check. One whose parts are not
                        // integers throws inside the try, and the check is skipped.
                        try {
                            if (input.getValorLimite().contains("-")) {
                                String[] separaGuion = input.getValorLimite().split("-");
                                String valorMin = separaGuion[0];
                                String valorMax = separaGuion[1];
                                String errorMin = activiy.getResources().getString(R.string.error_rango_caracter1);
                                String errorMax = activiy.getResources().getString(R.string.error_rango_caracter2);
                                BigInteger comparaVariable = new BigInteger("" + value.length());
                                BigInteger biMin = new BigInteger(valorMin);
                                BigInteger biMax = new BigInteger(valorMax);
                                if (biMin.compareTo(comparaVariable) <= 0 && comparaVariable.compareTo(biMax) <= 0) { //comparo si la variable esta dentro del rango

                                } else {
                                    addError(parentView, errorMin + " " + valorMin + " " + errorMax + " " + valorMax + "caracteres");
                                    return false;
                                }
                            }
                        } catch (Exception e) {
                        }
                        ;
                        break;
                    //Rango de valores
                    case 6:
                        // Same inclusive range, applied to the numeric value: with "10-20", "15"
                        // passes and "25" fails. The limit is split on every hyphen, so a bound
                        // written as "-5-10" gives an empty first part; the parse then throws and
                        // the check is skipped.
                        try {
                            if (input.getValorLimite().contains("-")) {
                                String[] separaGuion = input.getValorLimite().split("-");
                                String valorMin = separaGuion[0];
                                String valorMax = separaGuion[1];
                                String errorMin = activiy.getResources().getString(R.string.error_rango_caracter1);
                                String errorMax = activiy.getResources().getString(R.string.error_rango_caracter2);
                                BigInteger comparaVariable = new BigInteger(value);
                                BigInteger biMin = new BigInteger(valorMin);
                                BigInteger biMax = new BigInteger(valorMax);
                                if (biMin.compareTo(comparaVariable) <= 0 && comparaVariable.compareTo(biMax) <= 0) {    //comparo si la variable esta dentro del rango
                                } else {
                                    addError(parentView, errorMin + " " + valorMin + " " + errorMax + " " + valorMax);
                                    return false;
                                }
                            }

                        } catch (Exception e) {
                        }
                        ;

                        break;
                }
            }

            /*
            Validacion de datos
             */
            switch (input.getInput_tipo()) {
                //Numero
                case NtFormInputResponse.NUMERO:
                    // The number pattern accepts only unsigned digit strings, so "-3" and "3.5"
                    // fail. Empty values pass here because every type check requires a non-empty
                    // value.
                    if (!validateNumber(value) && value.length() != 0) {
                        addError(parentView, R.string.error_invalid_number);
                        return false;
                    }
                    break;

                //Matricula
                case NtFormInputResponse.MATRICULA:
                    // Letters must be uppercase: "AB1234" and "ABCD12" pass, "ab1234" fails. The
                    // accepted shapes are listed at validateMatricula.
                    if (!validateMatricula(value) && value.length() != 0) {
                        addError(parentView, R.string.error_matricula);
                        return false;
                    }
                    ;
                    break;

                //RUT
                case NtFormInputResponse.RUT:
                    // A RUT is checked in two steps. First the format must be digits, one hyphen
                    // and a final digit or K; then the check digit must match. "12345678-5" passes
                    // both steps, while "12.345.678-5" fails the format and gets
                    // error_invalid_rut_format.
                    if (value.length() != 0) {
                        if (validateRutFormat(value)) {
                            if (!validateRut(value)) {
                                addError(parentView, R.string.error_invalid_rut);
                                return false;
                            }
                        } else {
                            addError(parentView, R.string.error_invalid_rut_format);
                            return false;
                        }
                    }
                    break;

                //Email
                case NtFormInputResponse.MAIL:
                    // Email and URL use the platform's Patterns.EMAIL_ADDRESS and
                    // Patterns.WEB_URL. An input type not listed in this switch gets no type
                    // check.
                    if (!validateEmail(value) && value.length() != 0) {
                        addError(parentView, R.string.error_invalid_email_nw);
                        return false;
                    }
                    ;
                    break;

                //URL
                case NtFormInputResponse.URL:
                    if (!validateURL(value) && value.length() != 0) {
                        addError(parentView, R.string.error_invalid_url);
                        return false;
                    }
                    ;
                    break;
            }

        } else {
            /*
            Si se requiere obligatoriedad en el campo
             */
            result = false;
            // This is the only branch that leaves result false without returning early. The
            // message goes at index 1 of the field layout.
            addError(parentView, R.string.error_required_field);
        }

        return result;
    }

    /**
     * Valida el digito verificador del RUT (modulo 11)
     *
     * @param rut RUT con o sin guion
     * @return true if RUT is valid
     */
    private boolean validateRut(String rut) {
        // With a hyphen, the body is the text before the first hyphen and the check digit is the
        // second part of the split. The body must fit in an int, so a body above Integer.MAX_VALUE
        // is rejected.
        String dvIngresado = "";
        int rutAux = 0;


        String[] rutDV = rut.split("-");
        int len = rutDV.length;

        try {
            if (len == 1) {
                // Without a hyphen, the last character is the check digit: "123456785" gives body
                // 12345678 and digit "5". Integer.parseInt throws NumberFormatException for a body
                // above Integer.MAX_VALUE or with non-digits; such a RUT is reported as invalid.
                rutAux = Integer.parseInt(rut.substring(0, rut.length() - 1));
                dvIngresado = "" + rut.charAt(rut.length() - 1);
            } else {
                rutAux = Integer.parseInt(rutDV[0]);
                dvIngresado = rutDV[1];
            }
        } catch (NumberFormatException e) {
            return false;
        }


        // Worked example for "12345678-5". Reading digits from the right, 8,7,6,5,4,3 take weights
        // 2..7 and then 2,1 take 2,3. The sum is 16+21+24+25+24+21+4+3 = 138, and 138 % 11 = 6.
        // Then 11 - 6 = 5, which matches the digit given.
        int suma = 0;
        int multiplicador = 2;

        // Multiplica cada digito, de derecha a izquierda, por la serie 2..7
        while (rutAux > 0) {
            int digito = rutAux % 10;
            rutAux /= 10;
            // The weight wraps back to 2 after 7, which is why the seventh and eighth digits from
            // the right get weights 2 and 3 again.
            if (multiplicador > 7) {
                multiplicador = 2;
            }
            suma += digito * multiplicador;
            multiplicador++;
        }

        // 11 minus a remainder in 0..10 lies in 1..11. Values below 10 are the digit itself, 10 is
        // written K or k, and 11 is written 0. For example, a body of 0 leaves suma at 0 and
        // requires check digit 0.
        int digitoVerificador = 11 - suma % 11;

        if (digitoVerificador < 10) {
            return dvIngresado.equals("" + digitoVerificador);
        } else if (digitoVerificador == 10) {
            return dvIngresado.equals("K") || dvIngresado.equals("k");
        } else if (digitoVerificador == 11) {
            return dvIngresado.equals("0");
        } else {
            return false;
        }
    }

    /*FUNCIONES DE VALIDACIÓN POR TIPO*/

    /**
     * Check if it's numeric
     *
     * @param number
     * @return
     */
    private boolean validateNumber(String number) {
        // The pattern is compiled on every call. matches() requires the whole string to be one or
        // more digits, so an empty string returns false.
        Pattern pattern;
        Matcher matcher;

        final String NUMBER_PATTERN =
                "^\\d+$";

        pattern = Pattern.compile(NUMBER_PATTERN);
        matcher = pattern.matcher(number);
        return matcher.matches();
    }

    /**
     * Check if it has a valid letter format
     *
     * @param matricula
     * @return
     */
    private boolean validateMatricula(String matricula) {
        // The whole string must match one of two shapes. Six characters: two capitals, then either
        // two capitals or a digit 1-9 followed by any digit, then two digits ("ABCD12", "AB1234").
        // Five characters: two capitals, one digit or capital, then two digits ("AB034"). "AB0912"
        // fails, because the six-character form does not allow 0 in that position.
        return matricula.matches("([A-Z]{2}(([A-Z]{1}[A-Z]{1})|([1-9]{1}[0-9]{1}))[0-9]{2})|([A-Z]{2})(([0-9]{1})|([A-Z]{1}))[0-9]{2}");
    }

    /**
     * Check if it has a valid email format
     *
     * @param email
     * @return
     */
    private boolean validateEmail(String email) {
        // matches() requires the whole string to fit the platform email pattern, not just a
        // substring of it.
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    private boolean validateURL(String url) {
        // Whole-string match against the platform's web URL pattern. An empty string is only
        // reached here when the caller skips the empty check.
        Pattern patron = Patterns.WEB_URL;
        return patron.matcher(url).matches();
    }

    /**
     * Requires at least one digit, exactly one hyphen and one final digit, K or k. Dots, spaces or
     * a missing hyphen fail, so from validateInput, validateRut only ever receives a hyphenated
     * RUT.
     */
    private boolean validateRutFormat(String rutFormat) {
        Pattern pattern;
        Matcher matcher;

        final String RUT_PATTERN =
                "^\\d+\\-{1}[0-9Kk]$";

        pattern = Pattern.compile(RUT_PATTERN);
        matcher = pattern.matcher(rutFormat);
        return matcher.matches();

    }

    /**
     * Reads the checked radio buttons of a required choice and writes their ids, timestamp and
     * location back into the choice. It returns the title of the last checked option. Only
     * RadioGroups that are direct children of parentView are read, not checkboxes. A non-required
     * choice is left untouched and yields null. It may add a fixed message but never removes one;
     * validateControlHorario clears the layout before calling it.
     */
    public String validateChoiceControlHorario(LinearLayout parentView, NtFormChoiceResponse choice) {
        formPrincipal = (Formulario) getActivity();

        //obtengo el id del nodo
        String idNodo = null;
        String value;
        ArrayList<NtFormChoiceOptionResponse> choiceOptions = new ArrayList<NtFormChoiceOptionResponse>();

        if (choice.getObligatorio() > 0) {
            int childCount = parentView.getChildCount();
            String fechaHora = "";
            String geo = "";
            int i = 0;
            value = "";
            //Caso de autoselección
            if (formPrincipal.visitaAutoseleccion) {
                //Recorre los radiogroup de la pregunta
                for (int j = 0; j < childCount; j++) {
                    View currentChild = parentView.getChildAt(j);
                    if (currentChild instanceof RadioGroup) {
                        RadioGroup radioGroup = (RadioGroup) currentChild;
                        int opciones = radioGroup.getChildCount();
                        //Recorre radiobuttons
                        for (int k = 0; k < opciones; k++) {
                            View option = radioGroup.getChildAt(k);
                            if (option instanceof AppCompatRadioButton) {
                                AppCompatRadioButton rb = (AppCompatRadioButton) option;
                                if (rb.isChecked()) {
                                    // Each checked option is copied into a new
                                    // NtFormChoiceOptionResponse with the button's text as its
                                    // resume value, so the list put on the choice holds these
                                    // copies, not the tag objects.
                                    NtFormChoiceOptionResponse optionObject = (NtFormChoiceOptionResponse) option.getTag();
                                    NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                                    objetr.setChoice_option_id(optionObject.getChoice_option_id());
                                    objetr.setChoice_option_resume_value(rb.getText().toString());
                                    objetr.setDependenciaNumHijos(optionObject.getDependenciaNumHijos());
                                    objetr.setFechaHora(optionObject.getFechaHora());
                                    objetr.setGeo(optionObject.getGeo());
                                    objetr.setChoice_option_titulo(optionObject.getChoice_option_titulo());
                                    idNodo = optionObject.getChoice_option_titulo();
                                    objetr.setChoice_id(optionObject.getChoice_id());
                                    choiceOptions.add(objetr);
                                    // fechaHora and geo keep the last non-empty value among the
                                    // checked options. An empty value never overwrites an earlier
                                    // one.
                                    if (optionObject.getFechaHora() != null && optionObject.getFechaHora().length() > 0) {
                                        fechaHora = optionObject.getFechaHora();
                                    }
                                    if (optionObject.getGeo() != null && optionObject.getGeo().length() > 0) {
                                        geo = optionObject.getGeo();
                                    }
                                    // i records that an id was already written, so ids are joined
                                    // by commas with no leading comma: options 4 then 9 give
                                    // "4,9".
                                    if (i != 0) {
                                        value += "," + String.valueOf(optionObject.getChoice_option_id());
                                    } else {
                                        value += optionObject.getChoice_option_id();
                                        i = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                //Recorre los radiogroup de la pregunta
                for (int j = 0; j < childCount; j++) {
                    View currentChild = parentView.getChildAt(j);
                    if (currentChild instanceof RadioGroup) {
                        RadioGroup radioGroup = (RadioGroup) currentChild;
                        int opciones = radioGroup.getChildCount();
                        //Recorre radiobuttons
                        for (int k = 0; k < opciones; k++) {
                            View option = radioGroup.getChildAt(k);
                            if (option instanceof AppCompatRadioButton) {
                                AppCompatRadioButton rb = (AppCompatRadioButton) option;
                                //agrega validacion de visibilidad
                                if (rb.isChecked() && option.getVisibility() == View.VISIBLE) {
                                    NtFormChoiceOptionResponse optionObject = (NtFormChoiceOptionResponse) option.getTag();
                                    NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                                    objetr.setChoice_option_id(optionObject.getChoice_option_id());
                                    objetr.setChoice_option_resume_value(rb.getText().toString());
                                    objetr.setDependenciaNumHijos(optionObject.getDependenciaNumHijos());
                                    objetr.setFechaHora(optionObject.getFechaHora());
                                    objetr.setGeo(optionObject.getGeo());
                                    objetr.setChoice_option_titulo(optionObject.getChoice_option_titulo());
                                    idNodo = optionObject.getChoice_option_titulo();
                                    objetr.setChoice_id(optionObject.getChoice_id());
                                    choiceOptions.add(objetr);
                                    if (optionObject.getFechaHora() != null && optionObject.getFechaHora().length() > 0) {
                                        fechaHora = optionObject.getFechaHora();
                                    }
                                    if (optionObject.getGeo() != null && optionObject.getGeo().length() > 0) {
                                        geo = optionObject.getGeo();
                                    }
                                    if (i != 0) {
                                        value += "," + String.valueOf(optionObject.getChoice_option_id());
                                    } else {
                                        value += optionObject.getChoice_option_id();
                                        i = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            choice.setFechaHora(fechaHora);
            choice.setLatLong(geo);
            choice.setValue(value);
            // For geo timestamp or geo counter choices, an empty selection keeps the options
            // already on the choice. Other choices always get the new list, even when it is empty.
            if ((choice.getChoiceGeoTimestamp() != null && choice.getChoiceGeoTimestamp()) || (choice.getChoiceGeoCounter() != null && choice.getChoiceGeoCounter())) {
                if (!choiceOptions.isEmpty()) {
                    choice.setChoice_options(choiceOptions);
                }
            } else {
                choice.setChoice_options(choiceOptions);
            }
            // Required and empty counts as an error only when getChoiceSendResponse() is true. In
            // that case nothing was checked, so the returned title is null.
            if (value.length() == 0 && choice.getChoiceSendResponse()) {
                addError(parentView, "Seleccionar un PDO");
            }
        }
        if (idNodo != null)
            return idNodo;
        else
            return null;
    }

    /**
     * Recoge las opciones seleccionadas del choice, actualiza su valor y valida la obligatoriedad.
     */
    public boolean validateChoice(LinearLayout parentView, NtFormChoiceResponse choice) {
        // The value is rebuilt from the views rather than taken from getValue(). Both branches
        // replace it with an empty string before scanning.
        formPrincipal = (Formulario) getActivity();
        boolean result = true;
        int childCount, i = 0;
        String fechaHora = "";
        String geo = "";
        String value = choice.getValue();
        ArrayList<NtFormChoiceOptionResponse> choiceOptions = new ArrayList<NtFormChoiceOptionResponse>();

        // Required branch: it fails with error_required_field when nothing is selected and
        // getChoiceSendResponse() is true. The non-required branch below never fails and may fill
        // in a default instead.
        if (choice.getObligatorio() > 0) {
            childCount = parentView.getChildCount();

            value = "";
            for (int j = 0; j < childCount; j++) {
                View currentChild = parentView.getChildAt(j);
                // The flags are tested in this order: geo counter, geo timestamp, then plain
                // checkboxes and radio groups. In the two geo modes, each option row is a
                // LinearLayout whose tag is an NtFormChoiceOptionUserResponse and whose children
                // include the checkbox.
                if (choice.getChoiceGeoCounter() != null && choice.getChoiceGeoCounter()) {
                    if (currentChild instanceof LinearLayout) {
                        LinearLayout layoutGrupo = (LinearLayout) currentChild;
                        //Recorre los layouts de los checkboxes + contadores
                        int grupoChildCount = layoutGrupo.getChildCount();
                        for (int d = 0; d < grupoChildCount; d += 1) {
                            View grupoChildView = layoutGrupo.getChildAt(d);
                            if (grupoChildView instanceof AppCompatCheckBox) {
                                AppCompatCheckBox opcion = (AppCompatCheckBox) grupoChildView;
                                if (opcion.isChecked()) {
                                    // The timestamp is the text of the view tagged "contador",
                                    // looked up from the row's parent layout. That lookup must
                                    // find a TextView, or these lines throw.
                                    LinearLayout parentLayout = (LinearLayout) currentChild.getParent();
                                    TextView contador = parentLayout.findViewWithTag("contador");
                                    String contadorFechahora = contador.getText().toString();
                                    NtFormChoiceOptionUserResponse contadorObjeto = (NtFormChoiceOptionUserResponse) currentChild.getTag();
                                    NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                                    // The user-response object stores ids as strings.
                                    // Integer.valueOf requires them to be numeric and throws
                                    // NumberFormatException otherwise.
                                    objetr.setChoice_option_id(Integer.valueOf(contadorObjeto.getChoice_option_id()));
                                    objetr.setChoice_option_resume_value(opcion.getText().toString());
                                    objetr.setDependenciaNumHijos(contadorObjeto.getDependenciaNumHijos());
                                    objetr.setFechaHora(contadorFechahora);
                                    objetr.setGeo(contadorObjeto.getGeo());
                                    objetr.setChoice_option_titulo(contadorObjeto.getNombre());
                                    objetr.setChoice_id(Integer.valueOf(contadorObjeto.getChoice_id()));
                                    choiceOptions.add(objetr);
                                    // In counter mode, the choice-level fechaHora takes the
                                    // counter text, but only for options whose own fechaHora is
                                    // non-empty.
                                    if (contadorObjeto.getFechaHora() != null && contadorObjeto.getFechaHora().length() > 0) {
                                        fechaHora = contadorFechahora;
                                    }
                                    if (contadorObjeto.getGeo() != null && contadorObjeto.getGeo().length() > 0) {
                                        geo = contadorObjeto.getGeo();
                                    }

                                    if (i != 0) {
                                        value += "," + contadorObjeto.getChoice_option_id();
                                    } else {
                                        value += contadorObjeto.getChoice_option_id();
                                        i = 1;
                                    }
                                }
                            }
                        }
                    }
                } else if (choice.getChoiceGeoTimestamp() != null && choice.getChoiceGeoTimestamp()) {
                    // Timestamp mode copies fechaHora and geo straight from the row's tag object;
                    // no counter view is involved.
                    if (currentChild instanceof LinearLayout) {
                        LinearLayout layoutGrupo = (LinearLayout) currentChild;
                        //Recorre los layouts de los checkboxes + contadores
                        int grupoChildCount = layoutGrupo.getChildCount();
                        for (int d = 0; d < grupoChildCount; d += 1) {
                            View grupoChildView = layoutGrupo.getChildAt(d);
                            if (grupoChildView instanceof AppCompatCheckBox) {
                                AppCompatCheckBox opcion = (AppCompatCheckBox) grupoChildView;
                                if (opcion.isChecked()) {
                                    NtFormChoiceOptionUserResponse tsObjeto = (NtFormChoiceOptionUserResponse) currentChild.getTag();
                                    NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                                    objetr.setChoice_option_id(Integer.valueOf(tsObjeto.getChoice_option_id()));
                                    objetr.setChoice_option_resume_value(opcion.getText().toString());
                                    objetr.setDependenciaNumHijos(tsObjeto.getDependenciaNumHijos());
                                    objetr.setFechaHora(tsObjeto.getFechaHora());
                                    objetr.setGeo(tsObjeto.getGeo());
                                    objetr.setChoice_option_titulo(tsObjeto.getNombre());
                                    objetr.setChoice_id(Integer.valueOf(tsObjeto.getChoice_id()));
                                    choiceOptions.add(objetr);
                                    if (tsObjeto.getFechaHora() != null && tsObjeto.getFechaHora().length() > 0) {
                                        fechaHora = tsObjeto.getFechaHora();
                                    }
                                    if (tsObjeto.getGeo() != null && tsObjeto.getGeo().length() > 0) {
                                        geo = tsObjeto.getGeo();
                                    }

                                    if (i != 0) {
                                        value += "," + tsObjeto.getChoice_option_id();
                                    } else {
                                        value += tsObjeto.getChoice_option_id();
                                        i = 1;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    //Caso de autoselección
                    if (currentChild instanceof AppCompatCheckBox) {
                        if (formPrincipal.visitaAutoseleccion) {
                            AppCompatCheckBox cb = (AppCompatCheckBox) currentChild;
                            if (cb.isChecked()) {
                                NtFormChoiceOptionResponse optionObject = (NtFormChoiceOptionResponse) currentChild.getTag();
                                NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                                objetr.setChoice_option_id(optionObject.getChoice_option_id());
                                objetr.setChoice_option_resume_value(cb.getText().toString());
                                objetr.setDependenciaNumHijos(optionObject.getDependenciaNumHijos());
                                objetr.setFechaHora(optionObject.getFechaHora());
                                objetr.setGeo(optionObject.getGeo());
                                objetr.setChoice_option_titulo(optionObject.getChoice_option_titulo());
                                objetr.setChoice_id(optionObject.getChoice_id());
                                choiceOptions.add(objetr);
                                if (optionObject.getFechaHora() != null && optionObject.getFechaHora().length() > 0) {
                                    fechaHora = optionObject.getFechaHora();
                                }
                                if (optionObject.getGeo() != null && optionObject.getGeo().length() > 0) {
                                    geo = optionObject.getGeo();
                                }
                                if (i != 0) {
                                    value += "," + String.valueOf(optionObject.getChoice_option_id());
                                } else {
                                    value += optionObject.getChoice_option_id();
                                    i = 1;
                                }
                            }
                        } else {
                            AppCompatCheckBox cb = (AppCompatCheckBox) currentChild;
                            if (cb.isChecked() && currentChild.getVisibility() == View.VISIBLE) {
                                NtFormChoiceOptionResponse optionObject = (NtFormChoiceOptionResponse) currentChild.getTag();
                                NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                                objetr.setChoice_option_id(optionObject.getChoice_option_id());
                                objetr.setChoice_option_resume_value(cb.getText().toString());
                                objetr.setDependenciaNumHijos(optionObject.getDependenciaNumHijos());
                                objetr.setFechaHora(optionObject.getFechaHora());
                                objetr.setGeo(optionObject.getGeo());
                                objetr.setChoice_option_titulo(optionObject.getChoice_option_titulo());
                                objetr.setChoice_id(optionObject.getChoice_id());
                                choiceOptions.add(objetr);
                                if (optionObject.getFechaHora() != null && optionObject.getFechaHora().length() > 0) {
                                    fechaHora = optionObject.getFechaHora();
                                }
                                if (optionObject.getGeo() != null && optionObject.getGeo().length() > 0) {
                                    geo = optionObject.getGeo();
                                }
                                if (i != 0) {
                                    value += "," + String.valueOf(optionObject.getChoice_option_id());
                                } else {
                                    value += optionObject.getChoice_option_id();
                                    i = 1;
                                }
                            }
                        }

                    } else if (currentChild instanceof RadioGroup) {
                        RadioGroup radioGroup = (RadioGroup) currentChild;
                        int opciones = radioGroup.getChildCount();
                        for (int k = 0; k < opciones; k++) {
                            View option = radioGroup.getChildAt(k);
                            if (option instanceof AppCompatRadioButton) {
                                if (formPrincipal.visitaAutoseleccion) {
                                    AppCompatRadioButton rb = (AppCompatRadioButton) option;
                                    if (rb.isChecked()) {
                                        NtFormChoiceOptionResponse optionObject = (NtFormChoiceOptionResponse) option.getTag();
                                        NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                                        objetr.setChoice_option_id(optionObject.getChoice_option_id());
                                        objetr.setChoice_option_resume_value(rb.getText().toString());
                                        objetr.setDependenciaNumHijos(optionObject.getDependenciaNumHijos());
                                        objetr.setFechaHora(optionObject.getFechaHora());
                                        objetr.setGeo(optionObject.getGeo());
                                        objetr.setChoice_option_titulo(optionObject.getChoice_option_titulo());
                                        objetr.setChoice_id(optionObject.getChoice_id());
                                        choiceOptions.add(objetr);
                                        if (optionObject.getFechaHora() != null && optionObject.getFechaHora().length() > 0) {
                                            fechaHora = optionObject.getFechaHora();
                                        }
                                        if (optionObject.getGeo() != null && optionObject.getGeo().length() > 0) {
                                            geo = optionObject.getGeo();
                                        }
                                        if (i != 0) {
                                            value += "," + String.valueOf(optionObject.getChoice_option_id());
                                        } else {
                                            value += optionObject.getChoice_option_id();
                                            i = 1;
                                        }
                                    }
                                } else {
                                    AppCompatRadioButton rb = (AppCompatRadioButton) option;
                                    //agrega validacion de visibilidad
                                    if (rb.isChecked() && option.getVisibility() == View.VISIBLE) {
                                        NtFormChoiceOptionResponse optionObject = (NtFormChoiceOptionResponse) option.getTag();
                                        NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                                        objetr.setChoice_option_id(optionObject.getChoice_option_id());
                                        objetr.setChoice_option_resume_value(rb.getText().toString());
                                        objetr.setDependenciaNumHijos(optionObject.getDependenciaNumHijos());
                                        objetr.setFechaHora(optionObject.getFechaHora());
                                        objetr.setGeo(optionObject.getGeo());
                                        objetr.setChoice_option_titulo(optionObject.getChoice_option_titulo());
                                        objetr.setChoice_id(optionObject.getChoice_id());
                                        choiceOptions.add(objetr);
                                        if (optionObject.getFechaHora() != null && optionObject.getFechaHora().length() > 0) {
                                            fechaHora = optionObject.getFechaHora();
                                        }
                                        if (optionObject.getGeo() != null && optionObject.getGeo().length() > 0) {
                                            geo = optionObject.getGeo();
                                        }
                                        if (i != 0) {
                                            value += "," + String.valueOf(optionObject.getChoice_option_id());
                                        } else {
                                            value += optionObject.getChoice_option_id();
                                            i = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            choice.setFechaHora(fechaHora);
            choice.setLatLong(geo);
            choice.setValue(value);
            if ((choice.getChoiceGeoTimestamp() != null && choice.getChoiceGeoTimestamp()) || (choice.getChoiceGeoCounter() != null && choice.getChoiceGeoCounter())) {
                if (!choiceOptions.isEmpty()) {
                    choice.setChoice_options(choiceOptions);
                }
            } else {
                choice.setChoice_options(choiceOptions);
            }
            // This is the only check that can make result false. On failure the message goes at
            // index 1 of the choice layout.
            if (value.length() == 0 && choice.getChoiceSendResponse()) {
                result = false;
                addError(parentView, R.string.error_required_field);
            }
        } else {
            // Non-required branch: it scans the same way, except that geo rows must also be
            // VISIBLE to count.
            childCount = parentView.getChildCount();
            value = "";
            for (int j = 0; j < childCount; j++) {
                View currentChild = parentView.getChildAt(j);
                if (choice.getChoiceGeoCounter() != null && choice.getChoiceGeoCounter()) {
                    if (currentChild instanceof LinearLayout) {
                        LinearLayout layoutGrupo = (LinearLayout) currentChild;
                        //Recorre los layouts de los checkboxes + contadores
                        int grupoChildCount = layoutGrupo.getChildCount();
                        for (int d = 0; d < grupoChildCount; d += 1) {
                            View grupoChildView = layoutGrupo.getChildAt(d);
                            if (grupoChildView instanceof AppCompatCheckBox) {
                                AppCompatCheckBox opcion = (AppCompatCheckBox) grupoChildView;
                                if (opcion.isChecked() && currentChild.getVisibility() == View.VISIBLE) {
                                    LinearLayout parentLayout = (LinearLayout) currentChild.getParent();
                                    TextView contador = parentLayout.findViewWithTag("contador");
                                    String contadorFechahora = contador.getText().toString();
                                    NtFormChoiceOptionUserResponse contadorObjeto = (NtFormChoiceOptionUserResponse) currentChild.getTag();
                                    NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                                    objetr.setChoice_option_id(Integer.valueOf(contadorObjeto.getChoice_option_id()));
                                    objetr.setChoice_option_resume_value(opcion.getText().toString());
                                    objetr.setDependenciaNumHijos(contadorObjeto.getDependenciaNumHijos());
                                    objetr.setFechaHora(contadorFechahora);
                                    objetr.setGeo(contadorObjeto.getGeo());
                                    objetr.setChoice_option_titulo(contadorObjeto.getNombre());
                                    objetr.setChoice_id(Integer.valueOf(contadorObjeto.getChoice_id()));
                                    choiceOptions.add(objetr);
                                    if (contadorObjeto.getFechaHora() != null && contadorObjeto.getFechaHora().length() > 0) {
                                        fechaHora = contadorFechahora;
                                    }
                                    if (contadorObjeto.getGeo() != null && contadorObjeto.getGeo().length() > 0) {
                                        geo = contadorObjeto.getGeo();
                                    }

                                    if (i != 0) {
                                        value += "," + contadorObjeto.getChoice_option_id();
                                    } else {
                                        value += contadorObjeto.getChoice_option_id();
                                        i = 1;
                                    }
                                }
                            }
                        }
                    }
                } else if (choice.getChoiceGeoTimestamp() != null && choice.getChoiceGeoTimestamp()) {
                    if (currentChild instanceof LinearLayout) {
                        LinearLayout layoutGrupo = (LinearLayout) currentChild;
                        //Recorre los layouts de los checkboxes + contadores
                        int grupoChildCount = layoutGrupo.getChildCount();
                        for (int d = 0; d < grupoChildCount; d += 1) {
                            View grupoChildView = layoutGrupo.getChildAt(d);
                            if (grupoChildView instanceof AppCompatCheckBox) {
                                AppCompatCheckBox opcion = (AppCompatCheckBox) grupoChildView;
                                if (opcion.isChecked()  && currentChild.getVisibility() == View.VISIBLE) {
                                    NtFormChoiceOptionUserResponse tsObjeto = (NtFormChoiceOptionUserResponse) currentChild.getTag();
                                    NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                                    objetr.setChoice_option_id(Integer.valueOf(tsObjeto.getChoice_option_id()));
                                    objetr.setChoice_option_resume_value(opcion.getText().toString());
                                    objetr.setDependenciaNumHijos(tsObjeto.getDependenciaNumHijos());
                                    objetr.setFechaHora(tsObjeto.getFechaHora());
                                    objetr.setGeo(tsObjeto.getGeo());
                                    objetr.setChoice_option_titulo(tsObjeto.getNombre());
                                    objetr.setChoice_id(Integer.valueOf(tsObjeto.getChoice_id()));
                                    choiceOptions.add(objetr);
                                    if (tsObjeto.getFechaHora() != null && tsObjeto.getFechaHora().length() > 0) {
                                        fechaHora = tsObjeto.getFechaHora();
                                    }
                                    if (tsObjeto.getGeo() != null && tsObjeto.getGeo().length() > 0) {
                                        geo = tsObjeto.getGeo();
                                    }

                                    if (i != 0) {
                                        value += "," + tsObjeto.getChoice_option_id();
                                    } else {
                                        value += tsObjeto.getChoice_option_id();
                                        i = 1;
                                    }
                                }
                            }
                        }
                    }
                }
                // This block sits outside the geo if-else chain, so direct checkboxes and radio
                // groups are read whatever the geo flags are. Unlike the required branch, this
                // path does not collect fechaHora or geo, so a plain choice ends with both set to
                // empty strings.
                if (currentChild instanceof AppCompatCheckBox) {
                    if (formPrincipal.visitaAutoseleccion) {
                        AppCompatCheckBox cb = (AppCompatCheckBox) currentChild;
                        if (cb.isChecked()) {
                            NtFormChoiceOptionResponse optionObject = (NtFormChoiceOptionResponse) currentChild.getTag();
                            NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                            objetr.setChoice_option_id(optionObject.getChoice_option_id());
                            objetr.setChoice_option_resume_value(cb.getText().toString());
                            objetr.setDependenciaNumHijos(optionObject.getDependenciaNumHijos());
                            objetr.setFechaHora(optionObject.getFechaHora());
                            objetr.setGeo(optionObject.getGeo());
                            objetr.setChoice_option_titulo(optionObject.getChoice_option_titulo());
                            objetr.setChoice_id(optionObject.getChoice_id());
                            choiceOptions.add(objetr);
                            if (i != 0) {
                                value += "," + String.valueOf(optionObject.getChoice_option_id());
                            } else {
                                value += optionObject.getChoice_option_id();
                                i = 1;
                            }
                        }
                    } else {
                        AppCompatCheckBox cb = (AppCompatCheckBox) currentChild;
                        if (cb.isChecked() && currentChild.getVisibility() == View.VISIBLE) {
                            NtFormChoiceOptionResponse optionObject = (NtFormChoiceOptionResponse) currentChild.getTag();
                            NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                            objetr.setChoice_option_id(optionObject.getChoice_option_id());
                            objetr.setChoice_option_resume_value(cb.getText().toString());
                            objetr.setDependenciaNumHijos(optionObject.getDependenciaNumHijos());
                            objetr.setFechaHora(optionObject.getFechaHora());
                            objetr.setGeo(optionObject.getGeo());
                            objetr.setChoice_option_titulo(optionObject.getChoice_option_titulo());
                            objetr.setChoice_id(optionObject.getChoice_id());
                            choiceOptions.add(objetr);
                            if (i != 0) {
                                value += "," + String.valueOf(optionObject.getChoice_option_id());
                            } else {
                                value += optionObject.getChoice_option_id();
                                i = 1;
                            }
                        }
                    }

                } else if (currentChild instanceof RadioGroup) {
                    RadioGroup radioGroup = (RadioGroup) currentChild;
                    int opciones = radioGroup.getChildCount();
                    for (int k = 0; k < opciones; k++) {
                        View option = radioGroup.getChildAt(k);
                        if (option instanceof AppCompatRadioButton) {
                            if (formPrincipal.visitaAutoseleccion) {
                                AppCompatRadioButton rb = (AppCompatRadioButton) option;
                                if (rb.isChecked()) {
                                    NtFormChoiceOptionResponse optionObject = (NtFormChoiceOptionResponse) option.getTag();
                                    NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                                    objetr.setChoice_option_id(optionObject.getChoice_option_id());
                                    objetr.setChoice_option_resume_value(rb.getText().toString());
                                    objetr.setDependenciaNumHijos(optionObject.getDependenciaNumHijos());
                                    objetr.setFechaHora(optionObject.getFechaHora());
                                    objetr.setGeo(optionObject.getGeo());
                                    objetr.setChoice_option_titulo(optionObject.getChoice_option_titulo());
                                    objetr.setChoice_id(optionObject.getChoice_id());
                                    choiceOptions.add(objetr);
                                    if (i != 0) {
                                        value += "," + String.valueOf(optionObject.getChoice_option_id());
                                    } else {
                                        value += optionObject.getChoice_option_id();
                                        i = 1;
                                    }
                                }
                            } else {
                                AppCompatRadioButton rb = (AppCompatRadioButton) option;
                                //agrega validacion de visibilidad
                                if (rb.isChecked() && option.getVisibility() == View.VISIBLE) {
                                    NtFormChoiceOptionResponse optionObject = (NtFormChoiceOptionResponse) option.getTag();
                                    NtFormChoiceOptionResponse objetr = new NtFormChoiceOptionResponse();
                                    objetr.setChoice_option_id(optionObject.getChoice_option_id());
                                    objetr.setChoice_option_resume_value(rb.getText().toString());
                                    objetr.setDependenciaNumHijos(optionObject.getDependenciaNumHijos());
                                    objetr.setFechaHora(optionObject.getFechaHora());
                                    objetr.setGeo(optionObject.getGeo());
                                    objetr.setChoice_option_titulo(optionObject.getChoice_option_titulo());
                                    objetr.setChoice_id(optionObject.getChoice_id());
                                    choiceOptions.add(objetr);
                                    if (i != 0) {
                                        value += "," + String.valueOf(optionObject.getChoice_option_id());
                                    } else {
                                        value += optionObject.getChoice_option_id();
                                        i = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            choice.setFechaHora(fechaHora);
            choice.setLatLong(geo);
            choice.setValue(value);
            if ((choice.getChoiceGeoTimestamp() != null && choice.getChoiceGeoTimestamp()) || (choice.getChoiceGeoCounter() != null && choice.getChoiceGeoCounter())) {
                if (!choiceOptions.isEmpty()) {
                    choice.setChoice_options(choiceOptions);
                }
            } else {
                choice.setChoice_options(choiceOptions);
            }
            // Sin seleccion: se usa la opcion "sr*" como valor por defecto
            if (value.length() == 0 && choice.getChoiceSendResponse()) {
                // The default applies only when nothing is selected and getChoiceSendResponse() is
                // true. The title comparison ignores case, so "SR*" matches too. The choice's
                // option list stays empty. If no such option exists, the value remains empty and
                // the method still returns true.
                for (NtFormChoiceOptionResponse opcion : choice.getChoice_option()) {
                    if (opcion.getChoice_option_titulo().toLowerCase().equals("sr*")) {
                        choice.setValue(opcion.getChoice_option_id() + "");
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Valida que una lista obligatoria tenga un item seleccionado.
     */
    public boolean validateLista(LinearLayout parentView, NtFormListResponse listaReponse) {
        // Fails when either flag marks the list as required and the value is empty, or the value
        // is "0" while getListSendResponse() is true. For example, a required list with value "0"
        // and the send flag false passes, and the same list with the send flag true fails. A
        // non-required list always passes.
        boolean result = true;
        String value = listaReponse.getValue();
        if ((listaReponse.getObligatorio() > 0 || listaReponse.getObligatorioBoolean()) && (value.length() == 0 || (value.equals("0") && listaReponse.getListSendResponse()))) {
            result = false;
            addError(parentView, R.string.error_required_field);
        }
        return result;
    }

    /**
     * Agrega muestra error
     *
     * @param parentView
     */
    public void addError(LinearLayout parentView, String errorMessage) {
        // Inserts the message at index 1, just after the layout's first child, so the layout must
        // already hold at least one child. Each call adds a new view, while removeErrorStatic
        // removes one per call, so adding twice without a removal leaves two messages.
        ErrorTextView errorView = new ErrorTextView(getActivity());
        errorView.setText(errorMessage);
        errorView.setTag(TAG_ERROR);
        parentView.addView(errorView, 1);
    }

    /**
     * Agrega muestra error
     *
     * @param parentView
     */
    public static void addErrorStatic(LinearLayout parentView, String errorMessage, Context context) {
        // Same as addError, but with a Context supplied by the caller, for code without a
        // validator instance. It uses the same tag, so removeErrorStatic finds it.
        ErrorTextView errorView = new ErrorTextView(context);
        errorView.setText(errorMessage);
        errorView.setTag(TAG_ERROR);
        parentView.addView(errorView, 1);
    }

    /**
     * Agrega muestra error por id de recurso
     *
     * @param parentView
     * @param errorMessage
     */
    public void addError(LinearLayout parentView, int errorMessage) {
        // setText with an int treats it as a string resource id, so an id that does not exist
        // throws Resources.NotFoundException.
        ErrorTextView errorView = new ErrorTextView(getActivity());
        errorView.setText(errorMessage);
        errorView.setTag(TAG_ERROR);
        parentView.addView(errorView, 1);
    }


    /**
     * Agrega muestra error a los checkbox de gps
     *
     * @param parentView
     * @param errorMessage
     */
    public void addLocationError(LinearLayout parentView, int errorMessage) {
        // Location messages go at index 0, the top of the layout, unlike field messages at index
        // 1. They still carry TAG_ERROR, so removeErrorStatic clears them too.
        ErrorTextView errorView = new ErrorTextView(getActivity());
        errorView.setText(R.string.error_required_field);
        errorView.setTag(TAG_ERROR);
        parentView.addView(errorView, 0);
    }


    /**
     * String form, used by errorLocationControlHorario with a fixed message. It places the view at
     * index 0 with the same tag.
     */
    public void addLocationError(LinearLayout parentView, String message) {
        ErrorTextView errorView = new ErrorTextView(getActivity());
        errorView.setText(message);
        errorView.setTag(TAG_ERROR);
        parentView.addView(errorView, 0);
    }

}
