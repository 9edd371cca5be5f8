/*
 * Robolectric tests of the CordovaAndroidMediaRead plugin's read action. Each test drives the
 * plugin through the bridge and answers the chooser it starts, either with a temporary text
 * document or with a cancellation. Each then checks what reached JavaScript and the copy left in
 * the app's files directory.
 */
package biz.qualerix.lte;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CordovaAndroidMediaReadTest extends LaunchedApp {
    /**
     * Runs read and checks that the chooser wraps a GET_CONTENT request for plain text. It then
     * hands back a document holding the text and returns the messages encoded after that.
     */
    private String pick(String text) throws Exception {
        exec("CordovaAndroidMediaRead", "read", "[]");
        Intent chooser = picker();
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("text/plain", content.getType());
        answer(chooser, Activity.RESULT_OK, new Intent().setData(document(text)));
        return sent();
    }

    private String copy() throws Exception {
        return Files.readString(new File(activity.getFilesDir(), "newFileName").toPath());
    }

    @Test
    public void readSendsTheLinesAndKeepsAPrivateCopyWithoutBreaks() throws Exception {
        // popAndEncode puts each message's length in front, and that length is stripped here. The
        // rest reads: success, no keep-callback, status 1, callback cb1, string payload. CRLF
        // becomes one newline per line, including the last line, while the private copy drops the
        // breaks entirely.
        assertEquals("S01 cb1 sfirst\nsecond\n", pick("first\r\nsecond").replaceFirst("^\\d+ ", ""));
        assertEquals("firstsecond", copy());
    }

    @Test
    public void anEmptyFileSendsOneLineBreak() throws Exception {
        // An empty document still yields a single newline in the payload, and the copy is written
        // as an empty file.
        assertEquals("S01 cb1 s\n", pick("").replaceFirst("^\\d+ ", ""));
        assertEquals("", copy());
    }

    @Test
    public void aCancelledPickSendsNothing() {
        exec("CordovaAndroidMediaRead", "read", "[]");
        answer(picker(), Activity.RESULT_CANCELED, null);
        // Cancelling the chooser queues nothing at all for JavaScript, not even an error.
        assertEquals("", sent());
    }
}
