package app.velvelio.helpers;

import android.widget.EditText;

import app.velvelio.entities.responses.NtFormInputResponse;

/**
 * The grouped-number watcher, which OnInputEditTextFormatChange implements (its log tag keeps this
 * name): whole numbers for input type 18, a decimal part for type 19.
 */
public class NumberTextWatcher extends OnInputEditTextFormatChange {

    public NumberTextWatcher(EditText editText, NtFormInputResponse input) {
        super(editText, input);
    }
}
