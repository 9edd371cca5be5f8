package biz.qualerix.lte;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Launches the app as its host does and calls its plugins as cordova.exec does. */
public abstract class LaunchedApp {
    protected MainActivity activity;
    protected CordovaWebView appView;
    protected PluginManager plugins;
    private NativeToJsMessageQueue queue;

    @Before
    public void launch() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        appView = (CordovaWebView) field(CordovaActivity.class, "appView").get(activity);
        plugins = appView.getPluginManager();
        queue = (NativeToJsMessageQueue) field(appView.getClass(), "nativeToJsMessageQueue").get(appView);
        queue.setBridgeMode(0);
        sent();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the action and returns what it sent to JavaScript. */
    protected String exec(String service, String action, String rawArgs) {
        plugins.exec(service, action, "cb1", rawArgs);
        return sent();
    }

    /** What the plugins sent to JavaScript since the last look, encoded as the bridge sends it. */
    protected String sent() {
        ShadowLooper.idleMainLooper();
        String messages = queue.popAndEncode(false);
        return messages == null ? "" : messages;
    }

    /** The activity the last exec started for a result. */
    protected Intent picker() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** A document holding text, as a picker hands it back. */
    protected static Uri document(String text) throws Exception {
        File file = File.createTempFile("doc", ".txt");
        Files.writeString(file.toPath(), text);
        return Uri.fromFile(file);
    }

    protected void answer(Intent picker, int resultCode, Intent result) {
        shadowOf(activity).receiveResult(picker, resultCode, result);
    }
}
