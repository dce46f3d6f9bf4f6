/*
 * Starts the Cordova activity for this package and loads its configured launch page into the web
 * view.
 */
package com.game.hex14;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);

    }

}
