package app.velvelio.wsclient.exceptions;

/**
 * Thrown for the outdated-application states; the UI offers an upgrade.
 */
public class OutDateApplicationException extends Exception {

    public OutDateApplicationException(String message) {
        super(message);
    }
}
