package com.milera.plugins.activity;

import static org.junit.Assert.assertEquals;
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
        assertEquals("com.milera.plugins.engine.systemenginecode.SystemWebViewEngine",
                Bridge.engineOf(bridge.appView()).getClass().getName());
        assertEquals("https://localhost/index.html", bridge.appView().getUrl());

        bridge.exec("UtilsPlugin", "checkAppInstall", "[\"com.milera.byketang\",true]");
        String messages = bridge.awaitMessages(5000);
        assertTrue(messages, messages.contains("\"status\":0"));
    }
}
