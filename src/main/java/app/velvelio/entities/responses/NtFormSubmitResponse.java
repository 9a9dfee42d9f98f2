/*
 * Carries the result of submitting a form: the created response id, a numeric state with its
 * description, lists of automatic choice responses and consult responses, and a PDF URL.
 * analyzeExceptions reads only state and state_description, turning them into a normal return or a
 * thrown exception, so it is meaningful only once those fields are populated.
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
import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

/**
 * When a mapper wraps or unwraps root values, this class uses response as its JSON root name.
 */
@JsonRootName("response")
@JacksonXmlRootElement
public class NtFormSubmitResponse {

    public static final int ERROR_UNIQUE_RESPONSE = 2303;

    private String ntFormResponseId;

    /**
     * state is an Integer but setState takes an int, so it stays null only if the setter is never
     * called; a JSON null reaching that setter becomes 0 under Jackson's defaults, which
     * analyzeExceptions treats like null.
     */
    private Integer state;

    private String state_description;

    /**
     * The list getters return the stored lists themselves, and each is null when the payload omits
     * it.
     */
    private List<NtFormChoiceAutoResponse> autoresponse;

    private List<ConsultResponse> consultResponse;

    private String urlPDF;

    public String getNtFormResponseId() {
        return ntFormResponseId;
    }

    public void setNtFormResponseId(String ntFormResponseId) {
        this.ntFormResponseId = ntFormResponseId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getState_description() {
        return state_description;
    }

    public void setState_description(String state_description) {
        this.state_description = state_description;
    }

    public List<NtFormChoiceAutoResponse> getAutoresponse() {
        return autoresponse;
    }

    public void setAutoresponse(List<NtFormChoiceAutoResponse> autoresponse) {
        this.autoresponse = autoresponse;
    }

    public List<ConsultResponse> getConsultResponse() {
        return consultResponse;
    }

    public void setConsultResponse(List<ConsultResponse> consultResponse) {
        this.consultResponse = consultResponse;
    }

    /**
     * A missing (null) state or a state of 0 throws
     * NullResponseStateException, and the OK code returns normally. Every other known code maps to
     * its own exception, which carries state_description. Two codes both map to
     * OutDateApplicationException.
     */
    @JsonIgnore
    public void analyzeExceptions() throws NullResponseStateException, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, Error500Exception, NotAuthorizedAccessException {
        // The null test must come first: || short-circuits, so the comparison with 0 never unboxes
        // a null, which would throw NullPointerException.
        if (getState() == null || getState() == 0) {
            throw new NullResponseStateException();
        }

        // OK returns before any error-code test, so a successful state never reaches the fallback
        // below.
        if (getState().equals(Response.RESPONSE_STATUS_OK))
            return;

        if (getState().equals(Response.RESPONSE_NOT_ALLOWED_CONNECTION_TYPE))
            throw new NotAllowedConnectionTypeException(getState_description());

        if (getState().equals(Response.RESPONSE_NOT_AUTHORIZED_ACCESS))
            throw new NotAuthorizedAccessException(getState_description());

        if (getState().equals(Response.RESPONSE_USER_TOKEN_LEFT))
            throw new UserTokenLeftException(getState_description());

        if (getState().equals(Response.RESPONSE_OUT_DATE_APPLICATION) || getState().equals(Response.RESPONSE_OUT_DATE_APPLICATION_2))
            throw new OutDateApplicationException(getState_description());

        if (getState().equals(Response.RESPONSE_BAD_CREDENTIALS))
            throw new BadCredentialsException(getState_description());

        if (getState().equals(Response.RESPONSE_ERROR_500))
            throw new Error500Exception(getState_description());

        // NotSupportedFileException and UnknownException are absent from the throws clause, so
        // they must be unchecked, and callers catching only the declared exceptions will not catch
        // them.
        if (getState().equals(Response.RESPONSE_NOT_SUPPORTED_FILE))
            throw new NotSupportedFileException(getState_description());

        // si es un error desconocido lanzamos una excepción desconocida
        throw new UnknownException(getState_description());
    }

    public String getUrlPDF() {
        return urlPDF;
    }

    public void setUrlPDF(String urlPDF) {
        this.urlPDF = urlPDF;
    }
}
