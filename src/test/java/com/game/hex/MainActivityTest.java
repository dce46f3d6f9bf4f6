/*
 * Checks with Robolectric that both launcher activities, in com.game.hex and com.game.hex14, open
 * the bundled index page and register the Mohex plugin, through one shared assertion whose appView
 * helper MohexTest also uses.
 */
package com.game.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.lang.reflect.Field;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.game.cordova.plugin.mohex.Mohex;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // The activity's Cordova WebView, as CordovaActivity keeps it.
    static CordovaWebView appView(CordovaActivity activity) throws Exception {
        // The field is not public, so it is read by reflection, and renaming it would make
        // getDeclaredField throw here.
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    private void assertStarts(Class<? extends CordovaActivity> activityClass) throws Exception {
        // setup() runs the lifecycle through resume, so the page load and plugin registration are
        // done when get() returns.
        CordovaActivity activity = Robolectric.buildActivity(activityClass).setup().get();
        CordovaWebView appView = appView(activity);
        assertEquals("file:///android_asset/www/index.html",
                shadowOf((WebView) appView.getView()).getLastLoadedUrl());
        // instanceof is false on null, so this also fails when no plugin is registered as Mohex.
        assertTrue(appView.getPluginManager().getPlugin("Mohex") instanceof Mohex);
    }

    @Test
    public void hexActivityLoadsLaunchPageWithMohexPlugin() throws Exception {
        assertStarts(com.game.hex.MainActivity.class);
    }

    @Test
    public void hex14ActivityLoadsLaunchPageWithMohexPlugin() throws Exception {
        assertStarts(com.game.hex14.MainActivity.class);
    }
}
