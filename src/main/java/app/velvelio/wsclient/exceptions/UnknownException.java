package app.velvelio.wsclient.exceptions;

/**
 * Unchecked: thrown for any state without its own exception, and for requests that fail in an unexpected way.
 */
public class UnknownException extends RuntimeException {

    public UnknownException() {
        super("Error desconocido");
    }

    public UnknownException(String message) {
        super(message);
    }
}
