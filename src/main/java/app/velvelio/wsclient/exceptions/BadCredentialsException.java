package app.velvelio.wsclient.exceptions;

/**
 * Thrown for the bad-credentials state; the message is the server's state_description.
 */
public class BadCredentialsException extends Exception {

    public BadCredentialsException(String message) {
        super(message);
    }
}
