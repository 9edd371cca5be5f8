/*
 * Tests the two network plugins through the bridge. For SetIoSixWifi, they check that registering
 * installs a single connectivity callback that binds and unbinds the process default network as
 * the network comes and goes. They also check that UNREGISTER removes that callback and the
 * binding and reports when nothing is left to remove. SetMobileInternet is checked to send no
 * result, and both plugins are checked to reduce a URL to its host.
 */
package biz.qualerix.lte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import org.apache.cordova.qualerix.SetIoSixWifi;
import org.apache.cordova.qualerix.SetMobileInternet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class NetworkPluginsTest extends LaunchedApp {
    @Test
    public void wifiRegisterKeepsOneCallbackThatBindsTheProcessAndUnregisterUndoesIt() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Register is called twice with the same URL, so the next assertions show that the second
        // call still reports Register and leaves only one callback.
        exec("SetIoSixWifi", "", "[\"http://h\"]");
        assertTrue(exec("SetIoSixWifi", "", "[\"http://h\"]").contains("{\"URL\":\"http:\\/\\/h\",\"Action\":\"Register\"}"));
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        Network wifi = ShadowNetwork.newInstance(7);
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        // onAvailable binds the process to the network and onLost clears that binding. The last
        // onAvailable rebinds so that unregister has a binding to undo.
        callback.onAvailable(wifi);
        assertEquals(wifi, connectivity.getBoundNetworkForProcess());
        callback.onLost(wifi);
        assertNull(connectivity.getBoundNetworkForProcess());
        callback.onAvailable(wifi);

        // The UNREGISTER argument removes the callback and the process binding. A second call then
        // reports Already Unregistered rather than failing.
        assertTrue(exec("SetIoSixWifi", "", "[\"UNREGISTER\"]").contains("\"Action\":\"Unregister\""));
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        assertNull(connectivity.getBoundNetworkForProcess());
        assertTrue(exec("SetIoSixWifi", "", "[\"UNREGISTER\"]").contains("\"Action\":\"Already Unregistered\""));
    }

    @Test
    public void mobileInternetIsHandledAndSendsNothing() {
        // An empty string means nothing was queued for JavaScript.
        assertEquals("", exec("SetMobileInternet", "", "[]"));
    }

    @Test
    public void bothPluginsTakeTheHostOutOfAUrl() {
        String url = "http://h:1/p?q";
        assertEquals("h", ((SetIoSixWifi) plugins.getPlugin("SetIoSixWifi")).extractAddressFromUrl(url));
        assertEquals("h", ((SetMobileInternet) plugins.getPlugin("SetMobileInternet")).extractAddressFromUrl(url));
    }
}
