/*
 * Posts a list of tasks to the task-creation endpoint as one JSON body and returns the parsed
 * Response. The connection is checked before any request is built. The Response then goes through
 * analyzeExceptions before it reaches the caller, a step no other request method in these files
 * takes.
 */
package app.velvelio.wsclient;

import android.content.Context;

import app.velvelio.entities.responses.Response;
import app.velvelio.entities.responses.Task;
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

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class TaskConexion extends Conexion {

	protected final String PATH_TASKS = "/velvelio/nttask/create";

	public TaskConexion(Context context) {
		super(context);
	}

	public Response sendTasks(List<Task> tasks)
			throws NoStableConnectionException, NoInternetConnection,
			NotAllowedConnectionTypeException, UserTokenLeftException,
			OutDateApplicationException, BadCredentialsException,
			IllegalStateException, NullResponseStateException,
			Error500Exception, EmptyResponse, NotAuthorizedAccessException,
			JsonParseException, JsonMappingException,
			UnsupportedEncodingException, IOException {
		// Fails fast with NoInternetConnection, so no request or JSON is built when offline.
		if (!hasInternetConnection())
			throw new NoInternetConnection();
		HttpPost request = (HttpPost) velvelioRequest(METHOD_POST,
				PATH_TASKS);
		HttpClient client = getClient();
		// The whole list is serialized once by writeJson into a single entity. StringEntity's
		// default content type and charset apply, since none is given here.
		StringEntity entity = new StringEntity(writeJson(tasks));
		request.setEntity(entity);
		Response response = requestResponse(client, request);
		response.analyzeExceptions();
		return response;
	}
}
