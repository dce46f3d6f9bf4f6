/*
 * Drives com.game.hex's Mohex plugin by calling Cordova's native bridge object as the page's
 * script would. Each test starts a fresh activity and completes the bridge handshake to get its
 * secret. Board tests call open before other commands. exec returns Cordova's encoded reply, and
 * run strips it to the plugin's string, where "= " marks an accepted command and "? " a refused
 * one.
 */
package com.game.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.io.File;
import java.security.Permission;

import org.apache.cordova.ExposedJsApi;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page's calls to the Mohex plugin, sent through Cordova's bridge as cordova.js sends them. */
@RunWith(RobolectricTestRunner.class)
public class MohexTest {

    private MainActivity activity;
    private ExposedJsApi bridge;
    /**
     * The secret is passed on every exec, and Cordova refuses bridge calls carrying another value.
     */
    private int secret;

    @Before
    public void startPage() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) MainActivityTest.appView(activity).getView();
        JsPromptResult result = new JsPromptResult(r -> { });
        // gap_init:0 is Cordova's bridge start-up prompt, and the chrome client answers it with
        // the secret as a decimal string.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
        // Cordova registers ExposedJsApi under _cordovaNative, so these calls take the page's
        // path.
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    // Cordova's reply for the page: status, callback id, then the message (its length dropped).
    private String exec(String action, String args) throws Exception {
        String reply = bridge.exec(secret, "Mohex", action, "Mohex1", args);
        return reply.substring(reply.indexOf(' ') + 1);
    }

    private String run(String action, String args) throws Exception {
        // For example, S01 Mohex1 s= leaves just "= ".
        return exec(action, args).substring("S01 Mohex1 s".length());
    }

    @Test
    public void openCopiesEngineFilesAndOpensBoardSize() throws Exception {
        File data = new File(activity.getApplicationInfo().dataDir);
        String[] names = activity.getAssets().list("www/res/config");
        // Fixing the count stops the loops below from passing vacuously on an empty folder.
        assertEquals(12, names.length);
        for (String name : names) {
            // Deleting first means the isFile checks prove that open itself copies the files.
            new File(data, name).delete();
        }
        assertEquals("S01 Mohex1 ssuccess", exec("open", "[\"11\"]"));
        for (String name : names) {
            assertTrue(name, new File(data, name).isFile());
        }
        // Size 27 comes back as a failure message under a success status.
        assertEquals("S01 Mohex1 sfailure", exec("open", "[\"27\"]"));
    }

    @Test
    public void playPutsStonesAndShowboardShowsThem() throws Exception {
        run("open", "[\"3\"]");
        assertEquals("= ", run("playb", "[\"a1\"]"));
        assertEquals("= ", run("playw", "[\"b2\"]"));
        // Columns go by letter and rows by number, each row indented one more space: a1 opens the
        // top row, and b2 is the middle of the second.
        assertEquals("= \nb . .\n . w .\n  . . .", run("showboard", "[]"));
    }

    @Test
    public void genmovePlaysAnEmptyCell() throws Exception {
        run("open", "[\"3\"]");
        run("playb", "[\"b2\"]");
        String cell = run("genw", "[]").substring(2);
        assertNotEquals("b2", cell);
        // The replay is refused, which proves the generated stone really landed on that cell.
        assertTrue(run("playb", "[\"" + cell + "\"]").startsWith("? "));
    }

    @Test
    public void undoTakesBackTheLastStone() throws Exception {
        run("open", "[\"3\"]");
        run("playb", "[\"a1\"]");
        run("genb", "[]");
        run("undo", "[]");
        // The two undos remove the generated stone and then a1.
        assertEquals("= ", run("undo", "[]"));
        assertEquals("= \n. . .\n . . .\n  . . .", run("showboard", "[]"));
    }

    @Test
    public void clearBoardEmptiesTheBoard() throws Exception {
        run("open", "[\"2\"]");
        run("playb", "[\"a1\"]");
        assertEquals("= ", run("clear_board", "[]"));
        assertEquals("= \n. .\n . .", run("showboard", "[]"));
    }

    @Test
    public void closeRepliesThenExits() throws Exception {
        SecurityManager old = System.getSecurityManager();
        // Starting at -1 makes the last assertion fail if exit is never requested.
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) { }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing keeps the JVM alive while the status is recorded.
                throw new SecurityException("exit trapped");
            }
        });
        try {
            assertEquals("S01 Mohex1 ssuccess", exec("close", "[]"));
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void cordovaReportsUnknownActionAndMissingArgument() throws Exception {
        // The plugin accepts no resign action, and playw without a cell makes argument reading
        // throw, so Cordova itself replies with status 7 and status 8.
        assertEquals("F07 Mohex1 sInvalid action", exec("resign", "[]"));
        assertEquals("F08 Mohex1 sJSON error", exec("playw", "[]"));
    }
}
