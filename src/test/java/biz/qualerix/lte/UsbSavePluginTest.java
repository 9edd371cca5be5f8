/*
 * Tests UsbSavePlugin's actions through the bridge. save and init are checked by answering the
 * document pickers they start with temporary files and reading what was written. The other tests
 * check the storage-permission request, the USB host feature flag, the directory list and the
 * error for an unknown action.
 */
package biz.qualerix.lte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsbSavePluginTest extends LaunchedApp {
    /**
     * Documents here are file URIs from document(), so their path names a readable local file.
     */
    private static String read(Uri uri) throws Exception {
        return Files.readString(new File(uri.getPath()).toPath());
    }

    @Test
    public void saveSendsOkThenWritesTheContentOverThePickedDocument() throws Exception {
        // Success is already queued before any document is chosen, so save reports success when it
        // starts, not after writing.
        assertTrue(exec("UsbSavePlugin", "save", "[\"notes.txt\",\"hello\"]").contains("S01 cb1 "));
        Intent picker = picker();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("notes.txt", picker.getStringExtra(Intent.EXTRA_TITLE));
        // The old content is longer than the new, so reading back exactly hello shows the document
        // was truncated, not only overwritten from the start.
        Uri chosen = document("a longer text that was there before");
        answer(picker, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals("hello", read(chosen));
    }

    @Test
    public void initAsksForStorageThenWritesTheStampIntoCorifile() throws Exception {
        // Without a grant, init requests WRITE_EXTERNAL_STORAGE but still goes on to open a tree
        // picker in the same call.
        exec("UsbSavePlugin", "init", "[]");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Intent tree = picker();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
        // Answering the tree picker leads to a second picker, which creates a document titled
        // corifile.
        answer(tree, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/tree/usb")));
        Intent create = picker();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("corifile", create.getStringExtra(Intent.EXTRA_TITLE));
        Uri chosen = document("");
        answer(create, Activity.RESULT_OK, new Intent().setData(chosen));
        // The pattern expects an ISO-8601-style timestamp with a fractional part and a zone
        // suffix, then one newline. The file's text serves as the failure message.
        assertTrue(read(chosen), read(chosen).matches("Overwritten by MyCloud at \\d{4}-\\d\\d-\\d\\dT[\\d:.]+\\S+\n"));
    }

    @Test
    public void initDoesNotAskWhenStorageIsGranted() {
        // Once the permission is granted, no request is recorded and init goes straight to the
        // tree picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        exec("UsbSavePlugin", "init", "[]");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker().getAction());
    }

    @Test
    public void usbSupportedFollowsTheUsbHostFeature() {
        // Robolectric reports no USB host feature by default, so false comes first, and true
        // follows once the feature is set.
        assertTrue(exec("UsbSavePlugin", "usbSupported", "[]").contains("{\"isUsbSupported\":false}"));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        assertTrue(exec("UsbSavePlugin", "usbSupported", "[]").contains("{\"isUsbSupported\":true}"));
    }

    @Test
    public void dirListKeepsTheCallbackAndListsTheExternalFilesDirs() throws Exception {
        // The expected list starts with the literal from L, followed by the first external files
        // directory.
        String dir = activity.getExternalFilesDirs(null)[0].getAbsolutePath();
        String expected = new JSONObject().put("dirlist", new JSONArray(Arrays.asList("from L", dir))).toString();
        // S11 means success with keep-callback set, so the JavaScript callback stays registered
        // after the list is sent.
        assertTrue(exec("UsbSavePlugin", "dirList", "[]").endsWith("S11 cb1 " + expected));
    }

    @Test
    public void unknownActionIsAnError() {
        // F09 means failure, no keep-callback, status 9, with a message naming the plugin and the
        // rejected action.
        assertTrue(exec("UsbSavePlugin", "format", "[]").contains("F09 cb1 sUsbSavePlugin - invalid action: format"));
    }
}
