/*
 * Robolectric tests of the main activity through Bridge. They check that the web view runs
 * SharedEngine over this package's SystemWebViewEngine and JS bridge and loads the index page,
 * that a plug-in call gets answered, and that the back key reaches the page as a backbutton event
 * while the activity stays open.
 */
package com.milera.plugins.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milera.plugins.engine.SharedEngine;
import com.milera.testing.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsIndexThroughSharedEngineOverSystemEngine() throws Exception {
        Bridge bridge = new Bridge();
        assertTrue(bridge.appView().getEngine() instanceof SharedEngine);
        // engineOf returns the engine that SharedEngine wraps, and the test checks its class by
        // name.
        Object engine = Bridge.engineOf(bridge.appView());
        assertEquals("com.milera.plugins.engine.systemenginecode.SystemWebViewEngine", engine.getClass().getName());
        assertEquals("com.milera.plugins.engine.systemenginecode.SystemExposedJsApi", bridge.js.getClass().getName());
        assertEquals("https://localhost/index.html", bridge.appView().getUrl());

        bridge.exec("UtilsPlugin", "checkAppInstall", "[\"com.milera.byketang\",true]");
        String messages = bridge.awaitMessages(5000);
        // Status 0 in the answer shows that the call went through the bridge and came back.
        assertTrue(messages, messages.contains("\"status\":0"));
    }

    @Test
    public void backKeyFiresBackbuttonEventAndKeepsActivityOpen() throws Exception {
        Bridge bridge = new Bridge();
        // cordova.js opens CoreAndroid's message channel when the page starts.
        bridge.exec("CoreAndroid", "messageChannel", "[]");
        // Drains whatever the channel sends first, so the next wait sees only the messages the
        // back key causes.
        bridge.awaitMessages(200);

        bridge.activity.onBackPressed();

        String messages = bridge.awaitMessages(5000);
        assertTrue(messages, messages.contains("backbutton"));
        assertFalse(bridge.activity.isFinishing());
    }
}
