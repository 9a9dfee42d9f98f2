/*
 * Sends a support message to the server. The NtMessage is serialized to JSON with the base class's
 * writeJson and posted to the suggestion path, and the reply goes through analyzeExceptions.
 * Network and serialization failures are converted into the app's connection exceptions and
 * UnknownException.
 */
package app.velvelio.wsclient;

import android.content.Context;

import app.velvelio.entities.responses.NtMessage;
import app.velvelio.entities.responses.Response;
import app.velvelio.wsclient.exceptions.BadCredentialsException;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.Error500Exception;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;
import app.velvelio.wsclient.exceptions.UnknownException;
import app.velvelio.wsclient.exceptions.UserTokenLeftException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;

public class SendSupportMessageConexion extends Conexion {
    public static final String PATH_SUPPORT_MESSAGE = "/velvelio/ntmessage/suggestion";

    public SendSupportMessageConexion(Context context) {
        super(context);
    }

    public Response sendMessage(final NtMessage message) throws NoStableConnectionException, NoInternetConnection, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, IllegalStateException, NullResponseStateException, Error500Exception, EmptyResponse, NotAuthorizedAccessException {
        try {
            // Connectivity is checked first, so an offline call throws NoInternetConnection
            // without building a request.
            if(hasInternetConnection()){

                HttpPost httppost = (HttpPost) velvelioRequest(METHOD_POST, PATH_SUPPORT_MESSAGE);

                HttpClient client = getClient();

                String json = Conexion.writeJson(message);

                // No charset is given, so HttpClient's default, ISO-8859-1, encodes the JSON.
                StringEntity entity = new StringEntity(json);

                httppost.setEntity(entity);

                Response response = requestResponse(client, httppost);
                // analyzeExceptions runs on the parsed reply before it is returned, so anything it
                // throws reaches the caller in place of the Response.
                response.analyzeExceptions();
                return response;
            }
            else{
                throw new NoInternetConnection();
            }
        } catch (SocketException e) {
            e.printStackTrace();
            // Socket errors and connect timeouts are both reported as an unstable connection.
            throw new NoStableConnectionException();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            throw new NoStableConnectionException();
        } catch (JsonParseException e) {
            e.printStackTrace();
            // The Jackson exceptions extend IOException and must be caught before it. Each of
            // these ends as UnknownException, which is not declared and so is unchecked.
            throw new UnknownException();
        } catch (JsonMappingException e) {
            e.printStackTrace();
            throw new UnknownException();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new UnknownException();
        } catch (IOException e){
            e.printStackTrace();
            throw new UnknownException();
        }
    }
}
