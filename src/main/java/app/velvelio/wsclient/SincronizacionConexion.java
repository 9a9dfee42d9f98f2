/*
 * Fetches the signed-in user's dashboards, sessions, messages, profile, menu platforms and form
 * definitions from the service, one GET request per call. Each method gets a client from
 * getClient, builds the request from a path with velvelioRequest (or velvelioRequestStaticFiles
 * for static form content), and hands both to a response helper inherited from Conexion. The
 * dashboard, session and message lists are copied into a new list in reverse order, so callers get
 * an empty list rather than null when the response carries none. Form-detail calls either fill the
 * path template with the form's tokens or use a URL that the Formulario supplies itself.
 */
package app.velvelio.wsclient;

import android.content.Context;

import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.responses.Dashboard;
import app.velvelio.entities.responses.NtChoiceResume;
import app.velvelio.entities.responses.NtFormDependencia;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtMessage;
import app.velvelio.entities.responses.Platform;
import app.velvelio.entities.responses.Response;
import app.velvelio.entities.responses.Session;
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
import app.velvelio.wsclient.exceptions.UnknownException;
import app.velvelio.wsclient.exceptions.UserTokenLeftException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Read-side client for the velvelio service: dashboards, sessions, messages, profile, menu and form
 * definitions. Every request here is built with METHOD_GET and cast to HttpGet.
 */
public class SincronizacionConexion extends Conexion {

	protected final String PATH_MESSAGES = "/velvelio/ntmessage/smartphone";
	protected final String PATH_PROFILE = "/velvelio/ntuser/profile";
	protected final String PATH_MENU = "/velvelio/menu/usuario";
	protected final String PATH_SESSION = "/velvelio/ntuser/sessions";
	protected final String PATH_DASHBOARD = "/velvelio/dashboard/user";
	/**
	 * Template for the form-detail path. buildPathFormDetail replaces each of its six brace
	 * placeholders, so these names must match the patterns there exactly, or the placeholder stays
	 * in the URL.
	 */
	protected final String PRE_PATH_FORM_DETAIL = "/velvelio/ntform/findFormWithItemList/tokenPlatform/{token_platform}/tokenCategory/{token_category}/tokenService/{token_service}/tokenForm/{token_form}/{latitud}/{longitud}";

	public SincronizacionConexion(Context context) {
		super(context);
	}

	/**
	 * Delegates to the String overload, with the token read from the settings DAO at call time.
	 */
	public List<Dashboard> requestDashboards() throws NoInternetConnection,
			ClientProtocolException, IllegalStateException,
			NotAllowedConnectionTypeException, UserTokenLeftException,
			OutDateApplicationException, BadCredentialsException,
			UnknownException, IOException, NullResponseStateException,
			Error500Exception, EmptyResponse, NoStableConnectionException,
			NotAuthorizedAccessException {
		String token = getSettingsDAO().getToken();
		return requestDashboards(token);
	}

	public List<Dashboard> requestDashboards(String token)
			throws NoInternetConnection, ClientProtocolException,
			IllegalStateException, NotAllowedConnectionTypeException,
			UserTokenLeftException, OutDateApplicationException,
			BadCredentialsException, UnknownException, IOException,
			NullResponseStateException, Error500Exception, EmptyResponse,
			NoStableConnectionException, NotAuthorizedAccessException {
		HttpClient client = getClient();
		// The cast relies on METHOD_GET producing an HttpGet; any other request type fails
		// here with ClassCastException.
		HttpGet request = (HttpGet) velvelioRequest(METHOD_GET, PATH_DASHBOARD);
		Response response = requestResponse(client, request);
		// If the response has no dashboard list, the method returns an empty list. With [A, B, C]
		// from the server it returns [C, B, A].
		List<Dashboard> oldDashboards = response.getDashboard();
		List<Dashboard> dashboards = new ArrayList<Dashboard>();
		if (oldDashboards != null) {
			// Returned in reverse of the server order
			for (int i = oldDashboards.size() - 1; i >= 0; i--) {
				dashboards.add(oldDashboards.get(i));
			}
		}
		return dashboards;
	}

	public List<Session> requestSessions() throws NoInternetConnection,
			ClientProtocolException, IllegalStateException,
			NotAllowedConnectionTypeException, UserTokenLeftException,
			OutDateApplicationException, BadCredentialsException,
			UnknownException, IOException, NullResponseStateException,
			Error500Exception, EmptyResponse, NoStableConnectionException,
			NotAuthorizedAccessException {
		String token = getSettingsDAO().getToken();
		return requestSessions(token);
	}

