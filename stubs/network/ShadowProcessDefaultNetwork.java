/*
 * Stand-in for the device's network stack under Robolectric, whose ConnectivityManager binds the process
 * only through bindProcessToNetwork: the older static setProcessDefaultNetwork, which on a device does the
 * same binding through native code and libcore, is handed to it, so that the process has one bound network.
 */
package network;

import android.net.ConnectivityManager;
import android.net.Network;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

@Implements(ConnectivityManager.class)
public class ShadowProcessDefaultNetwork extends ShadowConnectivityManager {
    @Implementation
    protected static boolean setProcessDefaultNetwork(Network network) {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).bindProcessToNetwork(network);
    }
}
