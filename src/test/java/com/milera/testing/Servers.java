package com.milera.testing;

import com.milera.iasnative.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.DigitServer;
import standin.server.ExamApiServer;

/**
 * The exam API and digit server stand-ins, started once on this machine, with the layouts of the
 * drawn sheets: card 8001, and card 8002 that needs a newer recognizer.
 */
public class Servers {
    private static ExamApiServer examApi;
    public static String digitServerUrl;

    /** The exam API's address; AppConfig.serverUrl points at the digit server. */
    public static String host() throws Exception {
        // Started on first use; later calls in the same JVM reuse the same servers and card files.
        if (examApi == null) {
            File cards = Files.createTempDirectory("cards").toFile();
            // The two layouts differ only in recognizer number: 1005 for card 8001 and 1006 for
            // card 8002.
            Files.write(new File(cards, "8001.json").toPath(), SheetFactory.layout(1005, 1).getBytes(StandardCharsets.UTF_8));
            Files.write(new File(cards, "8002.json").toPath(), SheetFactory.layout(1006, 1).getBytes(StandardCharsets.UTF_8));
            // Port 0 lets the system pick a free port, which port() then reports.
            examApi = new ExamApiServer(0, cards);
            digitServerUrl = "http://127.0.0.1:" + new DigitServer(0).port() + "/";
            // The app is pointed at the digit server before any test builds an activity.
            AppConfig.serverUrl = digitServerUrl;
        }
        return "http://127.0.0.1:" + examApi.port();
    }
}
