/*
 * Sends the signed-in user's changes as POST requests, with the profile, the password and the
 * photo each going to their own endpoint. Every body is the full User serialized to JSON. Each
 * method builds the request, attaches the entity, then passes client and request to
 * requestResponse from Conexion and returns the Response without further checks.
 */
package app.velvelio.wsclient;

import android.content.Context;

import app.velvelio.entities.responses.Response;
import app.velvelio.entities.responses.User;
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

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class UserConexion extends Conexion {

	/**
	 * These paths are private static constants, unlike the protected instance fields in the other
	 * clients, so subclasses cannot read them.
	 */
	private static final String PATH_USER_UPDATE = "/velvelio/ntuser/updateProfile";
	private static final String PATH_CHANGE_PASSWORD = "/velvelio/ntuser/updatePassWord";
	private static final String PATH_CHANGE_PICTURE = "/velvelio/ntuser/updatePhotoProfile";

	public UserConexion(Context context) {
		super(context);
	}

	public Response updateUser(User user) throws ClientProtocolException,
			NotAllowedConnectionTypeException, UserTokenLeftException,
			OutDateApplicationException, BadCredentialsException,
			IllegalStateException, NoInternetConnection, IOException,
			NullResponseStateException, Error500Exception, EmptyResponse,
			NoStableConnectionException, NotAuthorizedAccessException {
		HttpClient client = getClient();
		// METHOD_POST must produce an HttpPost; the cast throws ClassCastException otherwise.
		HttpPost request = (HttpPost) velvelioRequest(METHOD_POST,
				PATH_USER_UPDATE);
		// The entity must be attached before requestResponse runs, because the same request object
		// is the one that gets sent.
		StringEntity entity = new StringEntity(writeJson(user));
		request.setEntity(entity);
		return requestResponse(client, request);
	}

	/**
	 * Same flow as updateUser, except that requestResponse gets an extra false argument; this is
	 * the only call in this class that passes one.
	 */
	public Response changePassword(User user) throws ClientProtocolException,
			NotAllowedConnectionTypeException, UserTokenLeftException,
			OutDateApplicationException, BadCredentialsException,
			IllegalStateException, NoInternetConnection, IOException,
			NullResponseStateException, Error500Exception, EmptyResponse,
			NoStableConnectionException, NotAuthorizedAccessException {
		HttpClient client = getClient();
		HttpPost request = (HttpPost) velvelioRequest(METHOD_POST,PATH_CHANGE_PASSWORD);
		StringEntity entity = new StringEntity(writeJson(user));
		request.setEntity(entity);
		return requestResponse(client, request, false);
	}

    /**
     * Same flow as updateUser: the User goes as JSON to the photo endpoint, through the
     * two-argument requestResponse.
     */
    public Response updatePicture(User user) throws ClientProtocolException,
            NotAllowedConnectionTypeException, UserTokenLeftException,
            OutDateApplicationException, BadCredentialsException,
            IllegalStateException, NoInternetConnection, IOException,
            NullResponseStateException, Error500Exception, EmptyResponse,
            NoStableConnectionException, NotAuthorizedAccessException {
        HttpClient client = getClient();
        HttpPost request = (HttpPost) velvelioRequest(METHOD_POST,
                PATH_CHANGE_PICTURE);
        StringEntity entity = new StringEntity(writeJson(user));
        request.setEntity(entity);
        return requestResponse(client, request);
    }
}
