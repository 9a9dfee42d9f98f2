package app.velvelio.helpers;

import android.widget.EditText;

import app.velvelio.entities.responses.NtFormInputResponse;

/**
 * Decimal formatting of a field (',' decimal separator, '.' grouping), as OnInputDecimalEditTextChange
 * does it.
 */
public class OnInputDecimalFormatEditTextChange extends OnInputDecimalEditTextChange {

    public OnInputDecimalFormatEditTextChange(EditText et, NtFormInputResponse ir) {
        super(et, ir);
    }
}
