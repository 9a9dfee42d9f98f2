/*
 * Subclasses use these helpers to call a JSON web service. They get an Apache HttpClient with
 * fixed timeouts and build a GET or POST through requestHandler, which resolves relative paths to
 * WS_URL or GATEWAY_URL. The velvelioRequest variants then add token, connection and time zone
 * headers read from SettingsDAC. The requestResponse overloads check connectivity, execute the
 * request and hand the body to processHttpResponse, which parses a Response with Jackson and,
 * depending on handleErrors, rethrows or only logs what Response.analyzeExceptions raises. A
 * second family, requestNtFormDetail and its siblings, reads the body as text and returns null
 * instead of throwing. The static parse and write helpers at the end serve both paths and need no
 * instance.
 */
package app.velvelio.wsclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.velvelio.DAC.SettingsDAC;
import app.velvelio.entities.responses.NtChoiceResume;
import app.velvelio.entities.responses.NtFormDependencia;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormSubmitResponse;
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

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.util.IOUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Abstract base for the web service clients. It builds requests with the service headers, maps
 * transport failures to the app's own exceptions and turns JSON bodies into response objects.
 * Every JSON helper below uses DATE_FORMAT for dates; all but parseJsonGson fix the zone to UTC.
 */
public abstract class Conexion {
    //------------------------------------KEYS-----------------------------------
    public final String WS_URL = System.getProperty("velvelio.ws_url", "https://mi.service.example");
    /**
     * Like WS_URL above, the gateway base comes from a JVM system property with the literal as
     * fallback, read when each instance is built; requestHandler puts it in front of the
     * lowercased gateway paths, which already begin with a slash, so a base ending in a slash
     * would produce a double slash.
     */
    public final String GATEWAY_URL = System.getProperty("velvelio.gateway_url", "https://api.service.example/sc");
    /**
     * HEADER_TOKEN and HEADER_CONEXION are header names, not values: velvelioRequest puts the user
     * token under the first and the connection value under the second.
     */
    public final String HEADER_TOKEN = "629620616633638616640";
    public final String HEADER_CONEXION = "594195741133638616640";
    /**
     * Sent with the time zone string from SettingsDAC by velvelioRequest and
     * velvelioRequestStaticFiles, but not by resourcesRequest.
     */
    public final String HEADER_TIMEZONE = "velvelio-timezone";
    public final String HEADER_STATIC_FILES = "nw-app";
    public final String TOKEN_STATIC_FILES = "YOUR_STATIC_FILES_TOKEN";
    /**
     * Default value for the HEADER_CONEXION header, used by every overload that takes no conexion
     * argument and by resourcesRequest.
     */
    public final String WS_HEADER_CONEXION_VALUE = "YOUR_CONNECTION_HEADER_VALUE";
    public final String HEADER_ACCEPT = "Accept";
    public final String HEADER_CONTENT_TYPE = "Content-type";

    /**
     * Both timeouts are milliseconds for HttpConnectionParams: 10000 allows 10 seconds to open a
     * connection, and TIMEOUT_SOCKET, 300000, allows 5 minutes without data between reads before a
     * SocketTimeoutException.
     */
    public final int TIMEOUT_CONNECTION = 10000;
    public final int TIMEOUT_SOCKET = 300000;

    /**
     * A relative path that is not in the gateway list, so requestHandler sends it to WS_URL with
     * its case kept; its trailing slash means text a caller appends becomes the last path segment.
     */
    public static final String PATH_GET_SIGNED_DOCUMENT = "/velvelio/archives/signed-url/";

    //------------------------------Methods---------------------------------------
    public static final int METHOD_GET = 0;
    /**
     * The only codes requestHandler accepts; any other int makes it return null.
     */
    public static final int METHOD_POST = 1;

    //------------------------------Time Zone-------------------------------------
    public static final TimeZone SERVER_TIMEZONE = TimeZone.getTimeZone("UTC");
    /**
     * Day first, then month, with a 24-hour clock and no zone or milliseconds, so the zone the
     * formatter is set to decides which instant a text means.
     */
    public static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";

