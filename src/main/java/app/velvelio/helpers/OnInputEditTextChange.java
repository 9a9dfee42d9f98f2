package app.velvelio.helpers;

import app.velvelio.entities.responses.NtFormInputResponse;

/**
 * The plain path of OnInputEditTextFormatChange: copies each edit of the field into its response,
 * without formatting.
 */
public class OnInputEditTextChange extends OnInputEditTextFormatChange {

    public OnInputEditTextChange(NtFormInputResponse input) {
        super(input);
    }
}
