package org.apache.cordova.qualerix;

import android.content.IntentFilter;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin meant to prefer mobile data when both WiFi and mobile are available.
 * Its action currently does nothing.
 */
public class SetMobileInternet extends CordovaPlugin {
	private final IntentFilter intentFilter = new IntentFilter();
	private volatile boolean bulkEchoing;

	/**
	 * Always reports the action as handled and never sends a result to the callback.
	 */
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		return true;
	}
	/**
	 * Same host extraction as the WiFi plugin. The port is cut before the path, so "h:1/p" and
	 * "h/p" both give "h".
	 */
	public String extractAddressFromUrl(String url) {
		String urlToProcess = null;

		// find protocol
		int protocolEndIndex = url.indexOf("://");
		if (protocolEndIndex > 0) {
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
		// Bytes {1,2,3,4} pack to 0x04030201. A name that does not resolve returns -1 instead.
		addr = ((addrBytes[3] & 0xff) << 24)
				| ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8)
				|  (addrBytes[0] & 0xff);
		return addr;
	}

}
