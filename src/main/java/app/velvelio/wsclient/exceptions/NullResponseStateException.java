package app.velvelio.wsclient.exceptions;

/**
 * Thrown when a reply carries state 0.
 */
public class NullResponseStateException extends Exception {

    public NullResponseStateException() {
        super("Respuesta sin estado");
    }
}