	/**
	 * Same shape as requestDashboards(String) but reads getSession from the Response.
	 */
	public List<Session> requestSessions(String token)
			throws NoInternetConnection, ClientProtocolException,
			IllegalStateException, NotAllowedConnectionTypeException,
			UserTokenLeftException, OutDateApplicationException,
			BadCredentialsException, UnknownException, IOException,
			NullResponseStateException, Error500Exception, EmptyResponse,
			NoStableConnectionException, NotAuthorizedAccessException {
		HttpClient client = getClient();
		HttpGet request = (HttpGet) velvelioRequest(METHOD_GET, PATH_SESSION);
		Response response = requestResponse(client, request);
		List<Session> oldSessions = response.getSession();
		List<Session> sessions = new ArrayList<Session>();
		if (oldSessions != null) {
			// Reversed copy, e.g. server [S1, S2] becomes [S2, S1]; a missing list leaves the
			// result empty.
			for (int i = oldSessions.size() - 1; i >= 0; i--) {
				sessions.add(oldSessions.get(i));
			}
		}
		return sessions;
	}

	public List<NtMessage> requestMessages() throws NoInternetConnection,
			ClientProtocolException, IllegalStateException,
			NotAllowedConnectionTypeException, UserTokenLeftException,
			OutDateApplicationException, BadCredentialsException,
			UnknownException, IOException, NullResponseStateException,
			Error500Exception, EmptyResponse, NoStableConnectionException,
			NotAuthorizedAccessException {
		String token = getSettingsDAO().getToken();
		return requestMessages(token);
	}

	public List<NtMessage> requestMessages(String token)
			throws NoInternetConnection, ClientProtocolException,
			IllegalStateException, NotAllowedConnectionTypeException,
			UserTokenLeftException, OutDateApplicationException,
			BadCredentialsException, UnknownException, IOException,
			NullResponseStateException, Error500Exception, EmptyResponse,
			NoStableConnectionException, NotAuthorizedAccessException {
		HttpClient client = getClient();
		HttpGet request = (HttpGet) velvelioRequest(METHOD_GET, PATH_MESSAGES);
		Response response = requestResponse(client, request);
		// Same null handling and reversal as sessions: no message list gives an empty result.
		List<NtMessage> oldMessages = response.getMessage();
		List<NtMessage> messages = new ArrayList<NtMessage>();
		if (oldMessages != null) {
			for (int i = oldMessages.size() - 1; i >= 0; i--) {
				messages.add(oldMessages.get(i));
			}
		}
		return messages;
	}

	public User requestUser() throws ClientProtocolException,
			IllegalStateException, NotAllowedConnectionTypeException,
			UserTokenLeftException, OutDateApplicationException,
			BadCredentialsException, NoInternetConnection, UnknownException,
			IOException, NullResponseStateException, Error500Exception,
			EmptyResponse, NoStableConnectionException,
			NotAuthorizedAccessException {
		String token = getSettingsDAO().getToken();
		return requestUser(token);
	}

	public User requestUser(String token) throws ClientProtocolException,
			IllegalStateException, NotAllowedConnectionTypeException,
			UserTokenLeftException, OutDateApplicationException,
			BadCredentialsException, NoInternetConnection, UnknownException,
			IOException, NullResponseStateException, Error500Exception,
			EmptyResponse, NoStableConnectionException,
			NotAuthorizedAccessException {
		HttpClient client = getClient();
		HttpGet request = (HttpGet) velvelioRequest(METHOD_GET, PATH_PROFILE);
		Response response = requestResponse(client, request);
		// Unlike the list methods, the value of getUser is returned as is, with no copy and no
		// null substitution.
		return response.getUser();
	}

	/**
	 * No token overload exists for this call. The menu path is requested directly and getPlatforms
	 * is returned as is, without the reversal the other lists get.
	 */
	public List<Platform> requestPlatforms() throws ClientProtocolException,
			IllegalStateException, NotAllowedConnectionTypeException,
			UserTokenLeftException, OutDateApplicationException,
			BadCredentialsException, NoInternetConnection, UnknownException,
			IOException, NullResponseStateException, Error500Exception,
			EmptyResponse, NoStableConnectionException,
			NotAuthorizedAccessException {
		HttpClient client = getClient();
		HttpGet request = (HttpGet) velvelioRequest(METHOD_GET, PATH_MENU);
		Response response = requestResponse(client, request);
		return response.getPlatforms();
	}

	/**
	 * Fills PRE_PATH_FORM_DETAIL with regex replaceAll, one placeholder at a time; the order does
	 * not matter because the placeholders are distinct. replaceAll reads its replacement with
	 * group-reference rules, so a "$" or "\" in any argument is not taken literally. Example: "p",
	 * "c", "s", "f", "0", "0" give
	 * ".../tokenPlatform/p/tokenCategory/c/tokenService/s/tokenForm/f/0/0".
	 */
	private String buildPathFormDetail(String tokenPlatform,
			String tokenCategory, String tokenService, String tokenForm,
			String latitud, String longitud) {
		String url = this.PRE_PATH_FORM_DETAIL;
		url = url.replaceAll("\\{token_category\\}", tokenCategory);
		url = url.replaceAll("\\{token_platform\\}", tokenPlatform);
		url = url.replaceAll("\\{token_service\\}", tokenService);
		url = url.replaceAll("\\{token_form\\}", tokenForm);
		url = url.replaceAll("\\{latitud\\}", latitud);
		url = url.replaceAll("\\{longitud\\}", longitud);
		return url;
	}

