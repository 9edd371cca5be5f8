/*
 * Checks that starting the activity through the shared launch fixture registers the four plugins
 * under their service names. It also checks that the web view is pointed at the local launch page.
 */
package biz.qualerix.lte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calvinix.CordovaAndroidMediaRead;
import com.lannerio.plugin.usbsave.UsbSavePlugin;

import org.apache.cordova.qualerix.SetIoSixWifi;
import org.apache.cordova.qualerix.SetMobileInternet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends LaunchedApp {
    @Test
    public void startRegistersTheFourFeaturesAndLoadsTheLaunchPage() {
        assertTrue(plugins.getPlugin("CordovaAndroidMediaRead") instanceof CordovaAndroidMediaRead);
        assertTrue(plugins.getPlugin("UsbSavePlugin") instanceof UsbSavePlugin);
        assertTrue(plugins.getPlugin("SetIoSixWifi") instanceof SetIoSixWifi);
        assertTrue(plugins.getPlugin("SetMobileInternet") instanceof SetMobileInternet);
        // The WebView shadow records the last URL loaded, which shows what loadUrl(launchUrl)
        // resolved to.
        assertEquals("https://localhost/index.html", shadowOf((WebView) appView.getView()).getLastLoadedUrl());
    }
}
