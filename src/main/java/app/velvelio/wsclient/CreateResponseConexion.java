/*
 * Uploads filled-in form answers to the server as JSON over HTTP POST. The one-argument
 * single-form sender fills four tokens into a URL template and, when the local database holds a
 * form version for that form, stamps it onto the answer. It then hands off to the path-based
 * sender. Group answers go to a fixed path instead. Both senders serialize with Jackson, execute
 * through the client from the base class, and read the reply with processFormSubmitResponse. Host,
 * socket and connect-timeout failures become the app's own connection exceptions.
 */
package app.velvelio.wsclient;

import android.content.Context;

import app.velvelio.DAC.FormularioDAC;
import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.responses.NtFormGroupUserResponse;
import app.velvelio.entities.responses.NtFormSubmitResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.wsclient.exceptions.BadCredentialsException;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.Error500Exception;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;
import app.velvelio.wsclient.exceptions.UserTokenLeftException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;

public class CreateResponseConexion extends Conexion {

    /**
     * Template with four brace placeholders, which the one-argument sendResponses replaces with
     * the tokens carried by the answer object.
     */
    public static final String PATH_CREATE_RESPONSE = "/velvelio/ntform/createResponse/tokenPlatform/{token_platform}/tokenCategory/{token_category}/tokenService/{token_service}/tokenForm/{token_form}";
    public static final String PATH_CREATE_FORMGROUP = "/velvelio/ntform/createNtFormGroupsResponse";

    public CreateResponseConexion(Context context) {
        super(context);
    }

    /**
     * The path is used exactly as given, so any placeholders in it must already be filled in.
     */
    public NtFormSubmitResponse sendResponses(String path, NtFormUserResponse userResponse) throws ClientProtocolException, IOException, NoStableConnectionException, NoInternetConnection, IllegalStateException, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, NullResponseStateException, Error500Exception, EmptyResponse, NotAuthorizedAccessException {

        // METHOD_POST must yield an HttpPost, since the result is cast.
        HttpPost httppost = (HttpPost) velvelioRequest(METHOD_POST, path);

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // The whole answer object becomes the request body; a Jackson serialization failure
        // surfaces as an IOException, which this method declares.
        String resp = mapper.writeValueAsString(userResponse);


        // The UTF-8 charset keeps accented and non-Latin characters in answers intact in the body.
        httppost.setEntity(new StringEntity(resp, "UTF-8"));

        try {

            HttpClient client = getClient();

            HttpResponse response = client.execute(httppost);

            // Reading the reply, including any error state the server reports, is left to the
            // shared processFormSubmitResponse.
            return processFormSubmitResponse(response, false);

        } catch (UnknownHostException e) {
            // An unresolved host or a dropped socket is reported as an unstable connection rather
            // than as no internet.
            throw new NoStableConnectionException();
        } catch (SocketException e) {
            throw new NoStableConnectionException();
        } catch (ConnectTimeoutException e) {
            // Only a connect timeout maps to NoInternetConnection; any other IOException
            // propagates unchanged to the caller.
            throw new NoInternetConnection();
        }
    }

    /**
     * Same steps as the path-based sender, but for a group of form answers posted to the fixed
     * group path, so no tokens are substituted.
     */
    public NtFormSubmitResponse sendResponses(NtFormGroupUserResponse formGroupUserResponse) throws ClientProtocolException, IOException, NoStableConnectionException, NoInternetConnection, IllegalStateException, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, NullResponseStateException, Error500Exception, EmptyResponse, NotAuthorizedAccessException {

        HttpPost httppost = (HttpPost) velvelioRequest(METHOD_POST, PATH_CREATE_FORMGROUP);

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        String resp = mapper.writeValueAsString(formGroupUserResponse);


        httppost.setEntity(new StringEntity(resp, "UTF-8"));

        try {

            HttpClient client = getClient();

            HttpResponse response = client.execute(httppost);

            return processFormSubmitResponse(response, false);

        } catch (UnknownHostException e) {
            throw new NoStableConnectionException();
        } catch (SocketException e) {
            throw new NoStableConnectionException();
        } catch (ConnectTimeoutException e) {
            throw new NoInternetConnection();
        }
    }

    /**
     * Builds the per-form path and sends one form's answers. Example: platform "p1", category
     * "c2", service "s3" and form "f4" give
     * /velvelio/ntform/createResponse/tokenPlatform/p1/tokenCategory/c2/tokenService/s3/tokenForm/f4.
     */
    public NtFormSubmitResponse sendResponses(NtFormUserResponse userResponse) throws ClientProtocolException, IOException, NoStableConnectionException, NoInternetConnection, IllegalStateException, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, Error500Exception, NullResponseStateException, EmptyResponse, NotAuthorizedAccessException {

        String path = PATH_CREATE_RESPONSE;

        // String.replace throws NullPointerException on a null replacement, so all four tokens
        // must be non-null here; unlike replaceAll, it inserts the token text literally.
        path = path.replace("{token_platform}", userResponse.getPlatform_token());
        path = path.replace("{token_category}", userResponse.getCategory_token());
        path = path.replace("{token_service}", userResponse.getService_token());
        path = path.replace("{token_form}", userResponse.getForm_token());

        // Attach the locally stored form version, if any
        if(userResponse.getForm_token()!=null){
            // A fresh data-access object is created for each call, bound to this connection's
            // context.
            FormularioDAC formularioDAC = new FormularioDAC(getContext());

            Formulario form = null;
            try {
                form = formularioDAC.findByToken(userResponse.getForm_token());
            } catch (ParseException e) {
                // A date parse failure during the lookup is only printed, leaving form null, so
                // the answer is sent without a stored version.
                e.printStackTrace();
            }

            if(form!=null){
                // A null or empty stored version leaves whatever version the answer object already
                // carries.
                if(form.getFormVersion()!=null && !form.getFormVersion().isEmpty()){
                    userResponse.setFormVersion(form.getFormVersion());
                }
            }
        }

        // The version is written into the caller's own object, so it stays set after this call
        // returns.
        return sendResponses(path, userResponse);

    }

}