    public static final String APPLICATION_JSON = "application/json";

    /**
     * Used for the connectivity checks and for the package name in the static files header.
     */
    private Context context;
    /**
     * Created once in the constructor; each request builder reads the token and time zone from it
     * again, and the response processors call disableAccess on it.
     */
    private SettingsDAC settings;


    /**
     * hasInternetConnection later asks this context for the connectivity service, so a null
     * context fails there.
     */
    public Conexion( Context context ) {
        this.context = context;
        this.settings = new SettingsDAC(context);
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * Gives true only when an active network exists and reports itself both connected and
     * available; any of the three checks failing gives false. This does not test whether the
     * service host can be reached, which is why requestResponse still maps UnknownHostException on
     * its own.
     */
    public static boolean hasInternetConnection( Context context ) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net_info = connManager.getActiveNetworkInfo();
        if (net_info == null) {
            return false;
        }
        if (net_info.isConnected() == false) {
            return false;
        }
        if (net_info.isAvailable() == false) {
            return false;
        }
        return true;
    }

    public boolean hasInternetConnection() {
        return hasInternetConnection(context);
    }

    /**
     * Returns exactly what hasInternetConnection() returns.
     */
    public boolean checkInternetConnection() {
        if (!hasInternetConnection()) {
            return false;
        }
        return true;
    }

