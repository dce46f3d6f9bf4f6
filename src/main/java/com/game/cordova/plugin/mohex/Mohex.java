/*
 * Bridges calls from a Cordova app's JavaScript to a native Hex engine library. The "open" action
 * copies the engine's data files from the app assets into the app data directory, loads the native
 * library, and opens the engine with a parameter from the caller. Each move, undo and board action
 * becomes a text command for the engine, and the engine's reply string is passed unchanged to the
 * JavaScript callback. All engine actions share the mohex field that "open" sets, so "open" must
 * run before any of them.
 */
package com.game.cordova.plugin.mohex;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Mohex extends CordovaPlugin {

    /**
     * Only "open" sets this field, so an engine action called before "open" finds it null and
     * throws NullPointerException.
     */
    private Mohex mohex;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("open")) {

            mohex = new Mohex();

            try {
                // A failed copy is reported as "failure", and the engine is not loaded or opened.
                CopyFiles();
                Log.d("com.game.hex", "Succeeded to copy files");
            } catch (IOException e) {
                Log.d("com.game.hex", "Failed to copy files");
                callbackContext.success("failure");
                return true;
            }

            Log.d("com.game.mohex", "Load native mohex library");
            // The library must be loaded before MohexOpen is called, because the native methods
            // are bound only once it is loaded.
            System.loadLibrary("mohex");
            Log.d("com.game.mohex", "Open native mohex library");

            // If the first argument is missing, getString throws JSONException, which propagates
            // out of execute.
            String param = args.getString(0);
            Integer result = mohex.MohexOpen(param);
            // Only a null return from MohexOpen counts as success; any Integer, even 0, is
            // reported as "failure".
            callbackContext.success((result == null) ? "success" : "failure");

        } else if (action.equals("close")) {

            callbackContext.success("success");
            // The reply is sent before the exit because System.exit ends the whole app process.
            System.exit(0);

        } else if (action.equals("genw")) {

            String result = mohex.MohexRun("genmove w");
            callbackContext.success(result);

        } else if (action.equals("genb")) {

            String result = mohex.MohexRun("genmove b");
            callbackContext.success(result);

        } else if (action.equals("playw")) {

            String param = args.getString(0);
            // The argument is appended after a space, so "x" becomes the engine command "play w
            // x".
            String result = mohex.MohexRun("play w " + param);
            callbackContext.success(result);

        } else if (action.equals("playb")) {

            String param = args.getString(0);
            String result = mohex.MohexRun("play b " + param);
            callbackContext.success(result);

        } else if (action.equals("undo")) {

            String result = mohex.MohexRun("undo");
            callbackContext.success(result);

        } else if (action.equals("showboard")) {

            String result = mohex.MohexRun("showboard");
            callbackContext.success(result);

        } else if (action.equals("clear_board")) {

            String result = mohex.MohexRun("clear_board");
            callbackContext.success(result);

        } else {
            // Returning false tells Cordova that this plugin does not handle the action.
            return false;
        }
        return true;
    }

    // Copies the engine's configuration files from the app assets into the app data directory
    private void CopyFiles() throws IOException {

        final String inPath = "www/res/config/";
        // The trailing slash lets each file name be appended directly to form its target path.
        final String outPath = this.cordova.getActivity().getApplicationInfo().dataDir + "/";

        final String names[] = {
            "ice-patterns.txt",
            "mohex-init-bad-patterns.txt",
            "unique-probe.txt",
            "induced-domination.txt",
            "mohex-init-good-patterns.txt",
            "vc-captured-set.txt",
            "induced-equivalence.txt",
            "mohex-patterns.txt",
            "vc-patterns.txt",
            "induced-inferior.txt",
            "swap-moves.txt",
            "wolve-cache-book.txt"
        };

        Context context = this.cordova.getActivity().getApplicationContext();
        // Files are copied in chunks of up to 1024 bytes, so a 2500-byte file is written as 1024,
        // 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int size;

        for (int i = 0; i < names.length; i++)
        {
            Log.d("com.game.hex", "Copy file " + names[i]);
            // An exception here or below closes the streams and stops the loop, so the remaining files are not copied.
            try (OutputStream myOutput = new FileOutputStream(outPath + names[i]);

                 //open the asset as stream
                 InputStream myInput = context.getAssets().open(inPath + names[i])) {

                //transfer bytes from the input file to the output file
                size = myInput.read(buffer);
                // read returns -1 at the end of the stream, which ends the loop.
                while(size>0) {
                    myOutput.write(buffer, 0, size);
                    size = myInput.read(buffer);
                }

                //Close the streams
                myInput.close();
                myOutput.flush();
                myOutput.close();
            }
        }
    }

    private native Integer MohexOpen(String param);
    private native Void MohexClose();
    /**
     * Takes one text command and returns the engine's reply, which execute forwards to JavaScript
     * as it is.
     */
    private native String MohexRun(String param);
}
