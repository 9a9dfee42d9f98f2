/*
 * Handles account-level calls: login, password recovery, session checks and registering the
 * device's Google token. Login and the session check both send a User body describing the device:
 * the app version from settings, the Android SDK level, the model, the app label and the screen
 * size. The session check also stores, in the settings store, the feature permissions the server
 * returns. Each method builds its request through a base-class helper and reads the reply with
 * requestResponse.
 */
package app.velvelio.wsclient;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import app.velvelio.DAC.SettingsDAC;
import app.velvelio.entities.responses.Response;
import app.velvelio.entities.responses.User;
import app.velvelio.wsclient.exceptions.BadCredentialsException;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.Error500Exception;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;
import app.velvelio.wsclient.exceptions.NotSupportedFileException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;
import app.velvelio.wsclient.exceptions.UnknownException;
import app.velvelio.wsclient.exceptions.UserTokenLeftException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class LoginConexion extends Conexion {
    /**
     * The placeholder is filled with the token by a regex replace in updateGoogleToken.
     */
    private final String PATH_UPDATE_GOOGLE_TOKEN = "/velvelio/ntsmartphone/update_android_token/{google_token}";
    private final String PATH_LOGIN = "/resources/ntnearwaylogin";
    private final String PATH_RECOVER_PASSWORD = "/velvelio/ntuser/recoverPassword";
    /**
     * The versionApp placeholder is filled with the app version read from settings.
     */
    private final String PRE_PATH_CHECK_USER_SESSION = "/velvelio/ntuser/checkUserSessionAndAppInfo/{versionApp}";

    public LoginConexion(Context context) {
        super(context);
    }

    /**
     * Login builds its request with resourcesRequest rather than velvelioRequest and sends
     * credentials plus device details in the body.
     */
    public Response authenticate(String username, String password) throws ClientProtocolException, IOException, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, NullResponseStateException, NotSupportedFileException, UnknownException, Error500Exception, IllegalStateException, EmptyResponse, NoInternetConnection, NoStableConnectionException, NotAuthorizedAccessException {

            HttpClient client = getClient();

            HttpPost httppost = (HttpPost) resourcesRequest(METHOD_POST, PATH_LOGIN);

            // Resource id of the application's label, resolved to text for the app field below.
            int stringId = getContext().getApplicationInfo().labelRes;
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

            User user = new User();
            user.setUsername(username);
            user.setCurrentPass(password);
            // The version comes from the settings store, not from the package info.
            user.setVersionApp(getSettingsDAO().getVersionApp());
            // SDK_INT is the numeric API level; for example, 29 is sent as "29".
            user.setVersionOS(String.valueOf(android.os.Build.VERSION.SDK_INT));
            user.setPhoneModel(String.valueOf(android.os.Build.MODEL));
            user.setApp(getContext().getString(stringId));
            // Width by height in pixels; a 1080-wide, 1920-tall display gives "1080x1920".
            user.setScreenSize(metrics.widthPixels + "x" + metrics.heightPixels);

            // parseToEntity from the base class turns the User, password included, into the
            // request body.
            httppost.setEntity(parseToEntity(user));

            return requestResponse(client, httppost);
    }

    /**
     * Sends only the username and app version. Unlike the other velvelioRequest calls here, it
     * passes two extra fixed strings.
     */
    public Response recoverPassword(String username) throws ClientProtocolException, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, IllegalStateException, IOException, NullResponseStateException, UnknownException, Error500Exception, EmptyResponse, NoInternetConnection, NoStableConnectionException, NotAuthorizedAccessException {

        User user = new User();
        user.setUsername(username);
        user.setVersionApp(getSettingsDAO().getVersionApp());

        HttpClient client = getClient();
        HttpPost httppost = (HttpPost) velvelioRequest(METHOD_POST, PATH_RECOVER_PASSWORD, "YOUR_RECOVER_TOKEN_1", "YOUR_RECOVER_TOKEN_2");
        httppost.setEntity(parseToEntity(user));


            return requestResponse(client, httppost);
    }

    /**
     * Runs the session check with the token and app version stored in settings, then saves four
     * permission flags from the returned feature list. The saves come after the request, so any
     * exception leaves the stored permissions unchanged.
     */
    public Response checkSession() throws ClientProtocolException, IllegalStateException, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, IOException, NullResponseStateException, UnknownException, Error500Exception, EmptyResponse, NoInternetConnection, NoStableConnectionException, NotAuthorizedAccessException {


            SettingsDAC dao = getSettingsDAO();

            Response serverResponse = checkSession(dao.getToken(), dao.getVersionApp());


            // The same feature list is passed to each of the four permission setters.
            dao.setFakeGPSPermission(serverResponse.getFuncionalidades());
            dao.setTaskPermission(serverResponse.getFuncionalidades());
            dao.setDashboardPermission(serverResponse.getFuncionalidades());
            dao.setSessionsPermission(serverResponse.getFuncionalidades());
            return serverResponse;
    }

    /**
     * Checks connectivity, fills the version into the path, then posts the device description,
     * passing the session token to velvelioRequest.
     */
    private Response checkSession(String token, String versionApp) throws ClientProtocolException, IllegalStateException, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, IOException, NullResponseStateException, UnknownException, Error500Exception, EmptyResponse, NoInternetConnection, NoStableConnectionException, NotAuthorizedAccessException {


            if(checkInternetConnection()){

                // Example: versionApp "3.1.0" gives
                // /velvelio/ntuser/checkUserSessionAndAppInfo/3.1.0; a '$' or '\' in the version
                // would be read as replacement syntax.
                String path = PRE_PATH_CHECK_USER_SESSION.replaceAll("\\{versionApp\\}", versionApp);


                HttpClient client = getClient();
                HttpPost httppost = (HttpPost) velvelioRequest(METHOD_POST, path, token);

                int stringId = getContext().getApplicationInfo().labelRes;
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

                User user = new User();
                // The body's version is read from settings again rather than from the versionApp
                // argument; through checkSession() both come from getVersionApp.
                user.setVersionApp(getSettingsDAO().getVersionApp());
                user.setVersionOS(String.valueOf(android.os.Build.VERSION.SDK_INT));
                user.setPhoneModel(String.valueOf(android.os.Build.MODEL));
                user.setApp(getContext().getString(stringId));
                user.setScreenSize(metrics.widthPixels + "x" + metrics.heightPixels);

                httppost.setEntity(parseToEntity(user));

                return requestResponse(client, httppost);
            }
            else{
                // No request is built when checkInternetConnection reports no connection.
                throw new NoInternetConnection();
            }

    }

    /**
     * Registers the Google token with the server as a path segment of a GET request, after a
     * connectivity check.
     */
    public Response updateGoogleToken(String googleToken) throws ClientProtocolException,
            IllegalStateException, NotAllowedConnectionTypeException, UserTokenLeftException,
            OutDateApplicationException, BadCredentialsException, NoInternetConnection,
            UnknownException, IOException, NullResponseStateException, Error500Exception,
            EmptyResponse, NoStableConnectionException, NotAuthorizedAccessException {
        if (checkInternetConnection()) {
            // A backslash before the underscore still matches it literally in Java regex, so the
            // pattern finds the placeholder exactly; the token is inserted as replacement text,
            // where '$' and '\' are special.
            String path = PATH_UPDATE_GOOGLE_TOKEN.replaceAll("\\{google\\_token\\}", googleToken);
            Log.d("updateGoogleToken", "path: " + PATH_UPDATE_GOOGLE_TOKEN);
            HttpClient client = getClient();
            HttpGet httpget = (HttpGet) velvelioRequest(METHOD_GET, path);
            return requestResponse(client, httpget);
        } else {
            throw new NoInternetConnection();
        }
    }
}
