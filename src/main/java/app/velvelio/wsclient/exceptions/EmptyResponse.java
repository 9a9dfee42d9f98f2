package app.velvelio.wsclient.exceptions;

/**
 * Thrown when a reply has no body.
 */
public class EmptyResponse extends Exception {

    public EmptyResponse() {
        super("Respuesta vacía del servidor");
    }
}
