/*
 * Checks two device identifiers. The SDK device id must stay the same across calls and across a
 * simulated process restart, and must be replaced when its stored file is empty. The OAID lookup
 * must fail without an id and return the secure Android id once one is set. Each simulated restart
 * clears the static cache by reflection so the next call reads the file again.
 */
package com.telvora.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.telvora.Await;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A new process: the id is read again from its file. */
    private static void forgetCachedId() throws Exception {
        // Sets the static cachedId field to null by reflection so the next call cannot use the
        // in-memory value.
        Field cached = SdkDeviceIdHelper.class.getDeclaredField("cachedId");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    public void theDeviceIdStaysOneAcrossCallsAndProcessesAndAnEmptyFileIsReplaced() throws Exception {
        forgetCachedId();
        String id = SdkDeviceIdHelper.getDeviceId(context);
        assertEquals(id, SdkDeviceIdHelper.getDeviceId(context));
        forgetCachedId();
        assertEquals(id, SdkDeviceIdHelper.getDeviceId(context));

        File file;
        // Finds the stored uuid.txt anywhere under the app's external files directory; get throws
        // if no such file was written.
        try (var found = Files.walk(context.getExternalFilesDir(null).toPath())) {
            file = found.filter(p -> p.endsWith("uuid.txt")).findFirst().get().toFile();
        }
        // An empty file must not be reused as an id: the next call returns a new id and writes it
        // back to the same file.
        Files.write(file.toPath(), new byte[0]);
        forgetCachedId();
        String replaced = SdkDeviceIdHelper.getDeviceId(context);
        assertNotEquals(id, replaced);
        assertEquals(replaced, new String(Files.readAllBytes(file.toPath())));
    }

    /**
     * Collects the single callback, success or failure, into a list and waits until it arrives.
     */
    private List<String> oaid() {
        List<String> result = new ArrayList<>();
        ReflectiveOaidHelper.getOaid(context, new ReflectiveOaidHelper.Callback() {
            public void onSuccess(String oaid) { result.add(oaid); }
            public void onFail(Throwable t) { result.add("fail: " + t.getMessage()); }
        });
        Await.until(() -> !result.isEmpty());
        return result;
    }

    @Test
    public void theOaidIsTheVendorsIdAndAnAbsentOneFails() {
        // With no secure Android id set, the lookup fails with this message. Once the id is set,
        // the OAID returned equals it.
        assertEquals("[fail: IdSupplier is null]", oaid().toString());
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c2a61b07e44d5");
        assertEquals("[9f3c2a61b07e44d5]", oaid().toString());
    }
}
