package app.velvelio.wsclient.exceptions;

/**
 * Thrown when the session is not valid or access was disabled.
 */
public class NotAuthorizedException extends Exception {

    public NotAuthorizedException() {
        super("Sesión no autorizada");
    }

    public NotAuthorizedException(String message) {
        super(message);
    }
}
