/*
 * Contract for checking form inputs held in LinearLayouts against their input, list or choice
 * response definitions, and for attaching or removing error messages on those layouts.
 */
package app.velvelio.helpers;

import android.widget.LinearLayout;

import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;

public interface ValidatorInterface
{
    boolean validate(LinearLayout inputLayout);
    boolean validateInput(LinearLayout inputLayout, NtFormInputResponse inputResponse);
    boolean validatePin(LinearLayout inputLayout);
    /**
     * Unlike the other checks, the control-horario checks return a String rather than a boolean.
     */
    String validateControlHorario(LinearLayout inputLayout);
    boolean validateLista(LinearLayout inputLayout, NtFormListResponse listResponse);
    boolean validateChoice(LinearLayout inputLayout, NtFormChoiceResponse choiceResponse);
    String validateChoiceControlHorario(LinearLayout inputLayout, NtFormChoiceResponse choiceResponse);

    /**
     * Each error method comes in a message-text form and a resource-id form.
     */
    void addError(LinearLayout layout, String message);
    void addError(LinearLayout layout, int resID);
    void addLocationError(LinearLayout layout, String message);
    void addLocationError(LinearLayout layout, int resID);
    void removeError(LinearLayout layout);
}
