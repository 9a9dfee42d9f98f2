package app.velvelio.wsclient.exceptions;

/**
 * Thrown on connect or read timeouts, socket errors and unreadable replies.
 */
public class NoStableConnectionException extends Exception {

    public NoStableConnectionException() {
        super("La conexión a internet no es estable");
    }
}
