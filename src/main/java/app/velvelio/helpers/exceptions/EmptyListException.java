/*
 * Checked exception carrying no message or cause, so callers must declare or catch it.
 */
package app.velvelio.helpers.exceptions;

public class EmptyListException extends Exception {

    public EmptyListException() {
        super();
    }
}