    /**
     * Builds new params on every call, so changing one client's params never affects another
     * client.
     */
    protected HttpParams getParams() {
        BasicHttpParams basicHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(basicHttpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(basicHttpParams, TIMEOUT_SOCKET);
        return basicHttpParams;
    }

    public SettingsDAC getSettingsDAO() {
        return settings;
    }

    /**
     * Each call builds a new DefaultHttpClient with its own connection manager, so connections are
     * not shared between calls; being protected, it can be overridden by a subclass to supply
     * another client.
     */
    protected HttpClient getClient( HttpParams params ) {
        return new DefaultHttpClient(params);
    }

    protected HttpClient getClient() {
        return getClient(getParams());
    }

    /**Method that creates the request and sets its JSON headers.
     * @param method POST or GET
     * @param url absolute URL or path relative to the service
     * @return the request, or null for an unknown method
     * */
    protected HttpRequest requestHandler( int method, String url ) {
        HttpRequest httpRequest;
        // A URL that contains either scheme anywhere is used as given; anything else is treated as
        // a path and is appended directly to a base, so it needs its own leading slash.
        if( !url.contains("http://") && !url.contains("https://") ) {
            // Profile and session endpoints are served through the gateway
            if( url.equals("/velvelio/ntuser/profile") || url.equals("/velvelio/ntuser/updateProfile")
                    || url.equals("/velvelio/ntuser/updatePhotoProfile") || url.equals("/velvelio/ntuser/recoverPassword")
                    || url.equals("/velvelio/ntuser/updatePassWord") || url.equals("/velvelio/ntuser/checkUserSessionAndAppInfo/{versionApp}")
                    || url.equals("/velvelio/ntuser/sessions")) {
                // Matching is exact, so a path with a query string, or with "{versionApp}" already
                // filled in, falls through to WS_URL. Gateway paths are lowercased, e.g.
                // "/velvelio/ntuser/updatePhotoProfile" becomes GATEWAY_URL +
                // "/velvelio/ntuser/updatephotoprofile". WS_URL paths keep their case.
                url = GATEWAY_URL + url.toLowerCase();
            } else {
                // Example: PATH_GET_SIGNED_DOCUMENT plus an identifier becomes WS_URL +
                // "/velvelio/archives/signed-url/" + identifier, case unchanged.
                url = WS_URL + url;
            }
        }
        switch (method) {
            case METHOD_POST:
                httpRequest = new HttpPost(url);
                break;
            case METHOD_GET:
                httpRequest = new HttpGet(url);
                break;
            default:
                return null;
        }
        // Both JSON headers are set on GET requests too; setHeader replaces any earlier value with
        // the same name, so callers can override them afterwards.
        httpRequest.setHeader(HEADER_ACCEPT, APPLICATION_JSON);
        httpRequest.setHeader(HEADER_CONTENT_TYPE, APPLICATION_JSON);
        return httpRequest;
    }

    /**
     * Reads the stored token at call time, so a token saved after an earlier request is used by
     * the next one.
     */
    protected HttpRequest velvelioRequest( int method, String url ) {
        return velvelioRequest(method, url, settings.getToken(), WS_HEADER_CONEXION_VALUE);

    }

    /**
     * Sends the given token instead of the stored one, with the default connection value.
     */
    protected HttpRequest velvelioRequest( int method, String url, String token ) {
        return velvelioRequest(method, url, token, WS_HEADER_CONEXION_VALUE);

    }

    /**
     * Static files variant using the stored token and the default connection value.
     */
    protected HttpRequest velvelioRequestStaticFiles( int method, String url ) {
        return velvelioRequestStaticFiles(method, url, settings.getToken(), WS_HEADER_CONEXION_VALUE);

    }

    /**
     * Precondition: method is METHOD_GET or METHOD_POST, because requestHandler returns null for
     * any other value and the first setHeader here would then throw NullPointerException. The time
     * zone is read from settings on each call, not cached.
     */
    protected HttpRequest velvelioRequest( int method, String url, String token, String conexion ) {
        HttpRequest httpRequest = requestHandler(method, url);
        String timezone = settings.getTimezone();
        httpRequest.setHeader(HEADER_CONEXION, conexion);
        httpRequest.setHeader(HEADER_TOKEN, token);
        httpRequest.setHeader(HEADER_TIMEZONE, timezone);
        return httpRequest;
    }

    /**
     * Adds HEADER_STATIC_FILES on top of the three headers velvelioRequest sets; its value is
     * TOKEN_STATIC_FILES, a hyphen, then the package name from the context, so apps with different
     * package names send different values.
     */
    protected HttpRequest velvelioRequestStaticFiles( int method, String url, String token, String conexion ) {
        HttpRequest httpRequest = requestHandler(method, url);
        String timezone = settings.getTimezone();
        httpRequest.setHeader(HEADER_CONEXION, conexion);
        httpRequest.setHeader(HEADER_TOKEN, token);
        httpRequest.setHeader(HEADER_TIMEZONE, timezone);
        httpRequest.setHeader(HEADER_STATIC_FILES, TOKEN_STATIC_FILES+"-"+context.getPackageName());
        return httpRequest;
    }

    /**
     * Besides Accept and Content-type it sends only the connection header: no user token and no
     * time zone, so it reads nothing from stored settings.
     */
    protected HttpRequest resourcesRequest( int method, String url ) {
        HttpRequest httpRequest = requestHandler(method, url);
        httpRequest.setHeader(HEADER_CONEXION, WS_HEADER_CONEXION_VALUE);
        return httpRequest;
    }

    /**
     * Serializes with writeJson, so Date fields go out as DATE_FORMAT text at UTC, and encodes
     * that text as UTF-8.
     */
    protected StringEntity parseToEntity(Object object) throws IOException {
        return new StringEntity(writeJson(object), "UTF-8");
    }

    /**
     * Connectivity is checked before executing, so an offline device fails at once with
     * NoInternetConnection instead of waiting out TIMEOUT_CONNECTION. A DNS failure is also
     * reported as no internet, while the timeout and socket errors become
     * NoStableConnectionException; any other IOException, such as ClientProtocolException, and
     * every exception from processHttpResponse pass out unchanged.
     */
    protected Response requestResponse( HttpClient client, HttpPost httpRequest, boolean handleErrors )
            throws ClientProtocolException, IOException, NotAllowedConnectionTypeException, UserTokenLeftException,
            OutDateApplicationException, BadCredentialsException, NullResponseStateException, UnknownException,
            Error500Exception, IllegalStateException, EmptyResponse, NoInternetConnection,
            NoStableConnectionException, NotAuthorizedAccessException {
        if (!hasInternetConnection()) {
            throw new NoInternetConnection();
        }
        Response response = null;
        try {
            response = processHttpResponse(client.execute(httpRequest), handleErrors);
        } catch (UnknownHostException e) {
            throw new NoInternetConnection();
        } catch (ConnectTimeoutException e) {
            throw new NoStableConnectionException();
        } catch (SocketException e) {
            throw new NoStableConnectionException();
        } catch (SocketTimeoutException e) {
            throw new NoStableConnectionException();
        }
        return response;
    }

    /**
     * Defaults handleErrors to true, so service errors reach the caller as exceptions.
     */
    protected Response requestResponse( HttpClient client, HttpPost httpRequest )
            throws ClientProtocolException, IOException, NotAllowedConnectionTypeException, UserTokenLeftException,
            OutDateApplicationException, BadCredentialsException, NullResponseStateException,
            Error500Exception, IllegalStateException, EmptyResponse, NoInternetConnection, NoStableConnectionException, NotAuthorizedAccessException {
        return requestResponse(client, httpRequest, true);
    }

    /**
     * Same flow and exception mapping as the POST overload; the two exist because the request
     * parameter is typed as HttpPost or HttpGet.
     */
    protected Response requestResponse( HttpClient client, HttpGet httpRequest, boolean handleErrors )
            throws ClientProtocolException, IOException, IllegalStateException, NotAllowedConnectionTypeException,
            UserTokenLeftException, OutDateApplicationException, BadCredentialsException, NullResponseStateException,
            Error500Exception, EmptyResponse, NoInternetConnection, UnknownException, NoStableConnectionException, NotAuthorizedAccessException {
        if( !hasInternetConnection() ) {
            throw new NoInternetConnection();
        }
        Response response = null;
        try {
            response = processHttpResponse(client.execute(httpRequest), handleErrors);
        } catch( UnknownHostException e ) {
            throw new NoInternetConnection();
        } catch( ConnectTimeoutException e ) {
            throw new NoStableConnectionException();
        } catch( SocketException e ) {
            throw new NoStableConnectionException();
        } catch( SocketTimeoutException e ) {
            throw new NoStableConnectionException();
        }

        return response;
    }

    /**
     * Defaults handleErrors to true, as the POST overload does.
     */
    protected Response requestResponse( HttpClient client, HttpGet httpRequest ) throws ClientProtocolException,
            IOException, IllegalStateException, NotAllowedConnectionTypeException, UserTokenLeftException,
            OutDateApplicationException, BadCredentialsException, NullResponseStateException,
            Error500Exception, EmptyResponse, NoInternetConnection, UnknownException, NoStableConnectionException, NotAuthorizedAccessException {
        return requestResponse(client, httpRequest, true);
    }

    /**
     * Reads the whole body into bytes first, so the same data can be logged as text and then
     * parsed by the byte[] overload of parseJson, which uses Jackson. Returns null when the body
     * holds both the "4001" code and the tracking notice, so callers must expect a null Response.
     * With handleErrors true, any exception analyzeExceptions throws reaches the caller; with
     * false, only the two access errors have an effect and the parsed Response is returned even
     * when it carries an error.
     */
    private Response processHttpResponse( HttpResponse response, boolean handleErrors )
            throws IllegalStateException, IOException, NotAllowedConnectionTypeException, UserTokenLeftException,
            OutDateApplicationException, BadCredentialsException, NullResponseStateException,
            Error500Exception, EmptyResponse, NoInternetConnection, NoStableConnectionException, NotAuthorizedAccessException {
        byte data[] = httpResponseContent(response);
        // new String(data) decodes with the platform default charset; that affects only the log
        // line and the marker check, since Jackson reads the raw bytes itself.
        String responseString = new String(data);
        Log.i("Velvelio", "Response: " + responseString);
        try {
            Response currentResponse = null;
            // A "continue tracking" notice yields no response object
            if (responseString.contains("4001")) {
                if (responseString.contains("Continuar con el tracking"))
                    return currentResponse;
            }
            currentResponse = parseJson(data, Response.class);
            if (handleErrors) {
                try {
                    // Access is disabled before the exception is rethrown, so the stored state
                    // already reflects the rejection when the caller sees it.
                    currentResponse.analyzeExceptions();
                } catch (NotAuthorizedAccessException e) {
                    e.printStackTrace();
                    getSettingsDAO().disableAccess();
                    throw e;
                } catch (NotAllowedConnectionTypeException e) {
                    e.printStackTrace();
                    getSettingsDAO().disableAccess();
                    throw e;
                }
            } else {
                try {
                    currentResponse.analyzeExceptions();
                } catch (NotAuthorizedAccessException e) {
                    e.printStackTrace();
                    getSettingsDAO().disableAccess();
                } catch (NotAllowedConnectionTypeException e) {
                    e.printStackTrace();
                    getSettingsDAO().disableAccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return currentResponse;
        }
        catch (JsonMappingException e) {
            throw new NoStableConnectionException();
        } catch (JsonParseException e) {
            throw new NoStableConnectionException();
        } catch (JsonProcessingException e) {
            throw new NoStableConnectionException();
        }
    }

    /**
     * Reads the entity stream to its end into one array, so the whole body is held in memory as
     * raw, undecoded bytes.
     */
    protected byte[] httpResponseContent( HttpResponse response ) throws IllegalStateException, IOException, EmptyResponse {
        InputStream is = response.getEntity().getContent();
        return IOUtils.toByteArray(is);
    }

    /**
     * Same error policy as processHttpResponse, but the body is read as text line by line and
     * parsed with the String overload of parseJson, which takes the Gson branch. Each line gets a
     * trailing newline, so a one-line body "{}" becomes "{}\n"; the added whitespace does not
     * change the parse. Gson signals malformed input with the unchecked JsonSyntaxException, which
     * is not among the three catch types below, so it passes out of this method.
     */
    protected NtFormSubmitResponse processFormSubmitResponse( HttpResponse response, boolean handleErrors )
                throws IllegalStateException, IOException, NotAllowedConnectionTypeException, UserTokenLeftException,
                OutDateApplicationException, BadCredentialsException, NullResponseStateException, Error500Exception,
                EmptyResponse, NoInternetConnection, NoStableConnectionException, NotAuthorizedAccessException {
        StringBuilder builder = new StringBuilder();
        InputStream is = response.getEntity().getContent();
        // InputStreamReader without a charset argument decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line+"\n");
        }
        is.close();
        String responseString = builder.toString();
        if (responseString == null) {
            throw new EmptyResponse();
        }
        Log.i("Velvelio", "Response: " + responseString);
        try {
            NtFormSubmitResponse currentResponse = parseJson(responseString, NtFormSubmitResponse.class);
            if (handleErrors) {
                try {
                    currentResponse.analyzeExceptions();
                } catch (NotAuthorizedAccessException e) {
                    e.printStackTrace();
                    getSettingsDAO().disableAccess();
                    throw e;
                }catch (NotAllowedConnectionTypeException e) {
                    e.printStackTrace();
                    getSettingsDAO().disableAccess();
                    throw e;
                }
            } else {
                try {
                    currentResponse.analyzeExceptions();
                } catch (NotAuthorizedAccessException e) {
                    e.printStackTrace();
                    getSettingsDAO().disableAccess();
                } catch (NotAllowedConnectionTypeException e) {
                    e.printStackTrace();
                    getSettingsDAO().disableAccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return currentResponse;
        }
        catch (JsonMappingException e) {
            throw new NoStableConnectionException();
        } catch (JsonParseException e) {
            throw new NoStableConnectionException();
        } catch (JsonProcessingException e) {
            throw new NoStableConnectionException();
        }
    }

    /**
     * Unlike requestResponse, this family never throws: no connection, transport errors and parse
     * failures all yield null, so a null result does not tell the caller which of these happened.
     * Only this method also prints the stack trace.
     */
    protected NtFormDetail requestNtFormDetail( HttpClient client, HttpGet httpRequest, boolean handleErrors ) {
        if( !hasInternetConnection() ) {
            return null;
        }
        NtFormDetail response = null;
        try {
            response = processHttpResponseFormDetail(client.execute(httpRequest), handleErrors);
        } catch( ConnectTimeoutException | SocketException e ) {
            System.out.println("Error");
            e.printStackTrace();
        }catch( Exception e ) {
            System.out.println("Error");
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same contract as requestNtFormDetail for NtFormDependencia, printing just "Error" on
     * failure.
     */
    protected NtFormDependencia requestNtDependencia( HttpClient client, HttpGet httpRequest, boolean handleErrors ) {
        if( !hasInternetConnection() ) {
            return null;
        }
        NtFormDependencia response = null;
        try {
            response = processHttpResponseDependencia(client.execute(httpRequest), handleErrors);
        } catch( ConnectTimeoutException | SocketException e ) {
            System.out.println("Error");
        }catch( Exception e ) {
            System.out.println("Error");
        }
        return response;
    }

    /**
     * Same contract as requestNtFormDetail for NtChoiceResume, printing just "Error" on failure.
     */
    protected NtChoiceResume requestChoiceResume( HttpClient client, HttpGet httpRequest, boolean handleErrors ) {
        if( !hasInternetConnection() ) {
            return null;
        }
        NtChoiceResume response = null;
        try {
            response = processHttpResponseChoiceResume(client.execute(httpRequest), handleErrors);
        } catch( ConnectTimeoutException | SocketException e ) {
            System.out.println("Error");
        }catch( Exception e ) {
            System.out.println("Error");
        }
        return response;
    }

    /**
     * Parses the body as a plain Response without calling analyzeExceptions, so service errors in
     * it are returned rather than raised, and access is not disabled.
     */
    protected Response requestAgregarPackageName( HttpClient client, HttpGet httpRequest, boolean handleErrors ) {
        if( !hasInternetConnection() ) {
            return null;
        }
        Response response = null;
        try {
            response = processHttpAgregarPackageName(client.execute(httpRequest), handleErrors);
        } catch( ConnectTimeoutException | SocketException e ) {
            System.out.println("Error");
        }catch( Exception e ) {
            System.out.println("Error");
        }
        return response;
    }

    /**
     * Starts from "error", which is also what processHttpPreviousMessageValidation returns when
     * reading fails, so a failed execute and a failed read give the caller the same text. On
     * success it returns the raw body with its lines joined and no separator.
     */
    protected String requestnoConnectionMessage( HttpClient client, HttpGet httpRequest, boolean handleErrors ) {
        String response = "error";
        hasInternetConnection();
        try {
            response = processHttpPreviousMessageValidation(client.execute(httpRequest), handleErrors);
        } catch( ConnectTimeoutException | SocketException e ) {
            System.out.println("Error");
        }catch( Exception e ) {
            System.out.println("Error");
        }
        return response;
    }

    /**
     * Returns the "data" string from a JSON body, or null when execution, reading or parsing
     * fails. JSONObject.getString throws JSONException when the key is missing, so a body without
     * "data" also lands in the generic catch and yields null; a body {"data":"X"} gives "X".
     */
    protected String requestSignedUrlForPdf( HttpClient client, HttpGet httpRequest, boolean handleErrors ) {
        hasInternetConnection();
        String result = null, response = null;
        try {
            response = processHttpSignedPdfUrl(client.execute(httpRequest), handleErrors);
            // When the read helper failed it returned null, and the else branch passes that null
            // on as the result.
            if (response!=null){
                JSONObject jsondata = new JSONObject(response);
                if(jsondata.getString("data")!=null){
                    result = jsondata.getString("data");
                }
            }else{
                result = response;
            }

        } catch( ConnectTimeoutException | SocketException e ) {
            System.out.println("Error");
        }catch( Exception e ) {
            System.out.println("Error");
        }
        return result;
    }

    /**
     * Joins lines with no separator and returns the raw text, or null on any read failure.
     */
    private String processHttpSignedPdfUrl( HttpResponse response, boolean handleErrors ) {

        try {
            InputStream is = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            is.close();
            String responseString = builder.toString();

            if (responseString == null) {
                throw new EmptyResponse();
            }

            return  responseString;
        }catch( Exception e ) {
            System.out.println("Error");
            return null;
        }
    }

    /**
     * Reads the text with a newline after each line, logs it and parses it as NtFormDetail through
     * parseJson(String); the generic catch turns stream errors and Gson's JsonSyntaxException into
     * a null result.
     */
    private NtFormDetail processHttpResponseFormDetail( HttpResponse response, boolean handleErrors ) {


        try {
            InputStream is = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line+"\n");
            }
            is.close();
            String responseString = builder.toString();

            if (responseString == null) {
                throw new EmptyResponse();
            }

            Log.i("Velvelio", "FormDetail: " + responseString);
            return parseJson(responseString, NtFormDetail.class);
        }catch( Exception e ) {
            System.out.println("Error");
            return null;
        }
    }

    /**
     * Same read, log and parse steps as processHttpResponseFormDetail, producing NtFormDependencia
     * or null.
     */
    private NtFormDependencia processHttpResponseDependencia( HttpResponse response, boolean handleErrors ) {

        try {
            InputStream is = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line+"\n");
            }
            is.close();
            String responseString = builder.toString();

            if (responseString == null) {
                throw new EmptyResponse();
            }

            Log.i("Velvelio", "FormDetail: " + responseString);
            return parseJson(responseString, NtFormDependencia.class);
        }catch( Exception e ) {
            System.out.println("Error");
            return null;
        }
    }

    /**
     * Same read, log and parse steps as processHttpResponseFormDetail, producing NtChoiceResume or
     * null.
     */
    private NtChoiceResume processHttpResponseChoiceResume( HttpResponse response, boolean handleErrors ) {

        try {
            InputStream is = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line+"\n");
            }
            is.close();
            String responseString = builder.toString();

            if (responseString == null) {
                throw new EmptyResponse();
            }

            Log.i("Velvelio", "FormDetail: " + responseString);
            return parseJson(responseString, NtChoiceResume.class);
        }catch( Exception e ) {
            System.out.println("Error");
            return null;
        }
    }

