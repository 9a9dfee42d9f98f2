package app.velvelio.wsclient.exceptions;

/**
 * Thrown for the server-error state; the message is the server's state_description.
 */
public class Error500Exception extends Exception {

    public Error500Exception(String message) {
        super(message);
    }
}