	public NtFormDetail requestFormDetail(String tokenPlatform,
			String tokenCategory, String tokenService, String tokenForm)
			throws NoInternetConnection, IllegalStateException, IOException,
			EmptyResponse {

		// Latitude and longitude are passed as the literal "0" on this path, so no location
		// reaches the template.
		String path = buildPathFormDetail(tokenPlatform, tokenCategory,
				tokenService, tokenForm, "0", "0");
		return requestFormDetail(path);
	}

	/**
	 * Static forms skip the template and load from generateFormVersionUrl through the static-files
	 * builder. Other forms go through the tokenized path built from their four tokens.
	 */
	public NtFormDetail requestFormDetail(Formulario form)
			throws NoInternetConnection, IllegalStateException, IOException,
			EmptyResponse {

		if (form.isStaticContent()) {
			return requestFormDetailStaticFiles(form.generateFormVersionUrl());
			};
		return requestFormDetail(form.getTokenPlatform(),
				form.getTokenCategory(), form.getTokenService(),
				form.getTokenForm());
	}

	/**
	 * Takes a finished path, either from buildPathFormDetail or from a caller, and has
	 * requestNtFormDetail parse the body as an NtFormDetail.
	 */
	public NtFormDetail requestFormDetail(String path)
			throws NoInternetConnection, IllegalStateException, IOException,
			EmptyResponse {

		HttpClient client = getClient();
		HttpGet request = (HttpGet) velvelioRequest(METHOD_GET, path);
		return requestNtFormDetail(client, request, false);
	}

	/**
	 * Same as requestFormDetail(String), except that the request comes from
	 * velvelioRequestStaticFiles instead of velvelioRequest.
	 */
	public NtFormDetail requestFormDetailStaticFiles(String path)
			throws NoInternetConnection, IllegalStateException, IOException,
			EmptyResponse {

		HttpClient client = getClient();
		HttpGet request = (HttpGet) velvelioRequestStaticFiles(METHOD_GET, path);
		return requestNtFormDetail(client, request, false);
	}

	/**
	 * Static forms are handled as in requestFormDetail(Formulario). Non-static forms are fetched
	 * from getURLJSON instead of the tokenized template.
	 */
	public NtFormDetail requestFormDetailJson(Formulario form)
			throws NoInternetConnection, IllegalStateException, IOException,
			EmptyResponse {

		if (form.isStaticContent()) {
			return requestFormDetailStaticFiles(form.generateFormVersionUrl());
			};

		HttpClient client = getClient();
		HttpGet request = (HttpGet) velvelioRequest(METHOD_GET,
				form.getURLJSON());
		return requestNtFormDetail(client, request, false);
	}

	/*********************
	 * NtFormDependencia
	 *********************/

	public NtFormDependencia requestFormDetailDependenciaJson(String path)
			throws NoInternetConnection, IllegalStateException, IOException,
			EmptyResponse {

		// The path is used as given, and requestNtDependencia parses the body into an
		// NtFormDependencia.
		HttpClient client = getClient();
		HttpGet request = (HttpGet) velvelioRequest(METHOD_GET, path);
		return requestNtDependencia(client, request, false);
	}

	/**************************
	 * NtFormDependencia - FIN
	 **************************/

	/*********************
	 * ChoiceList
	 ********************/
	public NtChoiceResume requestFormFormOptionResumeJson(String path)
			throws NoInternetConnection, IllegalStateException, IOException,
			EmptyResponse {

		// The path is used as given, and requestChoiceResume parses the body into an
		// NtChoiceResume.
		HttpClient client = getClient();
		HttpGet request = (HttpGet) velvelioRequest(METHOD_GET, path);
		return requestChoiceResume(client, request, false);
	}

	/********************
	 * ChoiceList - FIN
	 ********************/

	public String requestValidationForPreviousMessage(String value,String baseUrl) {
		// The value is appended as the last path segment, e.g. baseUrl "/a/b" and value "7" give
		// "/a/b/7". It is not encoded, so a "/" in value adds segments.
		final String url = baseUrl + "/" + value;
		HttpClient client = getClient();
		HttpGet request = (HttpGet) velvelioRequest(METHOD_GET, url);
		return requestnoConnectionMessage(client, request, false);
	}

	/**
	 * The url goes to velvelioRequest unchanged, and the String from the overloaded helper is
	 * returned directly.
	 */
	public String requestSignedUrlForPdf(String url) {
		HttpClient client = getClient();
		HttpGet request = (HttpGet) velvelioRequest(METHOD_GET, url);
		return requestSignedUrlForPdf(client, request, false);
	}

}
