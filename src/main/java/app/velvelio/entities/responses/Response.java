/*
 * Deserialized reply envelope. It carries a numeric status, a message text and optional payload
 * lists, and analyzeExceptions turns the status into control flow. Callers read the reply, then
 * call analyzeExceptions. The call returns only on the OK code, and otherwise throws an exception
 * carrying state_description. Payload fields are read through getters after that check. A payload
 * absent from the reply stays null.
 */
package app.velvelio.entities.responses;

import app.velvelio.wsclient.exceptions.BadCredentialsException;
import app.velvelio.wsclient.exceptions.Error500Exception;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;
import app.velvelio.wsclient.exceptions.NotSupportedFileException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;
import app.velvelio.wsclient.exceptions.UnknownException;
import app.velvelio.wsclient.exceptions.UserTokenLeftException;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

/**
 * Envelope of every web service reply. Read by Jackson from the reply bytes and by Gson from the
 * stored menu, so the field names are the wire names. state is always sent; state_description is
 * the text shown to the user.
 */
@JacksonXmlRootElement
public class Response {

    /**
     * The codes are boxed Integers, so analyzeExceptions compares them with equals. Comparing with
     * == would compare references, which fails for values above 127 such as 2200.
     */
    public static final Integer RESPONSE_STATUS_OK = 2200;
    public static final Integer RESPONSE_NOT_ALLOWED_CONNECTION_TYPE = 2401;
    public static final Integer RESPONSE_USER_TOKEN_LEFT = 2402;
    public static final Integer RESPONSE_NOT_AUTHORIZED_ACCESS = 2403;
    public static final Integer RESPONSE_BAD_CREDENTIALS = 2410;
    public static final Integer RESPONSE_NOT_SUPPORTED_FILE = 2415;
    public static final Integer RESPONSE_OUT_DATE_APPLICATION = 2426;
    public static final Integer RESPONSE_OUT_DATE_APPLICATION_2 = 2427;
    public static final Integer RESPONSE_ERROR_500 = 2500;

    /**
     * Boxed, so a reply with no state field leaves it null. analyzeExceptions treats that case
     * like 0.
     */
    private Integer state;
    private String state_description;
    /**
     * Each payload is null when its key is absent, so callers must check before use. For example,
     * a login reply fills user_login, but a menu reply may not.
     */
    private User user;
    private NtUser user_login;
    private List<NtFuncionalidad> funcionalidades;
    private List<Platform> platforms;
    private List<Dashboard> dashboard;
    private List<Session> session;
    private List<NtMessage> message;

    /**
     * Explicit no-arg constructor, used when a deserializer creates the object before filling its
     * fields.
     */
    public Response() {
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getState_description() {
        return state_description;
    }

    public void setState_description(String state_description) {
        this.state_description = state_description;
    }

    public User getUser() {
        return user;
    }

    public NtUser getUser_login() {
        return user_login;
    }

    public List<NtFuncionalidad> getFuncionalidades() {
        return funcionalidades;
    }

    public List<Platform> getPlatforms() {
        return platforms;
    }

    /**
     * Only state, state_description and platforms have setters. The other payloads can be set only
     * by deserialization.
     */
    public void setPlatforms(List<Platform> platforms) {
        this.platforms = platforms;
    }

    public List<Dashboard> getDashboard() {
        return dashboard;
    }

    public List<Session> getSession() {
        return session;
    }

    public List<NtMessage> getMessage() {
        return message;
    }

    /**
     * Same mapping as NtFormSubmitResponse.analyzeExceptions: a missing state or state 0 throws
     * NullResponseStateException, the OK code returns, each known code throws its own exception
     * with state_description, and any other code throws the unchecked UnknownException.
     */
    @JsonIgnore
    public void analyzeExceptions() throws NullResponseStateException, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, Error500Exception, NotAuthorizedAccessException {
        // The null check must come first, because getState() == 0 unboxes the value and would
        // throw NullPointerException on null.
        if (getState() == null || getState() == 0)
            throw new NullResponseStateException();

        // Checked before any error code, so a reply with state 2200 returns at once whatever its
        // description says.
        if (getState().equals(RESPONSE_STATUS_OK))
            return;

        if (getState().equals(RESPONSE_NOT_ALLOWED_CONNECTION_TYPE))
            throw new NotAllowedConnectionTypeException(getState_description());

        if (getState().equals(RESPONSE_NOT_AUTHORIZED_ACCESS))
            throw new NotAuthorizedAccessException(getState_description());

        if (getState().equals(RESPONSE_USER_TOKEN_LEFT))
            throw new UserTokenLeftException(getState_description());

        // Two codes share one exception: 2426 and 2427 both throw OutDateApplicationException.
        if (getState().equals(RESPONSE_OUT_DATE_APPLICATION) || getState().equals(RESPONSE_OUT_DATE_APPLICATION_2))
            throw new OutDateApplicationException(getState_description());

        if (getState().equals(RESPONSE_BAD_CREDENTIALS))
            throw new BadCredentialsException(getState_description());

        if (getState().equals(RESPONSE_ERROR_500))
            throw new Error500Exception(getState_description());

        // NotSupportedFileException is not in the throws clause, so it must be unchecked or a
        // subtype of a declared exception, or this would not compile.
        if (getState().equals(RESPONSE_NOT_SUPPORTED_FILE))
            throw new NotSupportedFileException(getState_description());

        // Reached by any code not matched above. For example, state 2404 throws UnknownException
        // with that reply's description.
        throw new UnknownException(getState_description());
    }
}
