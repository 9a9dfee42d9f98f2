package app.velvelio.entities.responses;

/**
 * Message shown before a form opens. With validationByUrl, url + "/" + the form token answers
 * "true" or "false"; on "false" the message is shown and, with onFalsePreventResponse, the form
 * is closed.
 */
public class PreviousMessageValidation {

    private String message;
    private String url;
    private String noInternetConnectionMessage;
    private boolean validationByUrl;
    private boolean onFalsePreventResponse;

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getNoInternetConnectionMessage() {
        return noInternetConnectionMessage;
    }

    public boolean isValidationByUrl() {
        return validationByUrl;
    }

    public boolean isOnFalsePreventResponse() {
        return onFalsePreventResponse;
    }
}
