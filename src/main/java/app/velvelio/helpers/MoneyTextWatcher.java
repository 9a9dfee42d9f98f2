package app.velvelio.helpers;

import android.widget.EditText;

import app.velvelio.entities.responses.NtFormInputResponse;

/**
 * Amount ("monto") formatting of a field, as OnInputEditTextFormatChange does it when given the
 * EditText: grouped digits, copied into the response after each edit.
 */
public class MoneyTextWatcher extends OnInputEditTextFormatChange {

    public MoneyTextWatcher(EditText editText, NtFormInputResponse input) {
        super(editText, input);
    }
}
