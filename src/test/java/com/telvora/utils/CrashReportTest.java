/*
 * Checks the crash handler that SDK init installs. An uncaught exception must be passed on to the
 * handler that was set before init, sent once to the server with its message and stack trace, and
 * written as a log file under the public Downloads directory. The test sets a recording handler
 * before init so that handler is the one passed to, and restores the original handler and stops
 * the server in finally.
 */
package com.telvora.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.telvora.NutSdkImpl;
import com.telvora.callback.QGCallBack;
import com.telvora.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void anUncaughtExceptionIsLoggedReportedAndHandedOn() throws Exception {
        SdkServer server = SdkServer.start();
        // Points the SDK's requests at the local server before init runs.
        Constant.HOST = server.url();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            NutSdkImpl.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), new QGCallBack() {
                public void onSuccess() { }
                public void onFailed(String reason) { }
            });
            // The message contains characters that are reserved in form encoding, so the report
            // fields must arrive unchanged. The cause's trace must appear in the log file.
            Throwable crash = new IllegalStateException("a=1&b+2%", new ArithmeticException("divide by zero"));
            // Calls the now-installed default handler directly instead of throwing on a thread, so
            // everything runs synchronously here.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(List.of(crash), handedOn);
            assertEquals(1, server.crashReports.size());
            Map<String, String> report = server.crashReports.get(0);
            assertEquals("a=1&b+2%", report.get("crashName"));
            // The report key is spelled crashTarce as the server receives it.
            assertTrue(report.toString(), report.get("crashTarce").startsWith("java.lang.IllegalStateException: a=1&b+2%"));
            // Expects one log file under Downloads/CrashLogs; a null from listFiles, when the
            // directory is missing, fails with NullPointerException.
            File[] logs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CrashLogs").listFiles();
            assertEquals(1, logs.length);
            String log = new String(Files.readAllBytes(logs[0].toPath()));
            assertTrue(log, log.contains("java.lang.ArithmeticException: divide by zero"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
            server.stop();
        }
    }
}
