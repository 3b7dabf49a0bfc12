/*
 * Captures any uncaught exception in the process, turns its stack trace into text, writes it with
 * device model and API level to a timestamped file under Download/CrashLogs, and posts it as a
 * form to the crash report endpoint before the process ends. initCrashHandler must run once, with
 * a Context, before any crash; it stores the previous default handler that uncaughtException later
 * hands the crash to. The toast, file write and upload run on a helper thread with its own Looper
 * while the crashing thread waits three seconds, and a static flag lets only the first crash be
 * reported.
 */
package com.telvora.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.telvora.NutManagerImpl;
import com.telvora.constant.Constant;
import com.telvora.toast.Toaster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QGCrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "quickgame_crash";
    /**
     * Lazily created singleton; getInstance builds it under the class lock, and the outer null
     * check skips the lock once it exists.
     */
    private static QGCrashHandler instance;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Set by the first handleException call and only ever set to true, so any later crash in the
     * same process is not saved or uploaded.
     */
    private static boolean isPosting = false; // 防止重复上传

    private QGCrashHandler() {}

    public static QGCrashHandler getInstance() {
        if (instance == null) {
            synchronized (QGCrashHandler.class) {
                if (instance == null) {
                    instance = new QGCrashHandler();
                }
            }
        }
        return instance;
    }

    public void initCrashHandler(Context context) {
        // Holding the application context rather than the one passed in keeps an Activity from
        // being retained by this long-lived singleton.
        mContext = context.getApplicationContext();
        // The prior handler is read before this one is installed so uncaughtException can pass the
        // crash on to it; after the next line the getter would return this object.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        Log.d(TAG, "崩溃日志初始化成功");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            // Toasts need a Looper on the posting thread, so a fresh thread prepares one, shows
            // the message, saves and uploads the report, then enters loop(), which keeps that
            // thread alive to serve the toast.
            new Thread(() -> {
                Looper.prepare();
                // 显示短提示
                Toaster.show("程序发生异常，即将退出");
                handleException(ex, thread);
                Looper.loop();
            }).start();
            // 当前线程等待，给提示和上传留出时间
            try {
                // Gives the helper thread three seconds for the toast, file write and upload
                // before the crash is passed on; an interrupt ends the wait early.
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {}

            // With a previous handler, that handler decides how the process ends; with none, the
            // process kills itself and exits with status 1.
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }

    private void handleException(Throwable ex, Thread thread) {
        // A null ex never reaches here, since uncaughtException checks it first.
        if (isPosting) return;
        isPosting = true;

        // 1. 获取错误信息
        String errorLog = getCrashString(ex);

        // 2. 先写到本地 Download 文件夹
        saveToDownloadFolder(errorLog);

        // 3. 同步上传
        postCrashSync(errorLog, ex.getMessage());
    }

    // --- 保存到本地 Download ---
    private void saveToDownloadFolder(String log) {
        try {
            // Second resolution, so two crashes within one second map to the same file name, and
            // FileOutputStream replaces an existing file.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String fileName = "crash_" + timeStamp + ".txt";

            File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // 子文件夹
            File downloadDir = new File(fileDir, "CrashLogs");
            // The mkdirs result is not checked; if the folder cannot be made or written, the
            // FileOutputStream below throws and the catch logs it, so a failed write never stops
            // the upload step.
            if (!downloadDir.exists()) downloadDir.mkdirs();

            File logFile = new File(downloadDir, fileName);

            FileOutputStream fos = new FileOutputStream(logFile);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, StandardCharsets.UTF_8));

            writer.write("Device: " + Build.MODEL + " (API " + Build.VERSION.SDK_INT + ")\n");
            writer.write("Time: " + timeStamp + "\n");
            writer.write("--------------------------\n\n");
            writer.write(log);

            writer.flush();
            writer.close();

            Log.d(TAG, "日志已保存到: " + logFile.getAbsolutePath());
        } catch (Exception e) {
            Log.e(TAG, "写入本地日志失败: " + e.getMessage());
        }
    }

    // --- 同步上传方法 ---
    private void postCrashSync(String crashTrace, String crashName) {
        HttpURLConnection conn = null;
        try {
            Log.d(TAG, "开始同步上传崩溃日志...");
            URL url = new URL(Constant.HOST + "/v1/system/crashReport");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Each timeout is 5000 ms, so a dead network can hold the helper thread about five
            // seconds at connect and five more at read.
            conn.setConnectTimeout(5000); // 弱网超时
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // 截断过长的日志
            String safeTrace = crashTrace;
            // Length counts UTF-16 chars: a 3000-char trace is sent whole, while a 3001-char one
            // is cut to its first 2998 chars; percent-encoding afterwards can still make the sent
            // field longer than that.
            if (crashTrace.length() > 3000) {
                safeTrace = crashTrace.substring(0, 2998);
            }

            StringBuilder sb = new StringBuilder();
            // sdkVersion is a fixed literal sent as written.
            sb.append("sdkVersion=").append(573);
            sb.append("&gameVersion=").append(Constant.VERSION_CODE);
            // Each value is URL-encoded, so '&', '=', '+' and '%' in a trace stay inside its field.
            sb.append("&uid=").append(URLEncoder.encode(NutManagerImpl.getUID(), "UTF-8"));
            sb.append("&deviceName=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
            // crashName comes from ex.getMessage(). When that is null, the text "null" is sent.
            sb.append("&crashName=").append(URLEncoder.encode(String.valueOf(crashName), "UTF-8"));
            sb.append("&crashTarce=").append(URLEncoder.encode(safeTrace, "UTF-8"));

            byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);
            OutputStream os = conn.getOutputStream();
            os.write(data);

            // getResponseCode completes the request and waits for the status line; the code is
            // only logged, so a server error status is treated the same as success.
            int responseCode = conn.getResponseCode();
            Log.d(TAG, "上传结果状态码: " + responseCode);

        } catch (Exception e) {
            Log.e(TAG, "上传失败: " + e.getMessage());
        } finally {
            // disconnect runs whether or not the write or response succeeded; conn stays null only
            // if the URL or openConnection step failed.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * printStackTrace writes the top trace including its Caused by sections; the loop then appends
     * each cause's own full trace in turn until getCause returns null, so causes appear in both
     * places.
     */
    private String getCrashString(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        // Closing the PrintWriter flushes it into the StringWriter before its text is read.
        pw.close();
        return sw.toString();
    }
}
