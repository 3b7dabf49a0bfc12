package com.telvora.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class SdkDeviceIdHelper {

    private static String cachedId;
    private static final String DIR_NAME = "com.sdk.id";
    private static final String FILE_NAME = "uuid.txt";

    /**
     * Synchronized and cached, so a process gets one id after the first call. Below Android Q the
     * id is kept on shared external storage; from Q on, in the app's own external files folder,
     * which scoped storage lets it write.
     */
    public static synchronized String getDeviceId(Context context) {
        if (cachedId != null) return cachedId;

        File dir;

        // From Android Q the directory is com.lanlabex.deviceid in the app's external files folder.
        // Below Q it is at the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = new File(
                    context.getExternalFilesDir(null),
                    "com.lanlabex.deviceid"
            );
        } else {
            dir = new File(
                    Environment.getExternalStorageDirectory(),
                    "com.lanlabex.deviceid"
            );
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, FILE_NAME);

        // 已存在，直接读
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                cachedId = br.readLine();
                // A file whose first line is missing or empty is treated as absent and replaced.
                if (cachedId != null && !cachedId.isEmpty()) {
                    return cachedId;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 不存在或读的时候失败，生成新的
        cachedId = UUID.randomUUID().toString();

        // If the write fails, the new id is still cached and returned for this process only. The
        // next process generates a different one.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            bw.write(cachedId);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cachedId;
    }
}
