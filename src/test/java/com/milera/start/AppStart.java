package com.milera.start;

import com.milera.iasnative.AppConfig;
import com.milera.testing.Bridge;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric: Android launches the launcher activity, the page loads, and
 * the page's script makes one plug-in call through _cordovaNative. Each callback message that
 * comes back is printed. Run it with the README's start command; the normal test run skips it.
 *
 * System properties: service, action, args (JSON, or @file holding it), timeout (seconds, 30),
 * digitServer (the digit server's address for AppConfig.serverUrl).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String args = System.getProperty("args", "[]");
        // "@path" reads the JSON from a UTF-8 file, for arguments too long for a command line,
        // such as a base64 photo.
        if (args.startsWith("@")) {
            args = new String(Files.readAllBytes(Paths.get(args.substring(1))), StandardCharsets.UTF_8);
        }
        if (System.getProperty("digitServer") != null) {
            // Set before the Bridge starts the activity, so the app is pointed at that server from
            // its start.
            AppConfig.serverUrl = System.getProperty("digitServer");
        }
        // The property is in seconds and awaitMessages takes milliseconds: 30 gives 30000.
        long timeout = Long.parseLong(System.getProperty("timeout", "30")) * 1000;

        Bridge bridge = new Bridge();
        System.out.println("started: " + bridge.activity.getClass().getName() + " at " + bridge.appView().getUrl());
        bridge.exec(System.getProperty("service"), System.getProperty("action"), args);
        String messages = bridge.awaitMessages(timeout);
        // awaitMessages answers "" when the timeout passes with no message.
        System.out.println(messages.isEmpty() ? "callback: none within the timeout" : "callback: " + messages);
    }
}
