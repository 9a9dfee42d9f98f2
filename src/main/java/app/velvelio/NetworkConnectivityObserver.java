/*
 * Tracks internet availability as a LiveData<Boolean>. The constructor registers this callback for
 * networks that offer internet capability, and each system callback posts true or false. Callers
 * observe getIsConnected and should call unregister once they no longer need updates.
 */
package app.velvelio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Monitoriza el estado de la conexion a Internet
 */
public class NetworkConnectivityObserver extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "NetworkConnectivityObserver";

    private final ConnectivityManager connectivityManager;

    /**
     * Has no value until the first callback arrives; postValue is used because the callbacks are
     * not delivered on the main thread.
     */
    private final MutableLiveData<Boolean> isConnected = new MutableLiveData<>();

    Context contexto;


    public LiveData<Boolean> getIsConnected() {
        return isConnected;
    }

    public NetworkConnectivityObserver(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registration happens in the constructor, so updates start as soon as the instance is
        // created.
        connectivityManager.registerNetworkCallback(
                new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                this);
        this.contexto = context;
    }

    @Override
    public void onAvailable(Network network) {
        Log.d("NETWORK", "onAvailable");
        isConnected.postValue(true);
    }

    @Override
    public void onLost(Network network) {
        Log.d("NETWORK", "onLost");
        isConnected.postValue(false);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Log.d("NETWORK", "onCapabilitiesChanged");
        // Requires both the INTERNET and VALIDATED capabilities. For example, a network that has
        // internet capability but is not yet validated posts false, even after onAvailable posted
        // true.
        boolean validNetwork = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        isConnected.postValue(validNetwork);
    }

    public void unregister() {
        // Stops callbacks; after this the LiveData keeps its last posted value.
        connectivityManager.unregisterNetworkCallback(this);
    }
}
