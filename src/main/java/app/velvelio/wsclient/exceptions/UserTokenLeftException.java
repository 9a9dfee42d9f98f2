package app.velvelio.wsclient.exceptions;

/**
 * Thrown when there is no user token, or for the token-left state.
 */
public class UserTokenLeftException extends NotAuthorizedException {

    public UserTokenLeftException() {
        super("Sesión sin token de usuario");
    }

    public UserTokenLeftException(String message) {
        super(message);
    }
}
