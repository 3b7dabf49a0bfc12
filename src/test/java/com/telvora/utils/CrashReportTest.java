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

import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void anUncaughtExceptionIsLoggedReportedAndHandedOn() throws Exception {
        SdkServer server = SdkServer.start();
        Constant.HOST = server.url();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            NutSdkImpl.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), new QGCallBack() {
                public void onSuccess() { }
                public void onFailed(String reason) { }
            });
            Throwable crash = new IllegalStateException("boom", new ArithmeticException("divide by zero"));
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(List.of(crash), handedOn);
            assertEquals(1, server.crashReports.size());
            String report = server.crashReports.get(0);
            assertTrue(report, report.contains("&crashName=boom&crashTarce=java.lang.IllegalStateException: boom"));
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
