package app.velvelio.wsclient.exceptions;

/**
 * Thrown when the user is on a connection type that is not allowed; access is then disabled in settings.
 */
public class NotAllowedConnectionTypeException extends Exception {

    public NotAllowedConnectionTypeException() {
        super("Tipo de conexión no permitido");
    }

    public NotAllowedConnectionTypeException(String message) {
        super(message);
    }
}
