/*
 * Checked exception. Its no-argument form carries a fixed Spanish message saying geolocation is
 * disabled, and the other constructors pass message and cause on to Exception.
 */
package app.velvelio.helpers.exceptions;

public class ListeningLocationDisabledException extends Exception {

    public ListeningLocationDisabledException()
    {
        super("La geolocalizaci\u00f3n se encuentra desactivada");
    }

    public ListeningLocationDisabledException(String message) { super(message); }

    public ListeningLocationDisabledException(Throwable cause) { super(cause); }

    public ListeningLocationDisabledException(String message, Throwable cause) { super(message, cause); }
}
