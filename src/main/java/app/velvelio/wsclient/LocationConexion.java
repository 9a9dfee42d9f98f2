/*
 * Reports the device position to the server. Live points go out as GET requests with latitude and
 * longitude in the URL, either for form tracking or for a locate request tied to an id. When a
 * tracking send fails, sendLocationForTracking saves the point in the local offline-tracking table
 * instead. sendTrackingOffline later posts an already serialized tracking payload to a fixed path.
 * Each request is built by velvelioRequest and executed through requestResponse from the base
 * class.
 */
package app.velvelio.wsclient;

import android.content.Context;
import android.util.Log;

import app.velvelio.BaseActivity;
import app.velvelio.DAC.BaseSQLiteDAC;
import app.velvelio.DAC.TrackingOfflineDAC;
import app.velvelio.entities.database.NtTrackingOffline;
import app.velvelio.entities.responses.Response;
import app.velvelio.helpers.VelvelioLocationPoint;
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
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;

public class LocationConexion extends Conexion {

    /**
     * The coordinates go into the path itself, so these GET requests carry no body.
     */
    private static final String PATH_TRACKING = "/velvelio/nttracking/ntformtrackingabierto/{latitud}/{longitud}";
    private static final String PATH_UBICAR = "/velvelio/ntubicar/smartphone/{NtUbicarUsuarioAndroidIOSId}/{latitud}/{longitud}";
    private static final String PATH_TRACKING_OFFLINE = "/velvelio/nttracking/offlineTrackingLocation";

        public LocationConexion(Context context) {
        super(context);
    }

    public Response sendLocation(VelvelioLocationPoint point) throws ClientProtocolException, IllegalStateException, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, NoInternetConnection, UnknownException, IOException, NullResponseStateException, Error500Exception, EmptyResponse, NoStableConnectionException, NotAuthorizedAccessException {

            HttpGet httpGet = null;

        // replaceAll takes regex patterns, hence the escaped braces. Example: latitude -34.6 and
        // longitude -58.38 give /velvelio/nttracking/ntformtrackingabierto/-34.6/-58.38.
        httpGet = (HttpGet) velvelioRequest(METHOD_GET, PATH_TRACKING.replaceAll("\\{latitud\\}",point.getLatitude()+"" ).replaceAll("\\{longitud\\}",point.getLongitude()+""));


            HttpClient client = getClient();

            // The Response is returned as requestResponse gives it; sendLocationForTracking
            // ignores it and treats only a thrown exception as a failure.
            return requestResponse(client, httpGet, false);
    }

    public Response sendUbicarLocation(String ubicarUsuarioAndroidIOSId, VelvelioLocationPoint lastLocation) throws ClientProtocolException, IllegalStateException, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, NoInternetConnection, UnknownException, IOException, NullResponseStateException, Error500Exception, EmptyResponse, NoStableConnectionException, NotAuthorizedAccessException {

            // With no last fix the call is logged and returns null without any request, so callers
            // must handle a null Response.
            if(lastLocation == null){
                Log.i("Tracking","Ubicar lastLocation null");
                return null;
            }

            HttpGet httpGet = null;

            // The id is used as regex replacement text, so a '$' or '\' in it would be read as a
            // group reference or an escape rather than literally.
            httpGet = (HttpGet) velvelioRequest(METHOD_GET, PATH_UBICAR.replaceAll("\\{NtUbicarUsuarioAndroidIOSId\\}",ubicarUsuarioAndroidIOSId)
        .replaceAll("\\{latitud\\}",lastLocation.getLatitude()+"" ).replaceAll("\\{longitud\\}",lastLocation.getLongitude()+""));


            HttpClient client = getClient();

            return requestResponse(client, httpGet, false);
    }

    /**
     * Synchronized on this connection object, so concurrent calls on the same instance send or
     * store one point at a time.
     */
    public synchronized void sendLocationForTracking(VelvelioLocationPoint point) throws ClientProtocolException, IllegalStateException, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, NoInternetConnection, UnknownException, IOException, NullResponseStateException, Error500Exception, EmptyResponse, NoStableConnectionException, NotAuthorizedAccessException {

        Log.d("tracking", "sendLocation");
        try {
            // Any exception from the send, checked or runtime, leads to the offline store below;
            // the server's Response is discarded.
            sendLocation(point);

        } catch (Exception e) {
            // Sending failed: keep the point locally for a later offline upload
            try{
                Log.i("Tracking","Entra a tracking offline");

                NtTrackingOffline trackingOffline = new NtTrackingOffline();

                trackingOffline.setLat(String.valueOf(point.getLatitude()));
                trackingOffline.setLon(String.valueOf(point.getLongitude()));

                // One timestamp is taken from BaseActivity.getTrueTime and stored twice, once as a
                // Date and once as a UTC-formatted string.
                Date date = BaseActivity.getTrueTime(getContext());

                trackingOffline.setCreated_at(date);

                trackingOffline.setDate(BaseSQLiteDAC.formatDateToUTC(date));

                TrackingOfflineDAC trackingOfflineDAC = new TrackingOfflineDAC(getContext());

                trackingOfflineDAC.create(trackingOffline);
            }
            catch(Exception ex){
                // If building or saving the record fails, the error is only logged and the point
                // is not kept anywhere.
                Log.i("Tracking","Error con tracking offline");
            }
        }
    }

    /**
     * Posts an already serialized tracking payload to the offline path. The connectivity check
     * comes first, so no request is built when offline.
     */
    public Response sendTrackingOffline(final String tracking) throws NoStableConnectionException, NoInternetConnection, NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, IllegalStateException, NullResponseStateException, Error500Exception, EmptyResponse, NotAuthorizedAccessException {

        try {
            if(hasInternetConnection()){

                HttpPost httppost = (HttpPost) velvelioRequest(METHOD_POST, PATH_TRACKING_OFFLINE);

                HttpClient client = getClient();

                // No charset is passed, so HttpClient's default, ISO-8859-1, encodes the string.
                StringEntity entity = new StringEntity(tracking);

                httppost.setEntity(entity);

                return requestResponse(client, httppost);

            }
            else{
                throw new NoInternetConnection();
            }
        } catch (SocketException e) {
            e.printStackTrace();
            // Socket errors and connect timeouts both count as an unstable connection here,
            // whereas CreateResponseConexion reports a timeout as no internet.
            throw new NoStableConnectionException();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            throw new NoStableConnectionException();
        } catch (JsonParseException e) {
            e.printStackTrace();
            // The Jackson parse and mapping exceptions and UnsupportedEncodingException are
            // IOException subclasses, so they must be caught before the general IOException
            // clause. All of them become UnknownException.
            throw new UnknownException();
        } catch (JsonMappingException e) {
            e.printStackTrace();
            throw new UnknownException();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new UnknownException();
        } catch (IOException e){
            e.printStackTrace();
            // UnknownException is not in this method's throws clause, so it reaches callers as an
            // unchecked exception.
            throw new UnknownException();
        }

    }

}
