package app.velvelio.wsclient.exceptions;

/**
 * Thrown when the device is offline or the host cannot be resolved.
 */
public class NoInternetConnection extends Exception {

    public NoInternetConnection() {
        super("No hay conexión a internet");
    }
}
