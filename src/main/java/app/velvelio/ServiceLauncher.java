/*
 * Broadcast receiver that starts the tracking service when it is not already running, passing it
 * the user parsed from the last stored profile. isMyServiceRunning compares class names against
 * the running services that ActivityManager reports.
 */
package app.velvelio;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import app.velvelio.DAC.ProfileDAC;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.responses.User;
import app.velvelio.services.TrackingService;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;

public class ServiceLauncher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    	Log.d("tracking", "ServiceLauncher: Receiving...");
    	Log.d("tracking", "ServiceLauncher: Is my service running? "+ isMyServiceRunning((ContextWrapper)context, TrackingService.class) );
    	// Any failure while reading or parsing the last profile is ignored, so the service is then
    	// started with a null user.
    	if (!isMyServiceRunning((ContextWrapper)context, TrackingService.class) ){
    		ProfileDAC dao = new ProfileDAC(context);
    		Profile perfil = dao.getLast();
    		User usuario = null;
			try {
				usuario = Conexion.parseJson(perfil.getXML(), User.class);
			} catch (Exception e) {
			}
    		Utiles.startTrackingService(context,usuario);
    	}
    	
	}
    
    public static boolean isMyServiceRunning(ContextWrapper context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A match on the fully qualified class
        // name ends the scan with true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
            	Log.d("tracking", serviceClass.getName()+" is running? true");
                return true;
            }
        }
        return false;
    }
}
