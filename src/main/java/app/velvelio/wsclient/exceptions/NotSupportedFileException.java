package app.velvelio.wsclient.exceptions;

/**
 * Unchecked: thrown for the not-supported-file state; the message is the server's state_description.
 */
public class NotSupportedFileException extends RuntimeException {

    public NotSupportedFileException(String message) {
        super(message);
    }
}