    /**
     * Same read and log steps, parsing a Response or returning null on any failure.
     */
    private Response processHttpAgregarPackageName( HttpResponse response, boolean handleErrors ) {

        try {
            InputStream is = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line+"\n");
            }
            is.close();
            String responseString = builder.toString();

            if (responseString == null) {
                throw new EmptyResponse();
            }

            Log.i("Velvelio", "FormDetail: " + responseString);
            return parseJson(responseString, Response.class);
        }catch( Exception e ) {
            System.out.println("Error");
            return null;
        }
    }

    /**
     * Returns the body with its lines joined and no newline kept, or the literal "error" on
     * failure; a body that is itself "error" cannot be told apart from a failure.
     */
    private String processHttpPreviousMessageValidation( HttpResponse response, boolean handleErrors ) {

        try {
            InputStream is = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            is.close();
            String responseString = builder.toString();

            if (responseString == null) {
                throw new EmptyResponse();
            }

            return  responseString;
        }catch( Exception e ) {
            System.out.println("Error");
            return "error";
        }
    }

//--- PARSE JSON FUNCTIONS

    private static final int gsonParser = 1;

    /**
     * Builds a new parser on each call, so no parser state is shared between calls or threads.
     * With gsonParser set to 1 the Gson branch is the one that runs, so malformed input raises
     * Gson's unchecked JsonSyntaxException rather than the declared Jackson exceptions, and an
     * empty string gives null.
     */
    public static<T> T parseJson( String responseString, Class<T> classType ) throws JsonParseException, JsonMappingException, IOException {
        // The Gson branch reads java.util.Date values in SERVER_TIMEZONE, like the Jackson
        // overloads below, so the same date text gives the same instant in either. Gson ignores
        // unknown fields by default, which matches FAIL_ON_UNKNOWN_PROPERTIES being false on the
        // Jackson side.
        if (gsonParser==1) {
            // Created per call and captured by the adapter below; as SimpleDateFormat is lenient
            // by default, an out-of-range day such as day 31 of a 30-day month rolls into the next
            // month instead of failing.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
            simpleDateFormat.setTimeZone(SERVER_TIMEZONE);
            Gson parser = new GsonBuilder()
                    .setDateFormat(DATE_FORMAT)
                    .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                        @Override
                        public Date deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) {
                            try {
                                // DateFormat.parse ignores text after the matched pattern, so a
                                // value with trailing characters still parses; it throws only when
                                // the text does not match the pattern from the start, as with day,
                                // month and year but no time. That ParseException is wrapped in
                                // JsonSyntaxException carrying the raw value.
                                return simpleDateFormat.parse(json.getAsString());
                            } catch (ParseException e) {
                                throw new JsonSyntaxException(json.getAsString(), e);
                            }
                        }
                    })
                    .create();
            return parser.fromJson(responseString, classType);
        } else {
            ObjectMapper parser = new ObjectMapper();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
            simpleDateFormat.setTimeZone(SERVER_TIMEZONE);
            parser.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            parser.setDateFormat(simpleDateFormat);
            return parser.readValue(responseString, classType);
        }
    }

    /**
     * Always uses Gson, with DATE_FORMAT read in the device's default time zone.
     */
    public static<T> T parseJsonGson( String responseString, Class<T> classType ) throws JsonParseException, JsonMappingException, IOException {

        // On a device at UTC-5, a text with the time 10:00:00 is read here as 15:00 UTC but as
        // 10:00 UTC by parseJson, so the same string gives instants five hours apart.
        Gson parser = new GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .create();
        return parser.fromJson(responseString, classType);

    }

    /**
     * Jackson reads the bytes directly and detects UTF-8, UTF-16 or UTF-32 from them, so the
     * platform charset plays no part; unknown properties are skipped and dates are read at UTC.
     * processHttpResponse uses this overload, which is why its Jackson exception catches apply
     * there.
     */
    public static<T> T parseJson( byte[] responseBytes, Class<T> classType ) throws JsonParseException, JsonMappingException, IOException {
        ObjectMapper parser = new ObjectMapper();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        simpleDateFormat.setTimeZone(SERVER_TIMEZONE);
        parser.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        parser.setDateFormat(simpleDateFormat);
        return parser.readValue(responseBytes, classType);
    }

    /**
     * Reads the file with the same Jackson settings; a missing or unreadable file surfaces as an
     * IOException.
     */
    public static<T> T parseJson( File jsonFile, Class<T> classType ) throws JsonParseException, JsonMappingException, IOException {
        ObjectMapper parser = new ObjectMapper();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        simpleDateFormat.setTimeZone(SERVER_TIMEZONE);
        parser.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        parser.setDateFormat(simpleDateFormat);
        return parser.readValue(jsonFile, classType);
    }

    /**
     * setDateFormat also turns off Jackson's numeric timestamps, so Date fields are written as
     * DATE_FORMAT text at UTC. A Date written here and read back by parseJson(byte[]) keeps its
     * value only to the second, since DATE_FORMAT has no milliseconds.
     */
    public static String writeJson( Object object ) throws JsonParseException, JsonMappingException, IOException {
        ObjectMapper parser = new ObjectMapper();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        simpleDateFormat.setTimeZone(SERVER_TIMEZONE);
        parser.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        parser.setDateFormat(simpleDateFormat);
        return parser.writeValueAsString(object);
    }

    /**
     * Same settings as writeJson; Jackson writes the bytes as UTF-8.
     */
    public static byte[] writeJsonAsBytes( Object object ) throws JsonParseException, JsonMappingException, IOException {
        ObjectMapper parser = new ObjectMapper();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        simpleDateFormat.setTimeZone(SERVER_TIMEZONE);
        parser.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        parser.setDateFormat(simpleDateFormat);
        return parser.writeValueAsBytes(object);
    }

    /**
     * Writes the JSON straight into the file, replacing any earlier content; parseJson(File) reads
     * it back with matching date settings.
     */
    public static void writeInFile( File jsonFile, Object object ) throws JsonGenerationException, JsonMappingException, IOException {
        ObjectMapper parser = new ObjectMapper();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        simpleDateFormat.setTimeZone(SERVER_TIMEZONE);
        parser.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        parser.setDateFormat(simpleDateFormat);
        parser.writeValue(jsonFile, object);
    }

}
