package org.apache.cordova.qualerix;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wifi connect to force using wireless when both WiFi and mobile data are available.
 * Use ConnectivityManager to bind the process to a WiFi network while the callback is registered.
 */
public class SetIoSixWifi extends CordovaPlugin {
	private final IntentFilter intentFilter = new IntentFilter();
	private volatile boolean bulkEchoing;

	private ConnectivityManager.NetworkCallback networkCallback;

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		Log.d("GeoWizp2p","Start SetIoSixWifi");

		Context context = cordova.getActivity().getApplicationContext();
		Log.d("GeoWizp2p","SetIoSixWifi: go get ConnectivityMge");
		final ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		String strStatus = "SetIoSixWifi: Is ConnectivityMgr Null? " + connectivityManager;
 		Log.d("GeoWizp2p",strStatus);
		if (connectivityManager == null) {
			strStatus = "ConnectivityManager is null, cannot try to force a mobile connection";
			Log.d("GeoWizp2p",strStatus);
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, strStatus));
			return true;
		}
		String strAction = "";
		// Any first argument other than "UNREGISTER" registers the WiFi callback, and that
		// argument is echoed back as "URL" in the result.
		if (!args.getString(0).equals("UNREGISTER")) { // then new URL is passed in as args
			// Unbinding and removing the earlier callback first keeps at most one callback
			// registered, however often register is called.
			if(networkCallback != null) {
				connectivityManager.bindProcessToNetwork(null);
				connectivityManager.unregisterNetworkCallback(networkCallback);
				networkCallback = null;
			}

			NetworkRequest.Builder builder = null;
			// NetworkRequest.Builder only exists from API 21, so on older platforms the error is
			// reported to the caller rather than crashing the plugin.
			try {
				builder = new NetworkRequest.Builder();
			} catch (NoClassDefFoundError e) {
				String msg = e.getMessage();
				Log.d("GeoWizp2p",msg);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, msg));
				return true;
			}
			// Only unrestricted WiFi networks match this request.
			builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
			builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
			networkCallback = new ConnectivityManager.NetworkCallback(){
				@Override
				public void onAvailable(Network network) {
					// This runs for every matching WiFi network that appears. The process stays on
					// the last one until it is lost, or unregister or the next register unbinds it.
					ConnectivityManager.setProcessDefaultNetwork(network);
				}
				@Override
				public void onLost(Network network) {
					if (network.equals(connectivityManager.getBoundNetworkForProcess())) {
						connectivityManager.bindProcessToNetwork(null);
					}
				}
			};
			connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
			strAction = "Register";
		}
		else {
				// Unregistering twice is harmless and reports "Already Unregistered".
				if (networkCallback != null) {
					connectivityManager.bindProcessToNetwork(null);
					connectivityManager.unregisterNetworkCallback(networkCallback);
					networkCallback = null;
					strAction = "Unregister";
				}
				else {
					strAction = "Already Unregistered";
				}
		}
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("URL", args.getString(0));
				jsonObj.put("Action",strAction);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObj));
				Log.d("GeoWizp2p",strStatus);
				Log.d("GeoWizp2p","SetIoSixWifi: done waiting");

				return true;
	}
	public String extractAddressFromUrl(String url) {
		String urlToProcess = null;

		//find protocol
		int protocolEndIndex = url.indexOf("://");
		if(protocolEndIndex>0) {
			urlToProcess = url.substring(protocolEndIndex + 3);
		} else {
			urlToProcess = url;
		}

		// If we have port number in the url strip everything after it
		int portIndex = urlToProcess.indexOf(':');
		if (portIndex >= 0) {
			urlToProcess = urlToProcess.substring(0, portIndex);
		}

		// If we have resource location in the url strip everything after it
		int slashIndex = urlToProcess.indexOf('/');
		if (slashIndex >= 0) {
			urlToProcess = urlToProcess.substring(0, slashIndex);
		}

		// If we have ? in the url strip everything after it
		int questionMarkIndex = urlToProcess.indexOf('?');
		if (questionMarkIndex >= 0) {
			urlToProcess = urlToProcess.substring(0, questionMarkIndex);
		}

		return urlToProcess;
	}
	private int lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			return -1;
		}
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();
		// The first address byte goes in the lowest 8 bits, so bytes {1,2,3,4} give 0x04030201.
		// Only the first four bytes are used.
		addr = ((addrBytes[3] & 0xff) << 24)
				| ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8)
				|  (addrBytes[0] & 0xff);
		return addr;
	}

}
