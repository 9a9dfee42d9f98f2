package app.velvelio.wsclient.exceptions;

/**
 * Thrown for the not-authorized-access state; access is then disabled in settings.
 */
public class NotAuthorizedAccessException extends Exception {

    public NotAuthorizedAccessException(String message) {
        super(message);
    }
}
